/*
 * Turns a server list of JSON objects into HaoDanKuGoods. Gson binds each object to the inherited
 * Goods fields, and then the two extra fields are filled by hand from their own keys. The copy
 * text is parsed as HTML and passed through HanziFantiUtils.convert with the caller's context
 * before it is stored.
 */
package cn.drabevex.dailycoupon.ui.haodanku;

import android.content.Context;

import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.HtmlUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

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

    /**
     * The goods of a haodanku list as the server sends them: the Goods fields, with the text to
     * copy in "copy_content" (HTML) and the share count in "share_times".
     */
    public static List<HaoDanKuGoods> toGoodsList(Context context, List<JsonObject> list) {
        List<HaoDanKuGoods> goodsList = new ArrayList<>();
        // A null list gives an empty result instead of failing, because the null check sits in the
        // loop condition.
        for (int i = 0; list != null && i < list.size(); i++) {
            HaoDanKuGoods goods = GsonUtils.fromJson(list.get(i), HaoDanKuGoods.class);
            // A missing "copy_content" defaults to "", so copyContent holds whatever parsing and
            // converting an empty string yields rather than staying null.
            goods.setCopyContent(HanziFantiUtils.convert(context, HtmlUtils.fromHtml(GsonUtils.get(list.get(i), "copy_content", ""))));
            goods.setShareTimes(GsonUtils.get(list.get(i), "share_times", ""));
            goodsList.add(goods);
        }
        return goodsList;
    }
}
