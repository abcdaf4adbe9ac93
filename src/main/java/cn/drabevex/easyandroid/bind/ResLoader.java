/*
 * Turns a ResType and a resource id into the loaded resource object by calling the matching
 * Resources, ContextCompat or AnimationUtils method. Primitive results come back boxed as Object,
 * for example Float for Dimension and Integer for Color.
 */
package cn.drabevex.easyandroid.bind;

import android.content.Context;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;

/**
 * res与id的转换管理类
 */
public class ResLoader {

    /**
     * 返回相关类型Res
     *
     * @param type
     * @param context
     * @param id
     * @return
     */
    public static Object loadRes(ResType type, Context context, int id) {
        // An id below 1 counts as unset and gives null, as does a null context. An id that is
        // positive but unknown makes the loader call throw, so callers must catch it; BindUtils
        // does.
        if (context == null || id < 1) {
            return null;
        }
        // A null type throws NullPointerException here, since switching on a null enum fails.
        switch (type) {
            case Animation:
                return AnimationUtils.loadAnimation(context, id);
            case Drawable:
                return ContextCompat.getDrawable(context, id);
            case String:
                return context.getResources().getString(id);
            case Boolean:
                return context.getResources().getBoolean(id);
            case Color:
                return ContextCompat.getColor(context, id);
            case ColorStateList:
                return ContextCompat.getColorStateList(context, id);
            case Dimension:
                return context.getResources().getDimension(id);
            case DimensionPixelOffset:
                return context.getResources().getDimensionPixelOffset(id);
            case DimensionPixelSize:
                return context.getResources().getDimensionPixelSize(id);
            case Integer:
                return context.getResources().getInteger(id);
            case IntArray:
                return context.getResources().getIntArray(id);
            case Movie:
                return context.getResources().getMovie(id);
            case StringArray:
                return context.getResources().getStringArray(id);
            case Text:
                return context.getResources().getText(id);
            case TextArray:
                return context.getResources().getTextArray(id);
            case Xml:
                return context.getResources().getXml(id);
        }
        // Any ResType constant without a case above gets null.
        return null;
    }

}
