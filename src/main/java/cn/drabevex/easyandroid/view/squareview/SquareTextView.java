/*
 * A text view whose height is derived from its width through a width:height weight ratio, taken
 * from the SquareView XML attributes or set in code, with 1:1 by default. onMeasure takes the
 * width the parent allows, computes the height and gives both to AppCompatTextView as exact specs,
 * so the box size does not depend on the text. If the ratio is switched off or either weight is
 * not positive, the view measures normally.
 */
package cn.drabevex.easyandroid.view.squareview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.drabevex.android.R;

/**
 * 正方形 TextView
 */
public class SquareTextView extends AppCompatTextView {

    /**
     * Ratio terms: the height becomes width * heightWeight / widthWeight.
     */
    private int widthWeight = 1;
    private int heightWeight = 1;
    private boolean squareEnabled = true;

    public SquareTextView(Context context) {
        super(context);
        init(context, null);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reads both weights from XML, falling back to 1 for each, and recycles the TypedArray; with
     * no attributes the field defaults remain.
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
    public void setWeights(int widthWeight, int heightWeight) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 200 px width with weights 3 and 2 yields 200 * 2 / 3 = 133 px after integer
        // truncation. For an UNSPECIFIED width spec getDefaultSize returns 0, so the height is 0
        // as well.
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
     * Only stores the flag; it is applied from the next measure pass.
     */
    public void setSquareEnable(boolean squareEnabled) {
        this.squareEnabled = squareEnabled;
    }
}
