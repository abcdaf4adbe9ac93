/*
 * Keeps a browsing history of goods in the app's cache data directory. One file, keyed by the
 * encoded BROWSING_HISTORY name, holds item ids joined with ";" newest first, and each goods
 * object is stored as JSON in its own file keyed by its encoded item id. historyAdd writes both,
 * historyList reads the id file and loads each goods file in order, and the two historyClear
 * methods rewrite only the id file.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.file.CacheUtils;
import cn.drabevex.easyandroid.util.file.FileUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsBrowsingHistoryUtils {
    public static final String   BROWSING_HISTORY = "BROWSING_HISTORY";

    /**
     * Moves the item to the front of the history and caps it at 100 ids: with 120 stored ids, the
     * first 99 are kept and the new id is put in front of them, giving 100.
     */
    static public void historyAdd(Context context, Goods goods) {
        String cacheHistory = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        // A missing or empty history file is treated as "" so the string calls below do not need a
        // null check.
        if(TextUtils.isEmpty(cacheHistory)) {
            cacheHistory = "";
        }
        // Removes any earlier entry for this id so it appears only once, at the front.
        if(cacheHistory.contains(goods.getItemId() + ";")) {
            cacheHistory = cacheHistory.replace(goods.getItemId() + ";", "");
        }
        // split drops trailing empty strings, so "a;c;" gives the two ids a and c.
        String[] historys = cacheHistory.split(";");
        if(historys != null && historys.length > 99) {
            historys = Arrays.copyOfRange(historys, 0, 99);
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The new id goes first, which is what makes historyList return the newest item first.
        stringBuilder.append(goods.getItemId()).append(";");
        for(String id:historys) {
            stringBuilder.append(id).append(";");
        }

        FileUtils.writeTextFile(context, stringBuilder.toString(), new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        // 写入商品到文本
        FileUtils.writeTextFile(context, GsonUtils.toJson(goods), new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(goods.getItemId())));
    }

    /**
     * Removes one id from the list; the goods JSON file for that id is left on disk.
     */
    static public void historyClear(Context context, Goods item) {
        String cacheHistory = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        if(TextUtils.isEmpty(cacheHistory)) {
            cacheHistory = "";
        }
        if(!TextUtils.isEmpty(cacheHistory) && cacheHistory.contains(item.getItemId() + ";")) {
            cacheHistory = cacheHistory.replace(item.getItemId() + ";", "");
        }
        FileUtils.writeTextFile(context, cacheHistory, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
    }

    /**
     * Empties the id list only; the per-item JSON files are not deleted.
     */
    static public void historyClear(Context context) {
        FileUtils.writeTextFile(context,"",new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
    }

    /**
     * Returns goods in stored order, newest first, and an empty list when there is no history.
     */
    static public List<Goods> historyList(Context context) {
        ArrayList<Goods> goodsArrayList = new ArrayList<>();
        String  cacheHistory = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(BROWSING_HISTORY)));
        if(TextUtils.isEmpty(cacheHistory)) {
            cacheHistory = "";
        }
        String[] ids = cacheHistory.split(";");
        for(String id:ids) {
            String json = FileUtils.readTextFile(context, new File(CacheUtils.getCacheDataDir(context) + File.separator + CacheUtils.getCacheEnCodeString(id)));
            // Ids whose JSON file is missing or empty are skipped.
            if(TextUtils.isEmpty(json)) {
                continue;
            }
            Goods goods = GsonUtils.fromJson(json, Goods.class);
            // Entries that do not parse, or parse without an item id, are dropped rather than
            // shown.
            if(goods == null || TextUtils.isEmpty(goods.getItemId())) {
                continue;
            }
            goodsArrayList.add(goods);
        }
        return goodsArrayList;
    }
}
