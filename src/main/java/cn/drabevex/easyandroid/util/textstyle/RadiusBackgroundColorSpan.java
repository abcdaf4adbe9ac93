/*
 * Draws a run of text over a filled rounded rectangle in its own colours, replacing the TextView's
 * normal rendering of that range. getSize measures the text and adds the radius as padding on both
 * sides, caching the width in mSize. draw then uses that cached width for the rectangle, so it
 * depends on getSize having run for this span first.
 */
package cn.drabevex.easyandroid.util.textstyle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 带圆角背景的ReplacementSpan，在TextView中使用
 */

public class RadiusBackgroundColorSpan extends ReplacementSpan {

    private int mRadius;
    private int mBackgroundColor;
    private int mForegroundColor;
    /**
     * Width from the most recent getSize call, read by draw.
     */
    private int mSize;

    public RadiusBackgroundColorSpan(int radius, int color) {
        // Text defaults to white when only a background colour is given.
        this(radius, color, Color.parseColor("#ffffff"));
    }

    public RadiusBackgroundColorSpan(int radius, int bgColor, int foreColor) {
        mRadius = radius;
        mBackgroundColor = bgColor;
        mForegroundColor = foreColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Example: text measuring 40.0px with radius 6 gives (int)(40 + 12) = 52.
        mSize = (int) (paint.measureText(text, start, end) + mRadius * 2);
        return mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setColor(mBackgroundColor);
        paint.setAntiAlias(true);// 设置画笔抗锯齿
        // The box runs from the font's ascent to its descent around baseline y, not from the
        // line's top to bottom. This paint is the one passed in, and its colour and anti-alias
        // settings stay changed after the call.
        canvas.drawRoundRect(new RectF(x, y + paint.ascent(), x + mSize, y + paint.descent()), mRadius, mRadius, paint);

        paint.setColor(mForegroundColor);
        // Shifting the text right by the radius leaves equal padding on both sides inside the
        // mSize-wide box.
        canvas.drawText(text, start, end, x + mRadius, y, paint);
    }
}
