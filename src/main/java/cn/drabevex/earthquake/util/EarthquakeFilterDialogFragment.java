/*
 * A dialog that lets the user pick range, magnitude and past-time filters and optionally save them
 * as defaults. Builder-style setters fill a private bundle and the value fields, and
 * showInActivity attaches that bundle before adding the fragment, so setters must run before it.
 * Each filter row appears only when its value is non-null. Spinner and checkbox callbacks write
 * straight into the fields. The confirm, negative and cancel paths hand the current values to
 * their listeners, and selections survive recreation through the saved instance state.
 */
package cn.drabevex.earthquake.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;

import cn.drabevex.earthquake.R;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.util.AppConfig;
import com.dalviria.easyandroid.util.EasyLog;
import com.dalviria.easyandroid.util.IntentUtils;
import com.dalviria.easyandroid.util.activity.ActivityChecks;

/**
 * 地震搜索筛选对话框
 */
public class EarthquakeFilterDialogFragment extends AppCompatDialogFragment {
    /**
     * Static and rewritten by each showInActivity call, so it always holds the tag of the most
     * recently shown instance, and dismissIfShowing looks up that one.
     */
    public static String tag = "EarthquakeFilterDialogFragment";

    protected FilterResultListener cancelListener;
    protected FilterResultListener negativeListener;
    protected FilterResultListener confirmListener;

    /**
     * Holds builder options until showInActivity passes it to setArguments; until then
     * getArguments does not see these values.
     */
    private Bundle args = new Bundle();
    /**
     * A null value hides its row in the dialog and is passed back unchanged as null.
     */
    protected String rangeValue;
    protected String magnitudeValue;
    protected String timeValue;
    /**
     * Mirrors the checkbox state and decides whether confirm writes the values as defaults.
     */
    protected boolean saveAsDefault;

    /**
     * 隐藏地震搜索清单窗口
     */
    public static void dismissIfShowing(EasyActivity activity) {
        // Dismisses only when the tagged fragment is this type and its dialog is on screen;
        // otherwise it does nothing.
        if (activity != null && activity.getSupportFragmentManager().findFragmentByTag(tag) != null && activity.getSupportFragmentManager().findFragmentByTag(tag) instanceof EarthquakeFilterDialogFragment) {
            EarthquakeFilterDialogFragment fragment = (EarthquakeFilterDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                fragment.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * 创建地震搜索清单
     */
    public static EarthquakeFilterDialogFragment newInstance() {
        EarthquakeFilterDialogFragment fragment = new EarthquakeFilterDialogFragment();
        return fragment;
    }

    /**
     * 对话框按钮是否居中
     */
    public EarthquakeFilterDialogFragment setCenter(boolean center) {
        // When absent, onCreateDialog falls back to the app config flag instead.
        args.putBoolean("center", center);
        return this;
    }

    /**
     * 设置选择的震级值
     */
    public EarthquakeFilterDialogFragment setMagnitude(String magnitude) {
        this.magnitudeValue = magnitude;
        return this;
    }

    /**
     * 负面按钮监听器
     */
    public EarthquakeFilterDialogFragment setNegativeListener(FilterResultListener listener) {
        this.negativeListener = listener;
        return this;
    }

    /**
     * 确认按钮监听器
     */
    public EarthquakeFilterDialogFragment setConfirmListener(FilterResultListener listener) {
        this.confirmListener = listener;
        return this;
    }

    /**
     * 设置选择的搜索范围参数
     */
    public EarthquakeFilterDialogFragment setRange(String range) {
        this.rangeValue = range;
        return this;
    }

    /**
     * 设置选择的过去时间值
     */
    public EarthquakeFilterDialogFragment setTime(String time) {
        this.timeValue = time;
        return this;
    }

    /**
     * 设置标题的文本内容资源id
     */
    public EarthquakeFilterDialogFragment setTitleId(int resId) {
        // Stored under a key ending in "Id", which showInActivity resolves to text under the key
        // "title".
        args.putInt("titleId", resId);
        return this;
    }

    /**
     * 设置标题的文本内容
     */
    public EarthquakeFilterDialogFragment setTitle(String text) {
        args.putString("title", text);
        return this;
    }

    /**
     * 设置对话框按钮是否垂直排列
     */
    public EarthquakeFilterDialogFragment setVertical(boolean vertical) {
        args.putBoolean("vertical", vertical);
        return this;
    }

    /**
     * 为true时隐藏“保存为默认”选项
     */
    public EarthquakeFilterDialogFragment setSaveAsDefault(boolean saveAsDefault) {
        // The key name runs opposite to the field of the same name: true here hides the checkbox,
        // and it does not tick it.
        args.putBoolean("saveAsDefault", saveAsDefault);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the live selections after recreation; on a first creation the values come from
        // the setters instead.
        if (savedInstanceState != null) {
            rangeValue = savedInstanceState.getString("rangeValue");
            magnitudeValue = savedInstanceState.getString("magnitudeValue");
            timeValue = savedInstanceState.getString("timeValue");
            saveAsDefault = savedInstanceState.getBoolean("saveAsDefaultChecked", false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current picks, which may already differ from the setter values after the user
        // touched the spinners.
        outState.putString("rangeValue", rangeValue);
        outState.putString("magnitudeValue", magnitudeValue);
        outState.putString("timeValue", timeValue);
        outState.putBoolean("saveAsDefaultChecked", saveAsDefault);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The cancel listener fires only when the "cancelable" argument is missing or true.
        if (cancelListener != null && IntentUtils.getBoolean(getArguments(), "cancelable", true)) {
            cancelListener.onFilterResult(this, rangeValue, magnitudeValue, timeValue);
        }
    }

    /**
     * 在指定Activity显示地震搜索
     */
    public void showInActivity(EasyActivity parent) {
        if (!ActivityChecks.isFinishing(parent)) {
            // A timestamp tag keeps each shown instance's tag distinct.
            tag = "" + System.currentTimeMillis();
            // 将以"sId"/"Id"结尾的资源id参数解析为对应的文本
            Iterator<String> keys = this.args.keySet().iterator();
            while (keys != null && keys.hasNext()) {
                String key = keys.next();
                // This must be tested before the plain "Id" case, because every "sId" key also
                // ends with "Id". Only "Id" is cut off, so "itemsId" becomes "items" and is filled
                // with a string array.
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    String valueKey = key.substring(0, key.length() - 2);
                    this.args.putCharSequenceArray(valueKey, parent.getResources().getStringArray(this.args.getInt(key, 0)));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    // For example, "titleId" becomes "title", holding the resolved text and
                    // replacing any text set by setTitle.
                    String valueKey = key.substring(0, key.length() - 2);
                    this.args.putCharSequence(valueKey, parent.getString(this.args.getInt(key, 0)));
                }
            }

            // Arguments are attached only now, after the resource ids have been resolved into
            // text.
            this.setArguments(this.args);
            try {
                FragmentTransaction transaction = parent.getSupportFragmentManager().beginTransaction();
                transaction.add(this, tag);
                // This commits at once and tolerates saved state; any failure is only logged, so
                // the dialog silently does not appear.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                EasyLog.error(e, e.getMessage());
            }

        }
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.earthquake_filter_dialog, null);

        // An explicit setCenter wins; otherwise buttons are centered only when the config value
        // equals "1".
        boolean center = IntentUtils.getBoolean(getArguments(), "center", TextUtils.equals(AppConfig.getValue(getContext(), "easy_dialog_gravity_center"), "1"));

        FrameLayout buttonLayout = (FrameLayout) ViewBinder.findView(view, R.id.earthquake_filter_button_layout);
        // The vertical layout is always centered; the center choice applies only to the horizontal
        // layout, which otherwise aligns right.
        if (IntentUtils.getBoolean(getArguments(), "vertical", false)) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewBinder.setGravity(view, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewBinder.setGravity(view, R.id.easy_dialog_button_horizontal_layout, center?Gravity.CENTER:Gravity.RIGHT);
        }

        // Uses the "title" argument, whether it came from setTitle or from setTitleId, and falls
        // back to the default title resource.
        ViewBinder.setText(view, R.id.earthquake_filter_title, IntentUtils.getString(getArguments(), "title", getContext().getString(R.string.earthquake_filter_dialog_title)));
        if (rangeValue != null) {
            ViewBinder.setVisible(view, R.id.earthquake_filter_rangel, true);
            ViewBinder.setVisible(view, R.id.earthquake_filter_rangel_spinner, true);
            // The spinner is preselected with the current value; each selection overwrites
            // rangeValue, so the listeners always receive the latest pick.
            FilterSettings.setupRangeSpinner(getContext(), (AppCompatSpinner) ViewBinder.findView(view, R.id.earthquake_filter_rangel_spinner), rangeValue, new FilterSettings.FilterItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, String item) {
                    rangeValue = item;
                }
            });
        } else {
            ViewBinder.setVisible(view, R.id.earthquake_filter_rangel, false);
            ViewBinder.setVisible(view, R.id.earthquake_filter_rangel_spinner, false);
        }
        if (magnitudeValue != null) {
            ViewBinder.setVisible(view, R.id.earthquake_filter_magl, true);
            ViewBinder.setVisible(view, R.id.earthquake_filter_magl_spinner, true);
            // Same pattern as the range row, for magnitude.
            FilterSettings.setupMagnitudeSpinner(getContext(), (AppCompatSpinner) ViewBinder.findView(view, R.id.earthquake_filter_magl_spinner), magnitudeValue, new FilterSettings.FilterItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, String item) {
                    magnitudeValue = item;
                }
            });
        } else {
            ViewBinder.setVisible(view, R.id.earthquake_filter_magl, false);
            ViewBinder.setVisible(view, R.id.earthquake_filter_magl_spinner, false);
        }
        if (timeValue != null) {
            ViewBinder.setVisible(view, R.id.earthquake_filter_timel, true);
            ViewBinder.setVisible(view, R.id.earthquake_filter_timel_spinner, true);
            // Same pattern as the range row, for past time.
            FilterSettings.setupTimeSpinner(getContext(), (AppCompatSpinner) ViewBinder.findView(view, R.id.earthquake_filter_timel_spinner), timeValue, new FilterSettings.FilterItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, String item) {
                    timeValue = item;
                }
            });
        } else {
            ViewBinder.setVisible(view, R.id.earthquake_filter_timel, false);
            ViewBinder.setVisible(view, R.id.earthquake_filter_timel_spinner, false);
        }

        CheckBox saveAsDefaultBox = (CheckBox) ViewBinder.findView(view, R.id.earthquake_filter_save_as_default);
        // Hidden only when setSaveAsDefault(true) was called; it is shown by default.
        saveAsDefaultBox.setVisibility(IntentUtils.getBoolean(getArguments(), "saveAsDefault", false)?View.GONE:View.VISIBLE);
        saveAsDefaultBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is not preset from the restored saveAsDefault, but this field keeps
                // its restored value until the box is toggled.
                saveAsDefault = isChecked;
            }
        });

        // 显示确认按钮
        ViewBinder.setVisible(view, R.id.easy_dialog_button_positive, true);
        ViewBinder.setTextRes(view, R.id.easy_dialog_button_positive, R.string.dialog_ok);
        ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only filters that are shown, meaning non-null, are written as defaults.
                if (saveAsDefault) {
                    if (rangeValue != null) {
                        FilterSettings.saveRange(getContext(), rangeValue);
                    }
                    if (magnitudeValue != null) {
                        FilterSettings.saveMagnitude(getContext(), magnitudeValue);
                    }
                    if (timeValue != null) {
                        FilterSettings.saveTime(getContext(), timeValue);
                    }
                }
                // The listener runs before dismissal, so it can still use the dialog instance it
                // is passed.
                if (confirmListener != null) {
                    confirmListener.onFilterResult(EarthquakeFilterDialogFragment.this, rangeValue, magnitudeValue, timeValue);
                }
                dismissAllowingStateLoss();
            }
        });

        ViewBinder.setVisible(view, R.id.easy_dialog_button_negative, true);
        ViewBinder.setTextRes(view, R.id.easy_dialog_button_negative, R.string.dialog_cancel);
        ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onFilterResult(EarthquakeFilterDialogFragment.this, rangeValue, magnitudeValue, timeValue);
                }
                dismissAllowingStateLoss();
            }
        });

        // The dialog is cancelable whenever a cancel listener is set or the "cancelable" argument
        // is missing or true.
        setCancelable(cancelListener != null || IntentUtils.getBoolean(getArguments(), "cancelable", true));

        // The custom view carries its own title and buttons, so the builder sets no title or
        // buttons of its own.
        return new AlertDialog.Builder(getContext()).setView(view).create();
    }

    /**
     * 地震搜索结果监听器
     */
    public interface FilterResultListener {

        /**
         * 筛选结果回调
         */
        void onFilterResult(EarthquakeFilterDialogFragment dialog, String rangeValue, String magnitudeValue, String timeValue);
    }
}
