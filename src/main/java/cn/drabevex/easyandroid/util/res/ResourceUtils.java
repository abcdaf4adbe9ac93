/*
 * Looks up resource ids by name in the app's own package. Each typed method only fixes the
 * resource type string passed to get. Each comes in two forms: one returns 0 when the name is
 * missing, the other returns a default the caller supplies. DimenUtils relies on the 0 result to
 * decide whether to compute a dimension instead.
 */
package cn.drabevex.easyandroid.util.res;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

public class ResourceUtils {
    /**
     * 0 is never a valid resource id, so callers can test the result with a greater-than-zero
     * check, as DimenUtils does for dimens.
     */
    public static int getLayoutId(Context context, @NonNull String name) {
        return get(context, "layout", name, 0);
    }

    /**
     * Passing a fallback id, for example a default layout, lets a caller use the result without
     * checking for 0.
     */
    public static int getLayoutId(Context context, @NonNull String name, int defId) {
        return get(context, "layout", name, defId);
    }

    public static int getStringId(Context context, @NonNull String name) {
        return get(context, "string", name, 0);
    }

    public static int getStringId(Context context, @NonNull String name, int defId) {
        return get(context, "string", name, defId);
    }

    public static int getStringArrayId(Context context, @NonNull String name) {
        return get(context, "array", name, 0);
    }

    public static int getStringArrayId(Context context, @NonNull String name, int defId) {
        return get(context, "array", name, defId);
    }

    public static int getDrawableId(Context context, @NonNull String name) {
        return get(context, "drawable", name, 0);
    }

    public static int getDrawableId(Context context, @NonNull String name, int defId) {
        return get(context, "drawable", name, defId);
    }

    public static int getId(Context context, @NonNull String name) {
        return get(context, "id", name, 0);
    }

    public static int getId(Context context, @NonNull String name, int defId) {
        return get(context, "id", name, defId);
    }

    public static int getColorId(Context context, @NonNull String name) {
        return get(context, "color", name, 0);
    }

    public static int getColorId(Context context, @NonNull String name, int defId) {
        return get(context, "color", name, defId);
    }

    public static int getDimenId(Context context, @NonNull String name) {
        return get(context, "dimen", name, 0);
    }

    public static int getDimenId(Context context, @NonNull String name, int defId) {
        return get(context, "dimen", name, defId);
    }

    public static int getRawId(Context context, @NonNull String name) {
        return get(context, "raw", name, 0);
    }

    public static int getRawId(Context context, @NonNull String name, int defId) {
        return get(context, "raw", name, defId);
    }

    public static int getStyleId(Context context, @NonNull String name) {
        return get(context, "style", name, 0);
    }

    public static int getStyleId(Context context, @NonNull String name, int defId) {
        return get(context, "style", name, defId);
    }

    public static int getStyleableId(Context context, @NonNull String name) {
        return get(context, "styleable", name, 0);
    }

    public static int getStyleableId(Context context, @NonNull String name, int defId) {
        return get(context, "styleable", name, defId);
    }

    /**
     * Generic form for a type string not covered above, such as mipmap or anim, defaulting to 0.
     */
    public static int get(Context context, @NonNull String type, @NonNull String name) {
        return get(context, type, name, 0);
    }

    /**
     * Every typed method above ends here, so a change to the lookup affects all resource types at
     * once.
     */
    public static int get(Context context, @NonNull String type, @NonNull String name, int defId) {
        Resources resources = context.getResources();
        // Only the context's own package is searched, so framework resources under the android
        // package are not found through this method.
        String packageName = context.getPackageName();
        //获取资源id
        int resId = resources.getIdentifier(name, type, packageName);
        // getIdentifier gives 0 for a missing name, which is replaced by defId. For example,
        // get(context, "dimen", "easy_dp_10", -1) returns -1 when no such dimen exists.
        if (resId != 0) {
            return resId;
        }
        return defId;
    }
}
