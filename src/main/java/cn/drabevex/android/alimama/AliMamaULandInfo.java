/*
 * Serializable data holder with plain accessors and no logic. The coupon condition, times and
 * commission rate can be set but have no getter here. taoToken has a getter but no setter, so it
 * only ever holds a value placed there by something other than these methods.
 */
package cn.drabevex.android.alimama;

import java.io.Serializable;

/**
 * A converted (promotion) link of a goods item, as /api/daogouGoods/alimamaUlandUrl and
 * /api/daogouCommon/createTaoToken answer: the coupon page (uland) and plain click URLs, the coupon
 * they carry, the commission rate and the tao token; shareUrl is set by the app.
 */
public class AliMamaULandInfo implements Serializable {
    /**
     * The declared version must stay 1L; changing it makes objects serialized with the old value
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String ulandUrl;
    private String clickUrl;
    private String taoToken;
    private String shareUrl;
    private double couponValue;
    private double couponCondition;
    private String couponStartTime;
    private String couponEndTime;
    private double commissionRate;

    public String getUlandUrl() {
        return ulandUrl;
    }

    public void setUlandUrl(String ulandUrl) {
        this.ulandUrl = ulandUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getTaoToken() {
        return taoToken;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public void setCommissionRate(double commissionRate) {
        this.commissionRate = commissionRate;
    }
}
