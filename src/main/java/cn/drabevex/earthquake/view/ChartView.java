/*
 * Plots accelerometer readings as scrolling difference curves on a SurfaceView, and plays an alarm
 * sound and logs an entry when a change passes a threshold. Outside code feeds readings to
 * addSample while recording is true. addSample throttles them to frameRate, turns each one into
 * its change from the previous reading, and shifts that change into fixed-length sample lists. A
 * redraw loop runs from surfaceCreated until surfaceDestroyed and calls drawFrame about frameRate
 * times per second, rendering the grid, labels and curves from those lists. The alarm threshold
 * and the log list are kept in preferences under "alarm_val" and "log_list" and are read once in
 * init.
 */
package cn.drabevex.earthquake.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.video.VideoPlayView;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChartView extends SurfaceView implements SurfaceHolder.Callback {
    //间距边距
    int padding = 20;
    //样本数量
    int sampleCount = 100;
    /**
     * Horizontal pixels between adjacent samples, recomputed in drawFrame as chartWidth /
     * sampleCount with integer division, e.g. (1000 - 60) / 100 = 9.
     */
    int pointSpacing;
    //纵向网格线数
    int gridDivisions = 7;
    //Y轴范围，最大值-最小值
    float yRange = 14;

    //帧率
    public int frameRate = 50;
    //是否正在记录中
    public boolean recording = false;
    //是否显示x、y、z曲线
    public boolean showXCurve = true;
    public boolean showYCurve = true;
    public boolean showZCurve = true;
    public boolean showMarkers = true;

    //SurfaceView绘图相关属性
    SurfaceHolder surfaceHolder;
    /**
     * Handle of the redraw loop; stopSampling disposes it.
     */
    Disposable samplingTask;
    /**
     * chartWidth, chartHeight, centerY and marginY are recomputed from the measured size at the
     * start of every drawFrame.
     */
    int chartWidth;
    int chartHeight;
    int centerY;
    int marginY;

    /**
     * Previous accepted raw reading; each new reading is stored as its difference from these.
     */
    float lastX;
    float lastY;
    float lastZ;

    private DrawListener drawListener;

    //数轴最大的值
    public float maxAxisValue;
    //加速度计当前采样时间
    public long lastSampleTime;
    //记录累计经过的时间
    public long elapsedTime;

    /**
     * Keeps logged entries at least 1000 ms apart.
     */
    public long lastLogTime;
    
    //基准值，采样点减去基准值后绘制到坐标轴上
    float baseX = 0;
    float baseY = 0;
    float baseZ = 0;
    float baseMagnitude = 0;

    //加速度计采样数据，保存相邻两次采样的差值
    List<Float> xSamples = new ArrayList<>();
    List<Float> ySamples = new ArrayList<>();
    List<Float> zSamples = new ArrayList<>();
    List<Float> magnitudeSamples = new ArrayList<>();

    Paint paintX = new Paint();
    Paint penY = new Paint();
    Paint penZ = new Paint();
    Paint penBlack = new Paint();
    Paint penGrid = new Paint();

    /**
     * A positive change above this on any single axis triggers the alarm; it defaults to 0.1 when
     * no preference is stored.
     */
    public float alarmThreshold;
    /**
     * Each entry holds time, x, y and z as strings; the whole list is re-serialized on every
     * append.
     */
    public List<JsonObject> logList;
    /**
     * Plays the alarm sound; it is created in init, so the null checks below only matter if that
     * changes.
     */
    private VideoPlayView videoPlayer;

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChartView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ChartView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The lists are prefilled so the first frame already draws full-width curves. padding is
     * converted from 20 dp to pixels last, replacing the field's raw default of 20.
     */
    private void init() {
        alarmThreshold = getAlarmVal();
        logList = getLogList();
        videoPlayer = new VideoPlayView(getContext());
        videoPlayer.setRepeatMode(1, true);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
        for (int i = 0; i < sampleCount; i++) {
            xSamples.add(baseX);
            ySamples.add(baseY);
            zSamples.add(baseZ);
            magnitudeSamples.add(baseMagnitude);
        }

        paintX = createPaint(ContextCompat.getColor(getContext(), R.color.tool_vibrator_x_color), 12, 1);
        penY = createPaint(ContextCompat.getColor(getContext(), R.color.tool_vibrator_y_color), 12, 1);
        penZ = createPaint(ContextCompat.getColor(getContext(), R.color.tool_vibrator_z_color), 12, 1);
        penBlack = createPaint(Color.parseColor("#000000"), 12, 1);
        penGrid = createPaint(Color.parseColor("#DDDDDD"), 12, 1);
        padding = DimenUtils.dpToPx(getContext(), 20f);
    }

    private float getAlarmVal() {
        return PreferencesUtils.get(getContext(), "alarm_val", 0.1f);
    }

    /**
     * An empty string means there is no log, which is also what clearLog stores.
     */
    private List<JsonObject> getLogList() {
        String json = PreferencesUtils.get(getContext(), "log_list", "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        } else {
            return GsonUtils.fromJsonArray(json, JsonObject.class);
        }
    }

    /**
     * textSize and paintWidth are in dp and are converted to pixels; STROKE style makes paths draw
     * as lines rather than filled shapes.
     */
    private Paint createPaint(int color, int textSize, int paintWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setTextSize(DimenUtils.dpToPx(getContext(), textSize));
        paint.setStrokeWidth(DimenUtils.dpToPx(getContext(), paintWidth));
        return paint;
    }

    /**
     * 添加加速度计采样数据
     */
    public void addSample(float x, float y, float z) {
        // The time check drops readings that arrive too soon: at frameRate 50, one arriving 12 ms
        // after the last accepted reading is ignored. The first call always passes, because
        // lastSampleTime is 0.
        if (!recording) {
            return;
        }
        long time = System.currentTimeMillis();
        long timeDiff = time - lastSampleTime;
        if (timeDiff < 1000 / frameRate) {
            return;
        }
        //第一次采样只记录初始值
        if (lastSampleTime == 0) {
            lastX = x;
            lastY = y;
            lastZ = z;
            lastSampleTime = time;
            return;
        }
        // Example: previous (0.0, 9.7, 0.2) and current (0.1, 9.8, 0.2) give roughly (0.1, 0.1,
        // 0.0), and the magnitude is sqrt(0.02), about 0.14.
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        pushSample(xSamples, dx);
        pushSample(ySamples, dy);
        pushSample(zSamples, dz);
        pushSample(magnitudeSamples, (float) Math.sqrt(dx * dx + dy * dy + dz * dz));

        maxAxisValue = Math.max(maxAxisValue, dx);
        maxAxisValue = Math.max(maxAxisValue, dy);
        maxAxisValue = Math.max(maxAxisValue, dz);

        lastX = x;
        lastY = y;
        lastZ = z;
        lastSampleTime = time;
        elapsedTime += timeDiff;
        //未在播放时，判断震感值
        if (!(videoPlayer.getPlayer() != null && videoPlayer.getPlayer().I1())) {
            //震感值超过阈值时记录日志并播放警报
            if (dx > alarmThreshold || dy > alarmThreshold || dz > alarmThreshold) {
                // The signed differences are compared, so only increases count. Logging is limited
                // to once per second, but the alarm plays on every qualifying sample. Example with
                // threshold 0.1: dx 0.15 at time 5000 with lastLogTime 3500 logs an entry and sets
                // lastLogTime to 5000; another at 5600 is not logged but still plays the alarm.
                if (lastLogTime + 1000 < time) {
                    lastLogTime = time;
                    JsonObject obj = new JsonObject();
                    obj.addProperty("time", "" + time);
                    obj.addProperty("x", "" + dx);
                    obj.addProperty("y", "" + dy);
                    obj.addProperty("z", "" + dz);
                    appendLog(obj);
                }
                playRawAlarm(1, true, R.raw.wu2);
            }
        }
    }

    /**
     * 推入采样值
     */
    public void pushSample(List<Float> samples, float value) {
        // The list must not be empty, or remove(0) throws; the list length stays the same.
        samples.remove(0);
        samples.add(value);
    }

    public void appendLog(JsonObject obj) {
        // The full list is written back to preferences, so each append costs more as the log
        // grows.
        logList.add(obj);
        PreferencesUtils.set(getContext(), "log_list", GsonUtils.toJson(logList));
    }

    public void clearLog() {
        logList.clear();
        PreferencesUtils.set(getContext(), "log_list", "");
    }

    public void drawFrame() {
        // Example: height 800 gives centerY 400 and marginY 400 / 7 = 57. The grid loop draws
        // lines at centerY ± centerY * i / 7 for i from 0 to 6, and draws the centre line twice.
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            chartWidth = getMeasuredWidth() - padding;
            chartHeight = getMeasuredHeight();
            pointSpacing = chartWidth / sampleCount;
            centerY = chartHeight / 2;
            marginY = centerY / gridDivisions;
            canvas.drawColor(Color.parseColor("#ffffff"));
            for (int i = 0; i < gridDivisions; i++) {
                drawYGridLine(canvas, penGrid, i);
                drawYGridLine(canvas, penGrid, -i);
            }
            // These vertical lines mark the first and last sample positions.
            drawXGridLine(canvas, penGrid, 0);
            drawXGridLine(canvas, penGrid, chartWidth - pointSpacing);
            // The curves draw in x, y, z order, so z is painted on top where they overlap.
            drawCurve(canvas, paintX, xSamples, showXCurve, baseX);
            drawCurve(canvas, penY, ySamples, showYCurve, baseY);
            drawCurve(canvas, penZ, zSamples, showZCurve, baseZ);
            surfaceHolder.unlockCanvasAndPost(canvas);

            // The listener runs after the frame is posted, on the same thread as drawFrame.
            if (drawListener != null) {
                drawListener.onDrawn(this);
            }
        }
    }

    private void drawCurve(Canvas canvas, Paint paintX, List<Float> samples, boolean showCurve, float base) {
        if (!showCurve) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < samples.size(); i++) {
            if (i == 0) {
                // Example with centerY 400 and yRange 14: a value 3.5 above base maps to 400 - 100
                // = 300, so positive values plot upward.
                path.moveTo(0, centerY - centerY * (samples.get(i) - base) / yRange);
            } else {
                path.lineTo(pointSpacing * i, centerY - centerY * (samples.get(i) - base) / yRange);
            }
        }
        canvas.drawPath(path, paintX);
    }

    /**
     * 绘制Y轴网格线
     */
    private void drawYGridLine(Canvas canvas, Paint penGrid, int i) {
        // penGrid is shared, so its colour is set anew for the line and then for the label. Labels
        // read -2 * i with the defaults: lines below the centre show 0, -2 … -12 and lines above
        // show 2 … 12. They sit at x = chartWidth in the padding strip, right of where the lines
        // end.
        penGrid.setStyle(Paint.Style.FILL);
        penGrid.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(0, centerY + centerY * (float) i / gridDivisions, chartWidth - pointSpacing, centerY + centerY * (float) i / gridDivisions, penGrid);

        penGrid.setStyle(Paint.Style.FILL);
        penGrid.setColor(Color.parseColor("#222222"));
        String text = (int) (yRange / gridDivisions * -i) + "";
        canvas.drawText(text, chartWidth, centerY + centerY * (float) i / gridDivisions + penGrid.getTextSize() / 2, penGrid);

    }

    /**
     * i is the x pixel of the line, which spans from marginY to chartHeight - marginY.
     */
    private void drawXGridLine(Canvas canvas, Paint penGrid, int i) {
        penGrid.setStyle(Paint.Style.FILL);
        penGrid.setColor(Color.parseColor("#DDDDDD"));


        canvas.drawLine(i, marginY, i, chartHeight - marginY, penGrid);
    }

    public interface DrawListener {
        void onDrawn(ChartView chartView);
    }

    /**
     * 开始循环绘图
     */
    public void startSampling() {
        // defer re-runs the supplier on every repeat cycle, so each cycle draws one frame and then
        // waits out the rest of the frame interval. The loop runs on the main thread; the wait is
        // a scheduled delay, so it does not block it.
        samplingTask = Observable.defer(new Supplier<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> get() throws Exception {
                // The wait is the frame interval minus the draw time: with a 20 ms interval and a
                // 6 ms draw it waits 14 ms, and a draw of 20 ms or more waits 0.
                long time = System.currentTimeMillis();
                drawFrame();
                long diff = System.currentTimeMillis() - time;
                long wait = 0;
                if (diff < 1000 / frameRate) {
                    wait = 1000 / frameRate - diff;
                }
                return Observable.just(0).delay(wait, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread());
            }
        }).subscribeOn(AndroidSchedulers.mainThread())
                .repeat()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    // Any error ends repeat and the whole stream; this handler ignores it, so
                    // drawing stops until startSampling runs again.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 停止循环绘图
     */
    public void stopSampling() {
        // It can be called more than once; a disposed or never-started loop is left alone.
        if (samplingTask != null && !samplingTask.isDisposed()) {
            samplingTask.dispose();
        }
    }

    public void pauseVideo() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    public void startVideo() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    public void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    public void resumeVideo() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    public void releaseVideo() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 播放raw中的文件
     *
     * @param rawRes 文件资源
     */
    public void playRawAlarm(int playMode, boolean autoPlay, int rawRes) {
        if (videoPlayer != null) {
            videoPlayer.play("rawresource:///" + rawRes);
        }
    }

    /**
     * The string goes to the player as given.
     */
    public void playSource(int playMode, boolean autoPlay, String file) {
        if (videoPlayer != null) {
            videoPlayer.play(file);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The loop runs only while a surface exists, so lockCanvas in drawFrame has a surface to
        // draw on.
        startSampling();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        stopSampling();
    }

    /**
     * The threshold is updated in memory for the next addSample and saved so that a later init
     * reads it back.
     */
    public void setAlarmVal(float alarmVal) {
        alarmThreshold = alarmVal;
        PreferencesUtils.set(getContext(), "alarm_val", alarmVal);
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns notification off.
     */
    public void setCallback(DrawListener drawListener) {
        this.drawListener = drawListener;
    }
}
