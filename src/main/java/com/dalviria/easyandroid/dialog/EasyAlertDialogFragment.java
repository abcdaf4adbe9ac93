/*
 * Shows an alert built from a custom layout instead of AlertDialog's own title, message and
 * buttons, and is configured through chained setters. Setters store text, resource ids, text size
 * and layout flags in an instance Bundle, and listeners in fields. showIn closes the dialog under
 * the shared static tag, resolves resource ids into text, sets the Bundle as arguments and adds
 * the fragment under a new time-based tag. onCreateDialog inflates the layout, picks vertical or
 * horizontal buttons, fills and aligns title and content, and either shows buttons or replaces
 * them with a list whose rows report their index.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.AppConfig;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.activity.ActivityChecks;
import com.dalviria.easyandroid.util.res.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 应用内统一弹窗
public class EasyAlertDialogFragment extends AppCompatDialogFragment {

    /**
     * Separate from AppDialogFragment's tag. Each showIn overwrites it with the current time, so
     * only the latest dialog of this class can be closed through the static helpers.
     */
    public static String tag = "EasyAlertDialogFragment";
    /**
     * Values wait here until showIn hands this same object to setArguments; onCreateDialog reads
     * them through getArguments.
     */
    protected Bundle arguments = new Bundle();
    /**
     * Kept only in fields; a click whose listener is null still closes the dialog.
     */
    protected EasyButtonListener positiveListener;
    protected EasyButtonListener negativeListener;
    protected EasyButtonListener cancelListener;
    protected EasyButtonListener neutralListener;
    protected EasyButtonListener itemListener;

    public static void dismissFromActivity(EasyActivity activity) {
        if (activity != null) {
            dismissExisting(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * Closes the fragment under the current tag only when it is an EasyAlertDialogFragment with a
     * showing dialog. activity is only null-checked, and fm does the lookup.
     */
    public static void dismissExisting(EasyActivity activity, FragmentManager fm) {
        if (activity != null) {
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null && prev instanceof EasyAlertDialogFragment) {
                DialogFragment dialogFragment = (EasyAlertDialogFragment) prev;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    // 设置标题
    public EasyAlertDialogFragment setTitle(CharSequence title) {
        arguments.putCharSequence("title", title);
        return this;
    }

    // 设置标题
    public EasyAlertDialogFragment setTitleResId(@StringRes int titleId) {
        arguments.putInt("titleId", titleId);
        return this;
    }

    // 设置文本尺寸
    public EasyAlertDialogFragment setTextSize(int unit, int size) {
        // Applied after the automatic smaller size for long content, so it overrides that; a size
        // of 0 or less is ignored. unit is passed on with the size unchanged.
        arguments.putInt("textSize", size);
        arguments.putInt("textUnit", unit);
        return this;
    }

    // 设置内容
    public EasyAlertDialogFragment setContentRes(@StringRes int contentId) {
        return setContentResId(contentId);
    }

    // 设置内容-支持html文本
    public EasyAlertDialogFragment setContent(CharSequence content) {
        return setContentText(content);
    }

    // 设置内容
    public EasyAlertDialogFragment setContentResId(@StringRes int contentId) {
        arguments.putInt("contentId", contentId);
        return this;
    }

    // 设置内容-支持html文本
    public EasyAlertDialogFragment setContentText(CharSequence content) {
        arguments.putCharSequence("content", content);
        return this;
    }

    // 设置列表内容
    public EasyAlertDialogFragment setItemsResId(@ArrayRes int itemsResId, EasyButtonListener listener) {
        arguments.putInt("itemsId", itemsResId);
        this.itemListener = listener;
        return this;
    }

    // 设置列表内容
    public EasyAlertDialogFragment setItems(List<CharSequence> items, EasyButtonListener listener) {
        // Copied into an array immediately, so later edits to the list are not seen.
        arguments.putCharSequenceArray("items", items.toArray(new CharSequence[items.size()]));
        this.itemListener = listener;
        return this;
    }

    // 设置列表内容
    public EasyAlertDialogFragment setItems(CharSequence[] items, EasyButtonListener listener) {
        arguments.putCharSequenceArray("items", items);
        this.itemListener = listener;
        return this;
    }

    // 设置【许可】按钮文本、点击回调
    public EasyAlertDialogFragment setPositiveTextResId(@StringRes int positiveText, EasyButtonListener listener) {
        // showIn resolves this id into "positiveText" after setter values are stored, so it
        // overwrites text from setPositiveText; every ResId setter behaves the same way.
        arguments.putInt("positiveTextId", positiveText);
        this.positiveListener = listener;
        return this;
    }

    // 设置【许可】按钮文本、点击回调
    public EasyAlertDialogFragment setPositiveText(CharSequence positiveText, EasyButtonListener listener) {
        arguments.putCharSequence("positiveText", positiveText);
        this.positiveListener = listener;
        return this;
    }

    // 设置【中立】按钮文本、点击回调
    public EasyAlertDialogFragment setNeutralTextResId(@StringRes int neutralText, EasyButtonListener listener) {
        arguments.putInt("neutralTextId", neutralText);
        this.neutralListener = listener;
        return this;
    }

    // 设置【中立】按钮文本、点击回调
    public EasyAlertDialogFragment setNeutralText(CharSequence neutralText, EasyButtonListener listener) {
        arguments.putCharSequence("neutralText", neutralText);
        this.neutralListener = listener;
        return this;
    }

    // 设置【关闭】按钮文本、点击回调
    public EasyAlertDialogFragment setNegativeTextResId(@StringRes int negativeText, EasyButtonListener listener) {
        arguments.putInt("negativeTextId", negativeText);
        this.negativeListener = listener;
        return this;
    }

    // 设置【关闭】按钮文本、点击回调
    public EasyAlertDialogFragment setNegativeText(CharSequence negativeText, EasyButtonListener listener) {
        arguments.putCharSequence("negativeText", negativeText);
        this.negativeListener = listener;
        return this;
    }

    // 设置是否允许取消弹窗
    public EasyAlertDialogFragment setDismissible(boolean dismissible) {
        // If never called, the dialog counts as cancelable, because both readers fall back to
        // true.
        arguments.putBoolean("cancelable", dismissible);
        return this;
    }

    // 设置取消弹窗后的回调
    public EasyAlertDialogFragment setCancelListener(EasyButtonListener cancelListener) {
        // Also writes cancelable true. A later setDismissible(false) still leaves the dialog
        // cancelable while this listener is set, but onCancel then skips the callback.
        this.cancelListener = cancelListener;
        arguments.putBoolean("cancelable", true);
        return this;
    }

    // 设置弹窗为垂直按钮布局
    public EasyAlertDialogFragment setVertical(boolean vertical) {
        // Vertical buttons are always centered, so center only moves horizontal buttons and the
        // title.
        arguments.putBoolean("vertical", vertical);
        return this;
    }

    // 设置弹窗标题和按钮居中
    public EasyAlertDialogFragment setCenter(boolean center) {
        arguments.putBoolean("center", center);
        return this;
    }

    // 显示在Activity上
    public void showIn(EasyActivity activity) {
        showIn(activity, activity.getSupportFragmentManager());
    }

    // 显示在Activity上
    public void showIn(EasyActivity activity, FragmentManager fm) {
        if (ActivityChecks.isFinishing(activity)) {
            return;
        }

        // The keys are copied first because the loop writes resolved entries back into the same
        // Bundle.
        Iterator<String> keys = new ArrayList<>(arguments.keySet()).iterator();
        // Runs while the tag still names the previous dialog; the tag changes on the next line.
        dismissExisting(activity, fm);
        tag = "" + System.currentTimeMillis();
        // 将资源 id 参数解析为对应的文本或文本数组
        while (keys.hasNext()) {
            String key = keys.next();
            // "sId" is tested first because those keys also end in "Id". "itemsId" becomes "items"
            // holding the resource's string array, and "negativeTextId" (14 characters) becomes
            // "negativeText" holding one string.
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                String newKey = key.substring(0, key.length() - 2);
                arguments.putCharSequenceArray(newKey, activity.getResources().getStringArray(arguments.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                String newKey = key.substring(0, key.length() - 2);
                arguments.putCharSequence(newKey, activity.getString(arguments.getInt(key, 0)));
            }
        }
        setArguments(arguments);
        // An exception thrown while adding is logged and not rethrown; the add runs immediately
        // and skips the saved-state check.
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            EasyLog.error(e, e.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Passes which 0, and only while the stored cancelable flag is true.
        if (cancelListener != null && getArguments().getBoolean("cancelable", true)) {
            cancelListener.onButtonClick(this, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the AlertDialog built at the end hosts it through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_alert_layout, null);
        // With no "center" argument, the default is true only when the app config value
        // "easy_dialog_gravity_center" equals "1".
        boolean center = getArguments().getBoolean("center", TextUtils.equals(AppConfig.getValue(getContext(), "easy_dialog_gravity_center"), "1"));
        FrameLayout buttonLayout = (FrameLayout) ViewBinder.findView(view, R.id.easy_dialog_button_layout);
        boolean vertical = getArguments().getBoolean("vertical", false);
        // Only one button layout is inflated into the frame. Vertical buttons are centered, and
        // horizontal ones are centered or right-aligned depending on center; the title follows the
        // same choice between left and center.
        if (vertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewBinder.setGravity(view, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewBinder.setGravity(view, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }
        CharSequence title = getArguments().getCharSequence("title", "");
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(view, R.id.easy_dialog_title, title);
            ViewBinder.setGravity(view, R.id.easy_dialog_title, !center ? Gravity.LEFT : Gravity.CENTER);
        }

        CharSequence content = getArguments().getCharSequence("content", "");
        if (!TextUtils.isEmpty(content)) {
            ViewBinder.setText(view, R.id.easy_dialog_content, content);
            // Spannable content gets link movement so links inside it respond to taps; plain text
            // skips this step.
            if (content instanceof Spannable) {
                ((TextView) ViewBinder.findView(view, R.id.easy_dialog_content)).setMovementMethod(LinkMovementMethod.getInstance());
            }

            // 长文本使用较小字号
            if (content.length() >= 200) {
                // Content of 200 characters or more gets 12dp, converted to pixels here and passed
                // with unit 0; a 199-character message keeps the layout's size.
                ViewBinder.setTextSize(view, R.id.easy_dialog_content, 0, DensityUtils.dp2px(getContext(), 12.0F));
            }
        }
        // Runs after the long-text rule, so a size from setTextSize wins; the unit falls back to 0
        // when it is absent.
        int textSize = getArguments().getInt("textSize", 0);
        if (textSize > 0) {
            int textUnit = getArguments().getInt("textUnit", 0);
            ViewBinder.setTextSize(view, R.id.easy_dialog_content, textUnit, textSize);
        }

        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");
        if (!TextUtils.isEmpty(positiveText)) {
            // A button appears only when its text is non-empty. A click passes that button's
            // DialogInterface constant, not a row index, and then closes the dialog.
            ViewBinder.setVisible(view, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(view, R.id.easy_dialog_button_positive, positiveText);
            ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onButtonClick(EasyAlertDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = getArguments().getCharSequence("negativeText", "");
        if (!TextUtils.isEmpty(negativeText)) {
            ViewBinder.setVisible(view, R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(view, R.id.easy_dialog_button_negative, negativeText);
            ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onButtonClick(EasyAlertDialogFragment.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence neutralText = getArguments().getCharSequence("neutralText", "");
        if (!TextUtils.isEmpty(neutralText)) {
            ViewBinder.setVisible(view, R.id.easy_dialog_button_neutral, true);
            ViewBinder.setText(view, R.id.easy_dialog_button_neutral, neutralText);
            ViewBinder.setOnClickListener(view, R.id.easy_dialog_button_neutral, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (neutralListener != null) {
                        neutralListener.onButtonClick(EasyAlertDialogFragment.this, DialogInterface.BUTTON_NEUTRAL);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        // A non-empty list replaces all three buttons, including ones given text, and also the
        // content text.
        CharSequence items[] = getArguments().getCharSequenceArray("items");
        if (items != null && items.length > 0) {
            ViewBinder.setVisible(view, R.id.easy_dialog_button_positive, false);
            ViewBinder.setVisible(view, R.id.easy_dialog_button_negative, false);
            ViewBinder.setVisible(view, R.id.easy_dialog_button_neutral, false);
            int margin4dp = DensityUtils.dp2px(getContext(), 4.0F);
            int margin20dp = DensityUtils.dp2px(getContext(), 20.0F);

            // Without a title, the title view is hidden and the layout gets 4dp at top and bottom.
            // With a title, the top gap becomes 20dp and the scroll view gets a 4dp top margin.
            if (TextUtils.isEmpty(title)) {
                ViewBinder.setVisible(view, R.id.easy_dialog_title, false);
                ViewBinder.setMargins(view, R.id.easy_dialog_layout, 0, margin4dp, 0, margin4dp);
                ViewBinder.setMargins(view, R.id.easy_dialog_content_scrollview, 0, 0, 0, 0);
            } else {
                ViewBinder.setVisible(view, R.id.easy_dialog_title, true);
                ViewBinder.setMargins(view, R.id.easy_dialog_layout, 0, margin20dp, 0, margin4dp);
                ViewBinder.setMargins(view, R.id.easy_dialog_content_scrollview, 0, margin4dp, 0, 0);
            }

            ViewBinder.setVisible(view, R.id.easy_dialog_content, false);
            LinearLayout contentLayout = (LinearLayout) ViewBinder.findView(view, R.id.easy_dialog_content_layout);
            contentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.length; i++) {
                CharSequence cs = items[i];
                // Each row is a fresh view added to the content layout, in array order.
                View child = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_list_item_layout, null);
                ViewBinder.setText(child, R.id.easy_dialog_list_item_content, cs);
                // The row's index is stored as a tag keyed by the item text id. The click handler
                // reads it back with toString and parseInt, so the third row reports which 2.
                child.setTag(R.id.easy_dialog_list_item_content, i);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                            itemListener.onButtonClick(EasyAlertDialogFragment.this, Integer.parseInt(view.getTag(R.id.easy_dialog_list_item_content).toString()));
                        }
                        dismissAllowingStateLoss();
                    }
                });
                contentLayout.addView(child);
            }
        }

        // A cancel listener keeps the dialog cancelable regardless of the stored flag.
        setCancelable(cancelListener != null || getArguments().getBoolean("cancelable", true));
        Dialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        // Taps outside never cancel; a cancel comes from back or from code.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * which is a DialogInterface button constant for buttons, the row index for list items, and 0
     * for a cancel.
     */
    public interface EasyButtonListener {
        void onButtonClick(EasyAlertDialogFragment dialog, int which);
    }
}
