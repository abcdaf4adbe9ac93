/*
 * Draws a run of text inside a rounded outline, replacing the TextView's normal rendering of that
 * range. getSize adds the radius as padding on both sides of the measured text and caches the
 * width in mSize, which draw uses for the outline. The two-argument constructor uses one colour
 * for both border and text. draw switches the shared paint to STROKE for the outline and back to
 * FILL for the text.
 */
package cn.drabevex.easyandroid.util.textstyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 带圆角边框的ReplacementSpan，在TextView中使用
 */

public class RadiusBorderColorSpan extends ReplacementSpan {

    private int mRadius;
    private int mBorderColor;
    private int mForegroundColor;
    /**
     * Cached by getSize and read by draw, so draw needs a prior getSize for this span.
     */
    private int mSize;

    public RadiusBorderColorSpan(int radius, int color) {
        this(radius, color, color);
    }

    public RadiusBorderColorSpan(int radius, int borderColor, int foreColor) {
        mRadius = radius;
        mBorderColor = borderColor;
        mForegroundColor = foreColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: text measuring 30.0px with radius 4 gives (int)(30 + 8) = 38.
        mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 圈线
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mBorderColor);
        paint.setAntiAlias(true);// 设置画笔抗锯齿
        // Same box as the background span: from ascent to descent around the baseline, and mSize
        // wide.
        canvas.drawRoundRect(new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent()), mRadius, mRadius, paint);

        // 填充文字
        paint.setStyle(Paint.Style.FILL);
        // The paint was switched back to FILL just above. Left on STROKE, the glyphs would be
        // drawn as outlines.
        paint.setColor(mForegroundColor);
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
