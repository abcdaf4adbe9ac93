/*
 * An image view whose height is derived from the width it is given, using a width:height weight
 * ratio read from the SquareView XML attributes or set in code, with 1:1 by default. onMeasure
 * takes the width the parent allows, computes the matching height and passes both as exact specs
 * to AppCompatImageView. When the ratio is switched off or either weight is not positive, ordinary
 * measuring applies.
 */
package cn.drabevex.easyandroid.view.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.drabevex.android.R;

/**
 * 正方形 ImageView
 */
public class SquareImageView extends AppCompatImageView {

    /**
     * Terms of the ratio: the measured height is width * heightWeight / widthWeight.
     */
    private int widthWeight = 1;
    private int heightWeight = 1;
    private boolean squareEnabled = true;

    public SquareImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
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

    /**
     * Reads both weights from XML, falling back to 1 for a missing attribute, and recycles the
     * TypedArray; with no attributes the field defaults stay.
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

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 300 px width with weights 4 and 3 gives 300 * 3 / 4 = 225 px; integer
        // division truncates, so 301 px also gives 225. An UNSPECIFIED width spec yields width 0
        // and therefore height 0.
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
     * Only stores the flag; it takes effect from the next measure pass.
     */
    public void setSquareEnable(boolean squareEnabled) {
        this.squareEnabled = squareEnabled;
    }
}
