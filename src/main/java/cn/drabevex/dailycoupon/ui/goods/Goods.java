/*
 * Holds one goods item as parsed from JSON: listing data, price and sales, coupon terms,
 * commission, presale figures and a sale activity. The coupon, activity, image, description and
 * video fields have setters, so code can patch an item after parsing. Shop, price, sales,
 * commission and presale values stay read-only. equals and hashCode look only at itemId, so two
 * objects with the same id but different prices count as the same goods in sets and maps.
 */
package cn.drabevex.dailycoupon.ui.goods;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item as the server sends it (Gson, field names = JSON keys); also kept as JSON in the
 * browsing history. Identity is itemId alone, so a list drops a repeated item.
 */
public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * itemId alone drives equals and hashCode, so changing it with setItemId while the item sits
     * in a HashSet or as a HashMap key leaves it filed under its old hash.
     */
    private String itemId;
    /** where the item comes from, e.g. "alimama" */
    private String itemFrom;
    private String goodsName;
    private List<String> img;
    private String description;
    private String videoUrl;
    /** "天猫" or "淘宝" */
    private String itemMarketType;
    private String shopId;
    private String shopName;
    private String shopUrl;
    /**
     * salePrice and saleQty have getters only and read 0 when the JSON leaves them out.
     */
    private double salePrice;
    private int saleQty;
    /** 1 on sale; 0 sold out or off the shelf */
    private int state;
    private String createAt;

    /**
     * Every coupon field has a setter, so the whole coupon block can be replaced on an item that
     * is already in a list without parsing it again.
     */
    private double couponValue;
    private double couponCondition;
    private String couponStartTime;
    private String couponEndTime;
    private int couponRemainedQty;
    private int couponReceiveQty;
    private String couponUrl;
    private String couponActivityId;
    /**
     * These snake_case names must equal their JSON keys exactly; renaming them to camelCase would
     * leave them unfilled after parsing.
     */
    private String coupon_click_url;
    private String click_url;

    /**
     * commissionMoney and fanLiPercent have no setters, so this class never changes the values the
     * server sent.
     */
    private double commissionMoney;
    private double fanLiPercent;

    /**
     * The presale figures are read-only doubles that stay 0 when an item's JSON has no presale
     * data.
     */
    private double presale_deposit;
    private double presale_discount_fee;
    private double ysyl_tlj_face;

    /** 2 and 3 are the two sale activities with a badge; 4 lists its offers in activityDesc */
    private int activityType;
    private String activityDesc;
    private String activityStartTime;
    private String activityEndTime;

    /**
     * The explicit no-argument constructor lets an empty item be created and then filled through
     * the setters.
     */
    public Goods() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemFrom() {
        return itemFrom;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public List<String> getImg() {
        return img;
    }

    public void setImg(List<String> img) {
        this.img = img;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getItemMarketType() {
        return itemMarketType;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public int getSaleQty() {
        return saleQty;
    }

    public int getState() {
        return state;
    }

    public String getCreateAt() {
        return createAt;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public double getCouponCondition() {
        return couponCondition;
    }

    public void setCouponCondition(double couponCondition) {
        this.couponCondition = couponCondition;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public void setCouponStartTime(String couponStartTime) {
        this.couponStartTime = couponStartTime;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public void setCouponEndTime(String couponEndTime) {
        this.couponEndTime = couponEndTime;
    }

    public int getCouponRemainedQty() {
        return couponRemainedQty;
    }

    public void setCouponRemainedQty(int couponRemainedQty) {
        this.couponRemainedQty = couponRemainedQty;
    }

    public int getCouponReceiveQty() {
        return couponReceiveQty;
    }

    public void setCouponReceiveQty(int couponReceiveQty) {
        this.couponReceiveQty = couponReceiveQty;
    }

    public String getCouponUrl() {
        return couponUrl;
    }

    public void setCouponUrl(String couponUrl) {
        this.couponUrl = couponUrl;
    }

    public String getCouponActivityId() {
        return couponActivityId;
    }

    public void setCouponActivityId(String couponActivityId) {
        this.couponActivityId = couponActivityId;
    }

    public String getCoupon_click_url() {
        return coupon_click_url;
    }

    public void setCoupon_click_url(String coupon_click_url) {
        this.coupon_click_url = coupon_click_url;
    }

    public String getClick_url() {
        return click_url;
    }

    public double getCommissionMoney() {
        return commissionMoney;
    }

    public double getFanLiPercent() {
        return fanLiPercent;
    }

    public double getPresale_deposit() {
        return presale_deposit;
    }

    public double getPresale_discount_fee() {
        return presale_discount_fee;
    }

    public double getYsyl_tlj_face() {
        return ysyl_tlj_face;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getActivityStartTime() {
        return activityStartTime;
    }

    public void setActivityStartTime(String activityStartTime) {
        this.activityStartTime = activityStartTime;
    }

    public String getActivityEndTime() {
        return activityEndTime;
    }

    public void setActivityEndTime(String activityEndTime) {
        this.activityEndTime = activityEndTime;
    }

    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once, which also makes x.equals(x) true when itemId is
        // null.
        if (this == o)
            return true;
        // Using getClass instead of instanceof means a subclass instance never equals a plain
        // Goods with the same itemId, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;
        Goods goods = (Goods) o;
        // Trace: two items with itemId "A" are equal whatever their prices, and two items with
        // null itemId are also equal, so a HashSet keeps only one of each.
        return itemId != null ? itemId.equals(goods.itemId) : goods.itemId == null;
    }

    @Override
    public int hashCode() {
        // Equal ids give equal hashes, as equals requires; every null id hashes to 0, in line with
        // those items being equal to each other.
        return itemId != null ? itemId.hashCode() : 0;
    }
}
