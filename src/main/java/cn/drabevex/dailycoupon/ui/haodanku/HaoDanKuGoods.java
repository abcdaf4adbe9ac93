package cn.drabevex.dailycoupon.ui.haodanku;

import cn.drabevex.dailycoupon.ui.goods.Goods;

/**
 * Goods subclass carrying the extra fields of this list: the text copied or shared for the item
 * and its share count, kept as a string.
 */
public class HaoDanKuGoods extends Goods {
    private CharSequence copyContent; //复制内容
    private String shareTimes; //分享次数

    public HaoDanKuGoods() {
        super();
    }

    public CharSequence getCopyContent() {
        return copyContent;
    }

    public String getShareTimes() {
        return shareTimes;
    }

    public void setCopyContent(CharSequence copyContent) {
        this.copyContent = copyContent;
    }

    public void setShareTimes(String shareTimes) {
        this.shareTimes = shareTimes;
    }
}
