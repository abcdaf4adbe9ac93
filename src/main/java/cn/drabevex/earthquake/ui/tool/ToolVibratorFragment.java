/*
 * Shows a live vibration monitor: a chart, elapsed run time, peak value, and a history list of
 * logged readings. The service sends sensor broadcasts, the inner receiver turns them into
 * per-axis deltas on the chart, and the chart's callback redraws the text views. The X/Y/Z toggles
 * and the play/pause button flip flags held by VibrateServiceUtils and read them back to update
 * their selected state or icon. The receiver is registered when the view is created and
 * unregistered in onDestroy.
 */
package cn.drabevex.earthquake.ui.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.adplus.AdPlus;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.service.VibrateChartView;
import cn.drabevex.earthquake.service.VibrateService;
import cn.drabevex.earthquake.service.VibrateServiceUtils;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyInputDialogFragment;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class ToolVibratorFragment extends EasyFragment {
    private TitleBar mTitleBar;
    private VibrateChartView chartView;
    private VibratorServiceBroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tool_vibrator_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_vibrator2);

        chartView = ViewFindUtils.findView(view, R.id.tool_vibrator_chart_view);
        chartView.setCallback(new VibrateChartView.Callback() {
            @Override
            public void callback(VibrateChartView vibrateChartView) {
                // The milliseconds are split into clock fields. For example, 3725000 ms gives 3725
                // s, so second = 5, min = 62 % 60 = 2 and hour = 1, shown below as "01:02:05".
                long second = ((long) (vibrateChartView.usedTimestamp / 1000)) % 60;
                long min = ((long) (vibrateChartView.usedTimestamp / 1000 / 60)) % 60;
                long hour = ((long) (vibrateChartView.usedTimestamp / 1000 / 60 / 60)) % 60;
                // show hours once the run time reaches one hour
                if (vibrateChartView.usedTimestamp >= 3600000) {
                    ViewFindUtils.setText(view, R.id.tool_vibrator_running, getString(R.string.tool_vibrator_running) + "\n" + String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, second));
                } else {
                    // Under one hour only minutes and seconds are shown; 125000 ms shows as
                    // "02:05".
                    ViewFindUtils.setText(view, R.id.tool_vibrator_running, getString(R.string.tool_vibrator_running) + "\n" + String.format(Locale.getDefault(), "%02d:%02d", min, second));
                }
                ViewFindUtils.setText(view, R.id.tool_vibrator_max, getString(R.string.tool_vibrator_max) + "\n" + String.format(Locale.getDefault(), "%.2f", vibrateChartView.maxVal));

                Spanny spanny = new Spanny();
                // The whole log is read and the history text is rebuilt on every chart callback.
                // An entry without "time" falls back to "0", which formats as the epoch.
                for (JsonObject jsonObject : VibrateServiceUtils.logList(activity)) {
                    // The "%.4s" format keeps the first four characters of each axis string, so
                    // "1.23456" shows as "1.23" and "-0.5678" shows as "-0.5".
                    spanny.append(String.format(getString(R.string.tool_vibrator_history_format), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(Long.parseLong(GsonUtils.get(jsonObject, "time", "0")))), String.format(Locale.getDefault(), "%.4s", GsonUtils.get(jsonObject, "x", "0")), String.format(Locale.getDefault(), "%.4s", GsonUtils.get(jsonObject, "y", "0")), String.format(Locale.getDefault(), "%.4s", GsonUtils.get(jsonObject, "z", "0"))));
                    spanny.append("\n");
                }
                ViewFindUtils.setText(view, R.id.tool_vibrator_history, spanny);
            }
        });

        // Each axis toggle starts out matching its stored flag. A click inverts the flag and then
        // reads it back, so the selected state always shows the stored value.
        ViewFindUtils.setSelected(view, R.id.tool_vibrator_show_x, VibrateServiceUtils.enableX(activity));
        ViewFindUtils.setOnClickListener(view, R.id.tool_vibrator_show_x, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateServiceUtils.enableX(activity, !VibrateServiceUtils.enableX(activity));
                ViewFindUtils.setSelected(view, R.id.tool_vibrator_show_x, VibrateServiceUtils.enableX(activity));
            }
        });
        ViewFindUtils.setSelected(view, R.id.tool_vibrator_show_y, VibrateServiceUtils.enableY(activity));
        ViewFindUtils.setOnClickListener(view, R.id.tool_vibrator_show_y, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateServiceUtils.enableY(activity, !VibrateServiceUtils.enableY(activity));
                ViewFindUtils.setSelected(view, R.id.tool_vibrator_show_y, VibrateServiceUtils.enableY(activity));
            }
        });
        ViewFindUtils.setSelected(view, R.id.tool_vibrator_show_z, VibrateServiceUtils.enableZ(activity));
        ViewFindUtils.setOnClickListener(view, R.id.tool_vibrator_show_z, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrateServiceUtils.enableZ(activity, !VibrateServiceUtils.enableZ(activity));
                ViewFindUtils.setSelected(view, R.id.tool_vibrator_show_z, VibrateServiceUtils.enableZ(activity));
            }
        });

        ViewFindUtils.setOnClickListener(view, R.id.tool_vibrator_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop-sound action is sent before the toggle on every click, whichever way
                // the state flips.
                activity.startService(new Intent(activity, VibrateService.class).setAction("ACTION_SOUND_STOP"));
                // The last timestamp is reset to 0 before the state changes.
                VibrateServiceUtils.lastTimestamp(activity, 0);
                // The stored enable flag is inverted first. The intent action and the icon below
                // are both chosen from the new value.
                VibrateServiceUtils.enable(activity, !VibrateServiceUtils.enable(activity));
                // From API 26, startForegroundService is used to start the service; older versions
                // use plain startService.
                if (Build.VERSION.SDK_INT >= 26) {
                    activity.startForegroundService(new Intent(activity, VibrateService.class).setAction(VibrateServiceUtils.enable(activity) ? "ACTION_VIBRATOR_ENABLE" : "ACTION_VIBRATOR_DISABLE"));
                } else {
                    activity.startService(new Intent(activity, VibrateService.class).setAction(VibrateServiceUtils.enable(activity) ? "ACTION_VIBRATOR_ENABLE" : "ACTION_VIBRATOR_DISABLE"));
                }
                ViewFindUtils.setImageResource(view, R.id.tool_vibrator_button, VibrateServiceUtils.enable(activity) ? R.drawable.ic_pause : R.drawable.ic_play);
            }
        });
        // The icon matches the stored state when the view opens. If monitoring was left enabled,
        // the enable action is sent again so the service is running for this screen.
        ViewFindUtils.setImageResource(view, R.id.tool_vibrator_button, VibrateServiceUtils.enable(activity) ? R.drawable.ic_pause : R.drawable.ic_play);
        if (VibrateServiceUtils.enable(activity)) {
            activity.startService(new Intent(activity, VibrateService.class).setAction("ACTION_VIBRATOR_ENABLE"));
        }

        ViewFindUtils.setOnClickListener(view, R.id.tool_vibrator_history_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The success toast appears before the log is cleared. The history view is emptied
                // right away instead of waiting for the next chart callback.
                ToastUtils.show(activity, R.string.tool_vibrator_history_clear_success);
                VibrateServiceUtils.logClear(activity);
                ViewFindUtils.setText(view, R.id.tool_vibrator_history, "");
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.tool_vibrator_history_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EasyInputDialogFragment.newInstance()
                        .title(R.string.tool_vibrator_history_setting_alarm_val)
                        .content("" + VibrateServiceUtils.alarmVal(activity))
                        .positiveButton(cn.drabevex.android.R.string.dialog_ok, new EasyInputDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyInputDialogFragment dialog, EditText editText) {
                                // The pattern accepts only digits and dots, so signs, exponents
                                // and spaces are refused without a parse. Empty or refused input
                                // leaves the alarm value unchanged, but the keyboard is still
                                // hidden.
                                if (!TextUtils.isEmpty(editText.getText()) && Pattern.matches("[0-9.]+",editText.getText())){
                                    try {
                                        VibrateServiceUtils.alarmVal(activity, Float.parseFloat(editText.getText().toString()));
                                    } catch (NumberFormatException ignored) {
                                        // text like "." or "1.2.3" matches the pattern but is no number
                                    }
                                }
                                KeyboardUtils.hideKeyboard(editText);
                            }
                        })
                        .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                        .show(activity);
            }
        });

        new AdPlus().vipGet(true).loadBannerAd(activity, ViewFindUtils.findView(view, R.id.tool_vibrator_ad_layout), null);

        // The filter accepts only the sensor-changed action. On API 33 and later,
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        receiver = new VibratorServiceBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_ON_SENSOR_CHANGED");
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The chartView check makes this skip when the view was never created. The last timestamp
        // is set to 0 on both resume and pause.
        if (hasInit && chartView != null) {
            VibrateServiceUtils.lastTimestamp(activity, 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasInit && chartView != null) {
            VibrateServiceUtils.lastTimestamp(activity, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only happens if registration ran, because receiver is set only in
        // onViewCreated.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /**
     * Turns each sensor broadcast into chart data. Missing extras read as 0, so a broadcast with
     * no "last" values plots the raw reading as its delta.
     */
    class VibratorServiceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (chartView == null || intent == null) {
                return;
            }
            float x = BundleUtils.getExtra(intent, "x", 0f);
            float y = BundleUtils.getExtra(intent, "y", 0f);
            float z = BundleUtils.getExtra(intent, "z", 0f);
            float lastX = BundleUtils.getExtra(intent, "lastX", 0f);
            float lastY = BundleUtils.getExtra(intent, "lastY", 0f);
            float lastZ = BundleUtils.getExtra(intent, "lastZ", 0f);
            // The plotted values are changes since the previous reading, not absolute readings.
            float tx = x - lastX;
            float ty = y - lastY;
            float tz = z - lastZ;
            chartView.listAddItem(chartView.listX, tx);
            chartView.listAddItem(chartView.listY, ty);
            chartView.listAddItem(chartView.listZ, tz);
            // The fourth series is the length of the delta vector; deltas of 3, 4 and 0 plot 5.
            chartView.listAddItem(chartView.listSqrt, (float) Math.sqrt(tx * tx + ty * ty + tz * tz));
            // Time, peak and average are taken as the service reports them, not worked out here.
            // The chart callback reads the first two of these to fill its text.
            chartView.usedTimestamp = BundleUtils.getExtra(intent, "usedTimestamp", 0L);
            chartView.maxVal = BundleUtils.getExtra(intent, "maxVal", 0f);
            chartView.averageVal = BundleUtils.getExtra(intent, "averageVal", 0f);
        }
    }
}
