/*
 * Holds one shop's identity, name, type, link and logo, along with its rating scores and
 * percentages, and can be serialized. Identity rests on shopId alone: equals and hashCode ignore
 * every other field, and the two id setters keep shopId and sellerId equal to each other.
 */
package cn.drabevex.dailycoupon.ui.shop;

import java.io.Serializable;

public class Shop implements Serializable{
	private static final long serialVersionUID = 1L;
	private String shopId;
	private String sellerId;
	private String shopName;
	private String shopType;
	private String shopUrl;
	
	private double dsrScore;
	private double servicePercent;
	private double serviceScore;
	private double shipPercent;
	private double shipScore;
	private double dsrPercent;
	private String shopLogo;
	
	/**
	 * Two shops are equal when their shopIds match or are both null, even if their names or scores
	 * differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Shop object = (Shop) o;
		if (shopId != null ? !shopId.equals(object.shopId)
				: object.shopId != null)
			return false;
		return true;
	}

	public double getDsrPercent() {
		return dsrPercent;
	}

	public double getDsrScore() {
		return dsrScore;
	}

	public String getSellerId() {
		return sellerId;
	}

	public double getServicePercent() {
		return servicePercent;
	}

	public double getServiceScore() {
		return serviceScore;
	}

	public double getShipPercent() {
		return shipPercent;
	}

	public double getShipScore() {
		return shipScore;
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopLogo() {
		return shopLogo;
	}
	
	public String getShopName() {
		return shopName;
	}
	
	public String getShopType() {
		return shopType;
	}

	public String getShopUrl() {
		return shopUrl;
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null shopId hashes to 0.
		return (shopId != null ? shopId.hashCode() : 0);
	}

	public void setDsrPercent(double dsrPercent) {
		this.dsrPercent = dsrPercent;
	}

	public void setDsrScore(double dsrScore) {
		this.dsrScore = dsrScore;
	}

	/**
	 * Also sets shopId, so whichever of the two id setters runs last decides both ids and, with
	 * them, equality.
	 */
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
		this.shopId = sellerId;
	}

	public void setServicePercent(double servicePercent) {
		this.servicePercent = servicePercent;
	}

	public void setServiceScore(double serviceScore) {
		this.serviceScore = serviceScore;
	}

	public void setShipPercent(double shipPercent) {
		this.shipPercent = shipPercent;
	}

	public void setShipScore(double shipScore) {
		this.shipScore = shipScore;
	}
	
	public void setShopId(String shopId) {
		this.sellerId = shopId;
		this.shopId = shopId;
	}

	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public void setShopType(String shopType) {
		this.shopType = shopType;
	}

	public void setShopUrl(String shopUrl) {
		this.shopUrl = shopUrl;
	}
}
