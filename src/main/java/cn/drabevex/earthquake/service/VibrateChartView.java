/*
 * Draws a scrolling three-axis line chart onto a SurfaceView from fixed-length lists of floats,
 * redrawn on a timer while the surface exists. surfaceCreated starts an RxJava loop on the main
 * thread that calls draw() once per frame at the rate from VibrateServiceUtils.frameNumber, and
 * surfaceDestroyed disposes it. Each draw recomputes the grid geometry from the measured size,
 * paints a white background, then dotted and solid grid lines with value labels. It then draws one
 * path each for listX, listY and listZ when that axis is enabled, and finally notifies the
 * Callback. Callers feed data through listAddItem, which keeps each list at its length.
 */
package cn.drabevex.earthquake.service;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class VibrateChartView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Holder taken in init; draw() locks and posts its canvas and does nothing while it is null.
     */
    private SurfaceHolder mHolder;
    /**
     * Subscription of the frame loop set by start(); end() disposes it so no further draw is
     * scheduled.
     */
    private Disposable mDisposable;

    /**
     * Notified after each posted frame, on the main thread, with this view.
     */
    Callback callback;
    /**
     * The geometry fields below are recomputed at the top of every draw() from the measured size,
     * so they hold 0 until the first frame.
     */
    int viewWidth;
    /**
     * Pixels kept free at the right edge for the axis labels; init replaces this 20 with 20dp
     * converted to pixels.
     */
    int viewWidthPaddingRight = 20;
    int viewHeight;
    int viewBaseHeight;
    int viewItemWidth;
    int viewItemHeight;

    /**
     * The grid has this many steps on each side of the centre line, and heightLineMaxVal is the
     * value at half the height; with 7 and 14 each step is worth 2.
     */
    int heightLineCount = 7;
    float heightLineMaxVal = 14;

    /**
     * Sample windows, pre-filled in init with widthItemCount copies of each axis offset so a fresh
     * chart draws flat on the centre line.
     */
    public List<Float> listX = new ArrayList<>();
    public List<Float> listY = new ArrayList<>();
    public List<Float> listZ = new ArrayList<>();
    public List<Float> listSqrt = new ArrayList<>();
    public long usedTimestamp;
    public float maxVal;
    public float averageVal;

    /**
     * Placeholders; init replaces every one with a configured Paint.
     */
    Paint paintX = new Paint();
    Paint paintY = new Paint();
    Paint paintZ = new Paint();
    Paint paintSqrt = new Paint();
    Paint paintBaseLine = new Paint();
    Paint paintDottedLine = new Paint();

    public VibrateChartView(Context context) {
        super(context);
        init();
    }

    public VibrateChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VibrateChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public VibrateChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void init() {
        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setFormat(PixelFormat.TRANSPARENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);

        // One entry per horizontal slot; draw() divides the width by the same count, so list
        // length and x spacing stay in step.
        for (int i = 0; i < VibrateServiceUtils.widthItemCount(getContext()); i++) {
            listX.add(VibrateServiceUtils.offsetX(getContext()));
            listY.add(VibrateServiceUtils.offsetY(getContext()));
            listZ.add(VibrateServiceUtils.offsetZ(getContext()));
            listSqrt.add(VibrateServiceUtils.offsetSqrt(getContext()));
        }

        paintX = initPaint(ContextCompat.getColor(getContext(), R.color.tool_vibrator_x_color), 12, 1);
        paintY = initPaint(ContextCompat.getColor(getContext(), R.color.tool_vibrator_y_color), 12, 1);
        paintZ = initPaint(ContextCompat.getColor(getContext(), R.color.tool_vibrator_z_color), 12, 1);
        paintSqrt = initPaint(Color.parseColor("#000000"), 12, 1);
        paintBaseLine = initPaint(Color.parseColor("#DDDDDD"), 12, 1);
        paintDottedLine = initDottedLinePaint();

        // Converted here rather than at the field because dp2px needs the context.
        viewWidthPaddingRight = DimenUtils.dp2px(getContext(), 20);
    }

    /**
     * Stroke paint whose text size and stroke width are given in dp and converted to pixels.
     */
    private Paint initPaint(int color, int textSize, int strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setTextSize(DimenUtils.dp2px(getContext(), textSize));
        paint.setStrokeWidth(DimenUtils.dp2px(getContext(), strokeWidth));
        return paint;
    }

    /**
     * Dashed grid paint: 5px on, 5px off, starting 2px into the pattern; its stroke width is raw
     * pixels, not dp.
     */
    private Paint initDottedLinePaint() {
        Paint paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.parseColor("#DDDDDD"));
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 2);
        paint.setPathEffect(effects);
        return paint;
    }

    /**
     * Draws a vertical border at xOffset from one grid step below the top to one step above the
     * bottom, overwriting the style and colour of the paint passed in.
     */
    private void paintVerticalLine(Canvas canvas, Paint paint, int xOffset) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(xOffset, viewItemHeight, xOffset, viewHeight - viewItemHeight, paint);
    }

    /**
     * Draws the grid line for step i, where negative i lies above the centre, and its label. y is
     * viewBaseHeight + viewBaseHeight * i / heightLineCount: with viewBaseHeight 350, i = 2 gives
     * 450 and i = -2 gives 250.
     */
    private void paintHorizontalLine(Canvas canvas, Paint paint, int i) {
        // Only the step equal to heightLineCount - 1 is solid; all others, every negative step
        // included, use the dashed paint.
        if (i == heightLineCount - 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#DDDDDD"));
            canvas.drawLine(0, viewBaseHeight + (viewBaseHeight * (float) i / heightLineCount),
                    viewWidth - viewItemWidth, viewBaseHeight + (viewBaseHeight * (float) i / heightLineCount),
                    paint);
        } else {
            Path pathY = new Path();
            pathY.moveTo(0, viewBaseHeight + (viewBaseHeight * (float) i / heightLineCount));
            pathY.lineTo(viewWidth - viewItemWidth, viewBaseHeight + (viewBaseHeight * (float) i / heightLineCount));
            canvas.drawPath(pathY, paintDottedLine);
        }

        // Leaves the shared paint set for centred 8sp filled text, which is why paintVerticalLine
        // and the solid branch reset style and colour before drawing.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#222222"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DimenUtils.sp2px(getContext(), 8));
        // The label is the negated step value truncated to int: 14 / 7 * -2 gives "-4" below the
        // centre and i = -2 gives "4" above, matching how paintPath maps values. It is centred
        // 20px right of the plotted width, inside the right padding.
        canvas.drawText((int) (heightLineMaxVal / heightLineCount * -i) + "",
                viewWidth + 20, viewBaseHeight + (viewBaseHeight * (float) i / heightLineCount) + paint.getTextSize() / 2f,
                paint);
    }

    /**
     * Plots list as a polyline with points at x = i * viewItemWidth. Each value is shifted by
     * offset so offset sits on the centre line and offset + heightLineMaxVal at the top: with
     * viewBaseHeight 350, a value 7 above offset lands at y = 175. Values past the range are not
     * clamped. Does nothing when use is false.
     */
    private void paintPath(Canvas canvas, Paint paint, List<Float> list, boolean use, float offset) {
        if (!use) {
            return;
        }

        Path path = new Path();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                path.moveTo(0, viewBaseHeight - (viewBaseHeight * (list.get(i) - offset) / heightLineMaxVal));
            } else {
                path.lineTo(i * viewItemWidth, viewBaseHeight - (viewBaseHeight * (list.get(i) - offset) / heightLineMaxVal));
            }
        }
        canvas.drawPath(path, paint);
    }

    /**
     * 绘图的方法
     */
    public void draw() {
        if (mHolder != null) {
            Canvas canvas = mHolder.lockCanvas();
            // Deriving geometry every frame means size changes need no handling in surfaceChanged.
            // Example: measured 1080x700, 60px padding and 100 items give viewWidth 1020,
            // viewItemWidth 10 by integer division, viewBaseHeight 350, viewItemHeight 50.
            viewWidth = getMeasuredWidth() - viewWidthPaddingRight;
            viewHeight = getMeasuredHeight();
            viewItemWidth = viewWidth / VibrateServiceUtils.widthItemCount(getContext());
            viewBaseHeight = viewHeight / 2;
            viewItemHeight = viewBaseHeight / heightLineCount;

            // Clears the whole frame, since lockCanvas does not keep the previous contents.
            canvas.drawColor(Color.parseColor("#ffffff"));

            // Each pass draws step i below and -i above the centre; step 0 is drawn twice.
            for (int i = 0; i < heightLineCount; i++) {
                paintHorizontalLine(canvas, paintBaseLine, i);
                paintHorizontalLine(canvas, paintBaseLine, -i);
            }

            paintVerticalLine(canvas, paintBaseLine, 0);
            // The right border sits under the last data point, at (widthItemCount - 1) *
            // viewItemWidth.
            paintVerticalLine(canvas, paintBaseLine, viewWidth - viewItemWidth);

            // 画X轴
            paintPath(canvas, paintX, listX, VibrateServiceUtils.enableX(getContext()), VibrateServiceUtils.offsetX(getContext()));

            // 画Y轴
            paintPath(canvas, paintY, listY, VibrateServiceUtils.enableY(getContext()), VibrateServiceUtils.offsetY(getContext()));

            // 画Z轴
            paintPath(canvas, paintZ, listZ, VibrateServiceUtils.enableZ(getContext()), VibrateServiceUtils.offsetZ(getContext()));

            // Posting releases the canvas lock; the callback runs only after the frame is posted.
            mHolder.unlockCanvasAndPost(canvas);

            if (callback != null) {
                callback.callback(VibrateChartView.this);
            }
        }
    }

    /**
     * 启动绘图
     */
    public void start() {
        // Each pass draws one frame, then waits for whatever is left of 1000/frameNumber ms, e.g.
        // 20 fps with 12 ms used gives 38 ms of wait. repeat() re-subscribes to defer, so this
        // loops until end() disposes it. The loop runs on the main thread; the wait is a scheduled
        // delay, so it does not block it.
        // Errors end the loop silently.
        mDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> get() throws Exception {
                        // Only draw() is timed, so adding the wait makes a full cycle last about
                        // one frame interval.
                        long startTime = System.currentTimeMillis();
                        draw();
                        long endTime = System.currentTimeMillis();
                        long used = endTime - startTime;
                        long wait = 0;
                        // Integer millisecond budget: 30 frames per second gives 1000 / 30 = 33
                        // ms. When draw() uses the whole budget or more, wait stays 0 and the next
                        // frame follows at once.
                        if (used < 1000 / VibrateServiceUtils.frameNumber(getContext())) {
                            wait = (1000 / VibrateServiceUtils.frameNumber(getContext())) - used;
                        }
                        // Completing after the delay ends this inner source, which lets repeat()
                        // resubscribe and draw the next frame.
                        return Observable.just(0).delay(wait, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).repeat()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    // Emitted values carry nothing; the loop is driven only by resubscription.
                    @Override
                    public void accept(Integer number) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 绘图结束
     */
    public void end() {
        // The guard makes repeated calls harmless; a later surfaceCreated calls start() again and
        // replaces mDisposable.
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //在Surface创建时激发
        start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //在Surface的大小发生改变时激发
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //在Surface销毁时激发
        end();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Shifts the window by one: drops the oldest value at index 0 and appends value, so the length
     * stays fixed. The list must not be empty, or remove(0) throws IndexOutOfBoundsException.
     */
    public void listAddItem(List<Float> list, float value) {
        list.remove(0);
        list.add(value);
    }

    /**
     * Receives the view after each frame is posted, on the main thread.
     */
    public interface Callback {
        public void callback(VibrateChartView view);
    }
}
