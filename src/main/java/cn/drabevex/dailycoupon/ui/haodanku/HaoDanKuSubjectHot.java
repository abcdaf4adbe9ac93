/*
 * Serializable holder for one hot-subject post: when it was listed, the text to copy, the
 * HaoDanKuGoods it features and its share count. It only stores values through plain getters and
 * setters. copyText is a CharSequence, so Java serialization succeeds only when its runtime type
 * is itself serializable.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import java.io.Serializable;
import java.util.List;

public class HaoDanKuSubjectHot implements Serializable {
    private String addTime; // 上架时间
    private CharSequence copyText; //复制内容
    private List<HaoDanKuGoods> itemData; //商品集合
    private String shareTimes; // 分享次数

    public HaoDanKuSubjectHot() {
        super();
    }

    public String getAddTime() {
        return addTime;
    }

    public CharSequence getCopyText() {
        return copyText;
    }

    public List<HaoDanKuGoods> getItemData() {
        return itemData;
    }

    public String getShareTimes() {
        return shareTimes;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCopyText(CharSequence copyText) {
        this.copyText = copyText;
    }

    public void setItemData(List<HaoDanKuGoods> itemData) {
        this.itemData = itemData;
    }

    public void setShareTimes(String shareTimes) {
        this.shareTimes = shareTimes;
    }

}
