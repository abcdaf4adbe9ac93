/*
 * Picks single values out of a block list by scanning for the first usable block of a given type.
 */
package cn.drabevex.android.circle.content;

import android.text.TextUtils;

import java.util.List;

public class ContentInfoUtils {

    /**
     * The first non-empty "text" block, or "" when there is none.
     */
    public static String getFirstText(List<ContentInfo> list) {
        String text = getFirst(list, "text");
        return text == null ? "" : text;
    }

    /**
     * The URL of the first "image" block, or null when there is none.
     */
    public static String getFirstImage(List<ContentInfo> list) {
        return getFirst(list, "image");
    }

    /**
     * Null entries, other types and blocks with empty content are passed over. For example [image
     * "", text "", text "hi"] gives "hi" for text and null for image; a null list gives null.
     */
    private static String getFirst(List<ContentInfo> list, String dataType) {
        for (int i = 0; list != null && i < list.size(); i++) {
            ContentInfo contentInfo = list.get(i);
            if (contentInfo != null && dataType.equalsIgnoreCase(contentInfo.getDataType()) && !TextUtils.isEmpty(contentInfo.getDataContent())) {
                return contentInfo.getDataContent();
            }
        }
        return null;
    }
}
