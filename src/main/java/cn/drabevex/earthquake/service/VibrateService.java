/*
 * Turns accelerometer readings into per-axis change values, shares them by broadcast, and plays an
 * alert sound through a VideoPlayView player, as a started service. onCreate sets up the player,
 * sensor, windows and notification channel once; onStartCommand then dispatches on the intent
 * action: enable goes to the foreground and registers the listener, disable reverses that, and the
 * sound actions drive the player. Each sensor event runs through addData, which throttles to the
 * frame rate, broadcasts ACTION_ON_SENSOR_CHANGED, and pushes rounded deltas and their magnitude
 * into the windows. Above the alarm value it logs the event and sends itself ACTION_SOUND_PREPARE.
 * The enable flag kept by VibrateServiceUtils gates sampling.
 */
package cn.drabevex.earthquake.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;
import cn.drabevex.easyandroid.util.system.PushNotificationUtils;
import cn.drabevex.easyandroid.video.VideoPlayView;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class VibrateService extends Service implements SensorEventListener {
    /**
     * Action strings used as intent actions; onStartCommand compares each incoming action against
     * them.
     */
    public static final String ACTION_VIBRATOR_DISABLE = "ACTION_VIBRATOR_DISABLE";
    public static final String ACTION_VIBRATOR_ENABLE = "ACTION_VIBRATOR_ENABLE";
    public static final String ACTION_ON_SENSOR_CHANGED = "ACTION_ON_SENSOR_CHANGED";

    public static final String ACTION_SOUND_PREPARE = "ACTION_SOUND_PREPARE";
    public static final String ACTION_SOUND_PLAY = "ACTION_SOUND_PLAY";
    public static final String ACTION_SOUND_STOP = "ACTION_SOUND_STOP";
    public static final String ACTION_SOUND_ON_RESUME = "ACTION_SOUND_ON_RESUME";
    public static final String ACTION_SOUND_ON_PAUSE = "ACTION_SOUND_ON_PAUSE";
    public static final String ACTION_SOUND_ON_DESTROY = "ACTION_SOUND_ON_DESTROY";
    public static final String ACTION_SOUND_ON_START = "ACTION_SOUND_ON_START";
    public static final String ACTION_SOUND_ON_STOP = "ACTION_SOUND_ON_STOP";
    /**
     * Notification id passed to startForeground and used as the notification tag.
     */
    public static final int ID = -2008970650;
    /**
     * Windows of widthItemCount values, pre-filled in onCreate with the axis offsets; addData
     * shifts one delta into each per accepted reading.
     */
    public List<Float> listX = new ArrayList<>();
    public List<Float> listY = new ArrayList<>();
    public List<Float> listZ = new ArrayList<>();
    public List<Float> listSqrt = new ArrayList<>();
    /**
     * Sum of the intervals between accepted readings; the baseline reading adds nothing.
     */
    public long usedTimestamp;
    /**
     * Time of the last accepted reading; 0 means no baseline has been taken yet.
     */
    public long lastTimestamp;
    /**
     * Time of the last alarm log entry, limiting logging to once per second.
     */
    public long lastLogTimestamp;
    /**
     * Previous raw reading per axis, the base for the next delta.
     */
    public float lastX;
    public float lastY;
    public float lastZ;
    private SensorManager sensorManager;
    private Sensor sensor;
    private VideoPlayView videoPlayView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // 不实现IBinder返回null即可
        LogUtils.e("onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 只在onCreate初始化一次即可
        LogUtils.e("onCreate");

        // The player is created once here and reused by every sound action.
        videoPlayView = new VideoPlayView(getApplicationContext());
        videoPlayView.initPlayer(1);
        //实例化传感器管理者
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        //通过传感器管理者获取加速度传感器
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A missing accelerometer is only logged; nothing here stops the service.
        if (sensor == null) {
            LogUtils.e(getString(R.string.tool_vibrator_no_accelerometer));
        }

        // Fills each window to widthItemCount entries, so when that count is positive
        // getAverageVal never divides by zero and listAddItem can always remove index 0.
        for (int i = 0; i < VibrateServiceUtils.widthItemCount(getApplicationContext()); i++) {
            listX.add(VibrateServiceUtils.offsetX(getApplicationContext()));
            listY.add(VibrateServiceUtils.offsetY(getApplicationContext()));
            listZ.add(VibrateServiceUtils.offsetZ(getApplicationContext()));
            listSqrt.add(VibrateServiceUtils.offsetSqrt(getApplicationContext()));
        }

        // This channel id must match the channelId given to the foreground notification in
        // onStartCommand.
        PushNotificationUtils.createNotificationChannel(getApplicationContext(), getPackageName() + ".vibrator_service", getString(R.string.notification_channel_vibrator_service));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.e("onStartCommand");

        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Each action is tested in its own if; since an intent has one action, at most one branch
        // runs.
        if (TextUtils.equals(intent.getAction(), ACTION_VIBRATOR_ENABLE)) {
            // From API 34 the foreground type, media playback, is passed explicitly; earlier
            // versions use the two-argument call. Both build the same notification, whose tap
            // opens the app's launch intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                startForeground(ID, PushNotificationUtils.with(getApplicationContext()).tag(ID).contentTitle(getString(R.string.app_name)).contentText(getString(R.string.notification_channel_vibrator_service_running)).contentIntent(PendingIntent.getActivity(getApplicationContext(), 0, PackageManagerUtils.getLaunchIntentForPackage(getApplicationContext(), getPackageName()), PendingIntent.FLAG_IMMUTABLE)).defaults(Notification.DEFAULT_LIGHTS).priority(Notification.PRIORITY_MAX).channelId(getPackageName() + ".vibrator_service").build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(ID, PushNotificationUtils.with(getApplicationContext()).tag(ID).contentTitle(getString(R.string.app_name)).contentText(getString(R.string.notification_channel_vibrator_service_running)).contentIntent(PendingIntent.getActivity(getApplicationContext(), 0, PackageManagerUtils.getLaunchIntentForPackage(getApplicationContext(), getPackageName()), PendingIntent.FLAG_IMMUTABLE)).defaults(Notification.DEFAULT_LIGHTS).priority(Notification.PRIORITY_MAX).channelId(getPackageName() + ".vibrator_service").build());
            }
            // The flag is set before the listener is registered so the first events pass the check
            // in addData.
            VibrateServiceUtils.enable(this, true);
            if (sensorManager != null) {
                // addData applies its own frame-rate throttle on top of this delivery rate.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
            LogUtils.e("onStartCommand enable");
        }
        if (TextUtils.equals(intent.getAction(), ACTION_VIBRATOR_DISABLE)) {
            // Removes the foreground notification; clearing the flag makes addData ignore any
            // events still delivered.
            stopForeground(true);
            VibrateServiceUtils.enable(this, false);
            if (sensorManager != null) {
                sensorManager.unregisterListener(this, sensor);
            }
            LogUtils.e("onStartCommand disable");
        }

        if (TextUtils.equals(intent.getAction(), ACTION_SOUND_PREPARE)) {
            // raw 0 and an empty videoUrl mean no source. If both are given, both prepare calls
            // run, raw last. Nothing is prepared while the player is playing, so repeated alarms
            // do not restart a sound in progress.
            @RawRes int raw = BundleUtils.getExtra(intent, "raw", 0);
            String videoUrl = BundleUtils.getExtra(intent, "videoUrl", "");
            if (!TextUtils.isEmpty(videoUrl)) {
                if (videoPlayView != null && videoPlayView.getPlayer() != null && !videoPlayView.getPlayer().isPlaying()) {
                    videoPlayView.prepare(videoUrl);
                }
            }
            if (raw != 0) {
                if (videoPlayView != null && videoPlayView.getPlayer() != null && !videoPlayView.getPlayer().isPlaying()) {
                    videoPlayView.prepare("rawresource:///" + raw);
                }
            }
        }
        if (TextUtils.equals(intent.getAction(), ACTION_SOUND_PLAY)) {
            if (videoPlayView != null && videoPlayView.getPlayer() != null) {
                videoPlayView.getPlayer().play();
            }
        }
        if (TextUtils.equals(intent.getAction(), ACTION_SOUND_STOP)) {
            if (videoPlayView != null && videoPlayView.getPlayer() != null) {
                videoPlayView.getPlayer().stop();
            }
        }
        // Lifecycle actions forward to the matching VideoPlayView method when a player exists.
        if (TextUtils.equals(intent.getAction(), ACTION_SOUND_ON_RESUME)) {
            if (videoPlayView != null && videoPlayView.getPlayer() != null) {
                videoPlayView.onResume();
            }
        }
        if (TextUtils.equals(intent.getAction(), ACTION_SOUND_ON_PAUSE)) {
            if (videoPlayView != null && videoPlayView.getPlayer() != null) {
                videoPlayView.onPause();
            }
        }
        if (TextUtils.equals(intent.getAction(), ACTION_SOUND_ON_DESTROY)) {
            if (videoPlayView != null && videoPlayView.getPlayer() != null) {
                videoPlayView.onDestroy();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // 回收资源，服务销毁
        super.onDestroy();
        LogUtils.e("onDestroy");
        // Clears the enable flag and releases the sensor listener and the player.
        VibrateServiceUtils.enable(this, false);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        if (videoPlayView != null && videoPlayView.getPlayer() != null) {
            videoPlayView.onDestroy();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For an accelerometer, values hold acceleration along x, y and z in m/s².
        addData(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Turns one reading into deltas from the previous accepted reading, rejecting readings while
     * disabled or less than one frame interval after the last accepted one.
     */
    public void addData(float x, float y, float z) {

        if (!VibrateServiceUtils.enable(getApplicationContext())) {
            return;
        }
        long now = System.currentTimeMillis();
        long time = now - lastTimestamp;
        // With frameNumber 20, readings closer than 1000 / 20 = 50 ms apart are dropped;
        // lastTimestamp 0 makes time large, so the first reading passes.
        if (time < 1000 / VibrateServiceUtils.frameNumber(getApplicationContext())) {
            return;
        }
        // The first accepted sample, and the first after the screen resets the baseline
        // (VibrateServiceUtils.lastTimestamp), only sets the baseline; there is no previous
        // reading to take a difference from yet.
        if (lastTimestamp == 0 || VibrateServiceUtils.lastTimestamp(getApplicationContext()) == 0) {
            lastX = x;
            lastY = y;
            lastZ = z;
            lastTimestamp = now;
            VibrateServiceUtils.lastTimestamp(getApplicationContext(), now);
            return;
        }

        // The broadcast goes out before the windows change, so maxVal and averageVal describe the
        // window without this reading, while usedTimestamp + time already includes this interval;
        // lastX, lastY and lastZ are the previous reading.
        Intent callbackIntent = new Intent(ACTION_ON_SENSOR_CHANGED);
        callbackIntent.putExtra("x", x).putExtra("y", y).putExtra("z", z)
                .putExtra("lastX", lastX).putExtra("lastY", lastY).putExtra("lastZ", lastZ)
                .putExtra("usedTimestamp", usedTimestamp + time)
                .putExtra("maxVal", getMaxVal())
                .putExtra("averageVal", getAverageVal())
        ;
        sendBroadcast(callbackIntent);

        float cx = x - lastX;
        float cy = y - lastY;
        float cz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        lastTimestamp = now;
        usedTimestamp += time;
        // Deltas are stored rounded half-up to two decimals, e.g. 0.126 becomes 0.13; the
        // magnitude below uses the unrounded values.
        listAddItem(listX, new BigDecimal(cx).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        listAddItem(listY, new BigDecimal(cy).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        listAddItem(listZ, new BigDecimal(cz).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        // Length of the delta vector: (0.3, 0.4, 0) gives 0.5.
        float s = (float) Math.sqrt((cx * cx + cy * cy + cz * cz));
        listAddItem(listSqrt, s);

        float alarmVal = VibrateServiceUtils.alarmVal(getApplicationContext());
        // Signed deltas are compared, so only increases above alarmVal trigger; a drop of the same
        // size does not.
        if (cx > alarmVal || cy > alarmVal || cz > alarmVal) {
            // Log entries are limited to one per 1000 ms, but the sound request below is sent for
            // every triggering reading.
            if (lastLogTimestamp + 1000 < now) {
                lastLogTimestamp = now;
                JsonObject object = new JsonObject();
                object.addProperty("time", now + "");
                object.addProperty("x", cx + "");
                object.addProperty("y", cy + "");
                object.addProperty("z", cz + "");
                VibrateServiceUtils.logAdd(getApplicationContext(), object);
            }
            // Sends itself ACTION_SOUND_PREPARE with a raw resource; onStartCommand skips the
            // prepare while the player is playing.
            getApplicationContext().startService(new Intent(getApplicationContext(), VibrateService.class).setAction(VibrateService.ACTION_SOUND_PREPARE).putExtra("raw", R.raw.wu2));
        }

    }

    /**
     * Mean of the absolute window values. BigDecimal divide keeps the scale of the float sum and
     * rounds half-up: a window of 0.5, 1.5 and 1.0 gives 3.0 / 3 = 1.0. An empty window would
     * throw ArithmeticException.
     */
    public float getAverageVal() {
        float total = 0;
        for (Float v : listSqrt) {
            total += Math.abs(v);
        }
        return new BigDecimal(total).divide(new BigDecimal(listSqrt.size()), BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Largest window value, starting from 0, so a window with no positive value yields 0.
     */
    public float getMaxVal() {
        float val = 0;
        for (Float v : listSqrt) {
            if (v > val) {
                val = v;
            }
        }
        return val;
    }

    /**
     * 添加数据到集合
     */
    public void listAddItem(List<Float> list, float value) {
        // Drops the oldest value and appends the newest, keeping the window length; the list must
        // not be empty or remove(0) throws.
        list.remove(0);
        list.add(value);
    }
}
