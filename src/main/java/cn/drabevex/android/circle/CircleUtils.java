/*
 * Saves a selected flag for each circle post and post comment in preferences, keyed by
 * "circle_post_" or "circle_post_comment_" plus the item id; for example, post id 42 gives
 * "circle_post_42". The value "1" means selected and "0" means not. Readers return false for a
 * null item or a missing key, and writers need a non-null item.
 */
package cn.drabevex.android.circle;

import android.content.Context;
import android.text.TextUtils;

import cn.drabevex.easyandroid.util.PreferencesUtils;

public class CircleUtils {

    public static boolean isCirclePostSelected(Context context, CirclePost item) {
        return item != null ? TextUtils.equals(PreferencesUtils.get(context, "circle_post_" + item.getPostId(), ""), "1") : false;
    }

    public static void setCirclePostSelected(Context context, CirclePost item, boolean isSelect) {
        PreferencesUtils.set(context, "circle_post_" + item.getPostId(), isSelect ? "1" : "0");
    }

    public static boolean isCirclePostCommentSelected(Context context, CirclePostComment item) {
        return item != null ? TextUtils.equals(PreferencesUtils.get(context, "circle_post_comment_" + item.getCommentId(), ""), "1") : false;
    }

    public static void setCirclePostCommentSelected(Context context, CirclePostComment item, boolean isSelect) {
        PreferencesUtils.set(context, "circle_post_comment_" + item.getCommentId(), isSelect ? "1" : "0");
    }
}
