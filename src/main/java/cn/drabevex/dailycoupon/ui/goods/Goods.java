package cn.drabevex.dailycoupon.ui.goods;

import java.io.Serializable;
import java.util.List;

/**
 * A goods item as the server sends it (Gson field names as the callers read them); prices in yuan.
 * Only the members that the compiling callers read so far (GoodsUtils, CirclePostAddActivity).
 */
public class Goods implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemId;
    private String goodsName;
    private List<String> img;
    private String itemMarketType;
    private double salePrice;
    private double couponValue;
    private double presale_deposit;
    private double presale_discount_fee;
    private double ysyl_tlj_face;
    private int activityType;
    private String activityDesc;
    private int state;

    public String getItemId() {
        return itemId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public List<String> getImg() {
        return img;
    }

    public String getItemMarketType() {
        return itemMarketType;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public double getCouponValue() {
        return couponValue;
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

    public String getActivityDesc() {
        return activityDesc;
    }

    public int getState() {
        return state;
    }
}
