/*
 * A plain View subclass with the four standard View constructors and no behaviour of its own;
 * AdPlusNativeAdapter inserts one as a list placeholder where a native ad will go, and because it
 * is a View, the ad delegate binds it.
 */
package cn.drabevex.adplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class AdPlusNativeBean extends View {
    public AdPlusNativeBean(Context context) {
        super(context);
    }

    public AdPlusNativeBean(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPlusNativeBean(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdPlusNativeBean(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
