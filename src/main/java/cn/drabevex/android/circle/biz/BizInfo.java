/*
 * Serializable record for an item attached to a circle post: id, type, title, description, image
 * URL and free-form JSON extras, plus the action fields it inherits from
 * EasyTypeAction.TypeActionArgs. Equality and hashing use only bizId and bizType, so two records
 * for the same item are equal even when their titles, images or extras differ.
 */
package cn.drabevex.android.circle.biz;

import cn.drabevex.easyandroid.EasyTypeAction;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class BizInfo extends EasyTypeAction.TypeActionArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * BizInfoLayoutUtils builds a card only for records with this type.
     */
    public static final String BIZ_TYPE_GOODS = "goods";

    private String bizId;
    private String bizType;
    private String bizTitle;
    private String bizDesc;
    private String bizImg;// 图片url
    /**
     * Free-form extras; the goods card reads "salePrice" and "couponValue" from here to build its
     * price line.
     */
    private JsonObject bizExtra;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getBizTitle() {
        return bizTitle;
    }

    public void setBizTitle(String bizTitle) {
        this.bizTitle = bizTitle;
    }

    public String getBizDesc() {
        return bizDesc;
    }

    public void setBizDesc(String bizDesc) {
        this.bizDesc = bizDesc;
    }

    public String getBizImg() {
        return bizImg;
    }

    public void setBizImg(String bizImg) {
        this.bizImg = bizImg;
    }

    public JsonObject getBizExtra() {
        return bizExtra;
    }

    public void setBizExtra(JsonObject bizExtra) {
        this.bizExtra = bizExtra;
    }

    /**
     * Combines only bizId and bizType, with 0 for a null field, which keeps it consistent with
     * equals: records that equals treats as equal get the same hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bizId == null) ? 0 : bizId.hashCode());
        result = prime * result + ((bizType == null) ? 0 : bizType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a plain BizInfo even with the
        // same id and type.
        if (getClass() != obj.getClass())
            return false;
        BizInfo other = (BizInfo) obj;
        if (bizId == null) {
            if (other.bizId != null)
                return false;
        } else if (!bizId.equals(other.bizId))
            return false;
        if (bizType == null) {
            if (other.bizType != null)
                return false;
        } else if (!bizType.equals(other.bizType))
            return false;
        return true;
    }
}
