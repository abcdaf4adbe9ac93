/*
 * Runs the vibration screen with a shadow accelerometer and a surface view shadow that draws into
 * a bitmap, so the chart's output can be checked pixel by pixel. The test sets the threshold to 2
 * through the screen's dialog, leaves only Y shown, starts the detector and then builds the
 * service from the intent the button sent. It then feeds samples and checks the chart values, the
 * alarm intent, the log and the labels. Samples must be at least 60 ms apart for the service to
 * take them, so feed() sleeps before each one.
 */
package cn.drabevex.earthquake.ui.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import cn.drabevex.earthquake.QuakeTesting;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.service.VibrateChartView;
import cn.drabevex.earthquake.service.VibrateService;
import cn.drabevex.earthquake.service.VibrateServiceUtils;
import cn.drabevex.easyandroid.dialog.EasyInputDialogFragment;

/**
 * The vibration detector: the service turns accelerometer events into broadcasts that the chart
 * draws, and sounds the alarm for a change past the threshold set in the screen's dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ToolVibratorFragmentTest.BitmapSurfaceView.class)
public class ToolVibratorFragmentTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = context.getSystemService(SensorManager.class);
    /**
     * A shadow-made accelerometer, added to the SensorManager at the start of the test so the
     * service can find it and register for it.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Robolectric's surface gives no canvas; this one draws into a bitmap of the view's size. */
    @Implements(SurfaceView.class)
    public static class BitmapSurfaceView extends ShadowSurfaceView {
        /**
         * Static, so the test can read the frame without holding the shadow; each lockCanvas
         * replaces it, so it always holds the last drawn frame.
         */
        static Bitmap bitmap;
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // The view must already have a size here, because Bitmap.createBitmap throws for a
                // width or height of 0.
                bitmap = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
                return new Canvas(bitmap);
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /**
     * After the event is sent, the looper is idled so the broadcast it causes reaches the chart
     * before the caller checks anything.
     */
    private void feed(float x, float y, float z) throws InterruptedException {
        // The service takes at most frameNumber (20) samples a second.
        Thread.sleep(60);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A pixel whose green channel beats both red and blue by more than 40 counts as plotted. The
     * scan stops 3 rows short of the middle, so a line drawn at the middle itself is not counted.
     */
    private static boolean greenAboveMiddle(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight() / 2 - 3; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.green(c) > Color.red(c) + 40 && Color.green(c) > Color.blue(c) + 40) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void sensorEventsDrawTheChartAndRaiseTheAlarmOnlyPastTheThreshold() throws Exception {
        shadowOf(sensors).addSensor(accelerometer);
        Fragment fragment = new ToolVibratorFragment();
        QuakeTesting.host(fragment);
        View view = fragment.getView();

        view.findViewById(R.id.tool_vibrator_history_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog over the only fragment goes into that fragment's own manager.
        EasyInputDialogFragment dialog = (EasyInputDialogFragment) fragment.getChildFragmentManager().getFragments().get(0);
        ((EditText) dialog.getDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_edit)).setText("2");
        dialog.getDialog().findViewById(cn.drabevex.android.R.id.easy_dialog_button_positive).performClick();
        // The dialog's value is saved as the alarm threshold, 2.
        assertEquals(2f, VibrateServiceUtils.alarmVal(context), 0);

        // Only the Y series stays on the chart.
        view.findViewById(R.id.tool_vibrator_show_x).performClick();
        view.findViewById(R.id.tool_vibrator_show_z).performClick();
        assertFalse(view.findViewById(R.id.tool_vibrator_show_x).isSelected());

        // One click sends two service intents in order: first the stop for any sound, then the one
        // that enables the detector.
        view.findViewById(R.id.tool_vibrator_button).performClick();
        assertEquals(VibrateService.ACTION_SOUND_STOP, shadowOf(context).getNextStartedService().getAction());
        Intent enable = shadowOf(context).getNextStartedService();
        assertEquals(VibrateService.ACTION_VIBRATOR_ENABLE, enable.getAction());
        // The recorded intent is not run on its own, so the service is built and given the intent
        // here.
        Robolectric.buildService(VibrateService.class, enable).create().startCommand(0, 1);
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), accelerometer));

        VibrateChartView chart = view.findViewById(R.id.tool_vibrator_chart_view);
        chart.draw();
        assertFalse(greenAboveMiddle(BitmapSurfaceView.bitmap));
        // The deltas are taken against the previous sample: the first sample only sets the
        // starting point, the second moves X by 0.5, and the third moves Y by 1.5 - 0 = 1.5. Each
        // delta is below 2, so no alarm is started and nothing is logged.
        feed(0, 0, 9.8f);
        feed(0.5f, 0, 9.8f);
        feed(0.5f, 1.5f, 9.8f);
        assertEquals(1.5f, chart.listY.get(chart.listY.size() - 1), 1e-4);
        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(VibrateServiceUtils.logList(context).isEmpty());
        chart.draw();
        assertTrue(greenAboveMiddle(BitmapSurfaceView.bitmap));

        // Y moves from 1.5 to 4, a delta of 2.5, which is past the threshold of 2, so the alarm
        // intent is started and one entry is logged.
        feed(0.5f, 4f, 9.8f);
        Intent alarm = shadowOf(context).getNextStartedService();
        assertEquals(VibrateService.ACTION_SOUND_PREPARE, alarm.getAction());
        assertEquals(R.raw.wu2, alarm.getIntExtra("raw", 0));
        assertEquals(1, VibrateServiceUtils.logList(context).size());

        chart.draw();
        assertEquals(2.5f, chart.listY.get(chart.listY.size() - 1), 1e-4);
        assertEquals("最大变化\n1.50", ((TextView) view.findViewById(R.id.tool_vibrator_max)).getText().toString());
        // the run time counts from the first sample (four samples ~60 ms apart)
        assertEquals("已运行\n00:00", ((TextView) view.findViewById(R.id.tool_vibrator_running)).getText().toString());
        // The log line holds the deltas of the alarm sample: X and Z did not change, and Y changed
        // by 2.5.
        assertTrue(((TextView) view.findViewById(R.id.tool_vibrator_history)).getText().toString().contains("X:0.0 Y:2.5 Z:0.0"));

        // Stopped and started again: the first sample only sets a new baseline, with no alarm.
        view.findViewById(R.id.tool_vibrator_button).performClick();
        view.findViewById(R.id.tool_vibrator_button).performClick();
        // This drops the intents the stop and start clicks sent, so the null check below sees only
        // what the next sample starts.
        shadowOf(context).clearStartedServices();
        // Against the last sample, Y = 8 would be a delta of 4, but as the first sample after the
        // restart it only sets the new starting point, so no alarm starts and the log stays at one
        // entry.
        feed(0.5f, 8f, 9.8f);
        assertNull(shadowOf(context).getNextStartedService());
        assertEquals(1, VibrateServiceUtils.logList(context).size());
    }
}
