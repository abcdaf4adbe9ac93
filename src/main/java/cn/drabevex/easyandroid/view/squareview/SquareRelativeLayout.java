/*
 * A RelativeLayout whose height is computed from its width using a width:height weight ratio,
 * taken from the SquareView XML attributes or set in code, with 1:1 by default. onMeasure takes
 * the width the parent allows, derives the height and passes both as exact specs to
 * RelativeLayout, so children are positioned inside that fixed box. If the ratio is switched off
 * or either weight is not positive, the normal RelativeLayout measurement is used instead.
 */
package cn.drabevex.easyandroid.view.squareview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.drabevex.android.R;

/**
 * 正方形 RelativeLayout
 */
public class SquareRelativeLayout extends RelativeLayout {

    /**
     * Ratio terms; the measured height is width * heightWeight / widthWeight.
     */
    private int widthWeight = 1;
    private int heightWeight = 1;
    private boolean squareEnabled = true;

    public SquareRelativeLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The four-argument RelativeLayout constructor is available only from API 21, as the
     * annotation records.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads both weights from XML with 1 as the fallback for each, and recycles the TypedArray; if
     * there are no attributes the field defaults are kept.
     */
    @SuppressLint("CustomViewStyleable")
    protected void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquareView);
            if (ta != null) {
                widthWeight = ta.getInt(R.styleable.SquareView_width_weight, 1);
                heightWeight = ta.getInt(R.styleable.SquareView_height_weight, 1);
                ta.recycle();
            }
        }
    }

    /**
     * The new ratio is used on the next measure pass, which this requests.
     */
    public void setSquareWeight(int widthWeight, int heightWeight) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with a width of 360 px and weights 3 and 4 the height is 360 * 4 / 3 = 480 px,
        // and integer division drops any remainder. A width spec of UNSPECIFIED gives width 0
        // through getDefaultSize, so the height is 0 as well.
        if (squareEnabled && heightWeight > 0 && widthWeight > 0) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
            int childWidthSize = getMeasuredWidth();

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize * heightWeight / widthWeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Only stores the flag; it applies from the next measure pass.
     */
    public void setSquareEnable(boolean squareEnabled) {
        this.squareEnabled = squareEnabled;
    }
}
