/*
 * Stores search history as a preference list under "sp_search_history". Adding or removing a word
 * first strips every "/", so "a/b" is stored and matched as "ab". historyList reads that list back
 * for display.
 */
package cn.drabevex.dailycoupon.ui.goods;

import android.content.Context;

import cn.drabevex.easyandroid.util.PreferencesUtils;

import java.util.List;

public class GoodsSearchHistoryUtils {
    public static void historyAdd(Context context, String word) {
        PreferencesUtils.listItemAdd(context, "sp_search_history", word.replace("/",""), "", 100);
    }

    public static void historyRemove(Context context, String word) {
        PreferencesUtils.listItemRemove(context, "sp_search_history", word.replace("/",""));
    }

    public static void historyClear(Context context) {
        PreferencesUtils.listClear(context, "sp_search_history");
    }

    public static List<String> historyList(Context context) {
        return PreferencesUtils.listGet(context, "sp_search_history", String.class, true, true);
    }
}
