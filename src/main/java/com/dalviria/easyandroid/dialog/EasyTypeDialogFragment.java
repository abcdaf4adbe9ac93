/*
 * Builds and shows a configurable alert dialog with optional title, content, network image and
 * positive and negative buttons. Each setter writes into the params Bundle and returns this, so
 * calls can be chained before showFrom or showIn. showIn closes the dialog registered under the
 * current tag, resolves every key ending in "Id" into text, installs params as the arguments and
 * adds the fragment at once. onCreateDialog then reads only those arguments to build the views.
 * The listener fields are not stored in the arguments, so they are set only on the instance the
 * caller configured.
 */
package com.dalviria.easyandroid.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.h.AppConfig;
import com.dalviria.easyandroid.h.EasyLog;
import com.dalviria.easyandroid.h.p.ImageLoader;
import com.dalviria.easyandroid.h.r.ActivityChecks;

import java.util.ArrayList;

/**
 * 可见的动作弹窗
 */
public class EasyTypeDialogFragment extends AppCompatDialogFragment {
    /**
     * Holds the tag of the dialog most recently passed to showIn; showIn replaces it with a
     * timestamp, so dismissShowing always targets the latest shown instance.
     */
    public static String dialogTag = "EasyTypeDialogFragment";

    /**
     * 关闭正在显示的弹窗
     */
    public static void dismissShowing(EasyActivity activity) {
        // A null activity does nothing here, unlike showFrom, which needs a non-null activity.
        if (activity != null) {
            dismissShowingIn(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * 关闭正在显示的弹窗
     */
    public static void dismissShowingIn(EasyActivity activity, FragmentManager fragmentManager) {
        if (activity != null) {
            // The fragment is looked up by the current static tag, so only the dialog added by the
            // most recent showIn can be found.
            Fragment dialog = fragmentManager.findFragmentByTag(dialogTag);
            if (dialog != null && dialog instanceof EasyTypeDialogFragment) {
                EasyTypeDialogFragment headerDialogFragment = (EasyTypeDialogFragment) dialog;
                // Dismisses only when the dialog exists and is on screen; a fragment whose dialog
                // is not yet created or is already hidden is left as it is.
                if (headerDialogFragment.getDialog() != null && headerDialogFragment.getDialog().isShowing()) {
                    headerDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static EasyTypeDialogFragment newInstance() {
        return new EasyTypeDialogFragment();
    }

    /**
     * 取消监听
     */
    protected ButtonClickListener cancelListener;
    /**
     * 积极按钮的监听
     */
    protected ButtonClickListener positiveListener;
    /**
     * 消极按钮的监听
     */
    protected ButtonClickListener negativeListener;
    /**
     * 参数
     */
    protected Bundle params = new Bundle();

    public EasyTypeDialogFragment setAction(String action) {
        params.putString("action", action);
        return this;
    }

    public EasyTypeDialogFragment setArgs(String args) {
        params.putString("args", args);
        return this;
    }

    /**
     * 取消监听
     *
     * @param cancelListener
     * @return 本对象
     */
    public EasyTypeDialogFragment setCancelListener(ButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
        // Registering a cancel listener also marks the dialog cancelable; a later setCancelableArg
        // call can still overwrite that flag.
        params.putBoolean("cancelable", true);
        return this;
    }

    /**
     * 是否可取消
     *
     * @param cancelable
     * @return 本对象
     */
    public EasyTypeDialogFragment setCancelableArg(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * When this is never called, onCreateDialog falls back to the app config value
     * "easy_dialog_gravity_center", where only "1" means centered.
     */
    public EasyTypeDialogFragment setCenter(boolean center) {
        this.params.putBoolean("center", center);
        return this;
    }

    /**
     * Stored as "contentId" and turned into the "content" text in showIn, where it replaces any
     * text given to setContent.
     */
    public EasyTypeDialogFragment setContentResId(int id) {
        params.putInt("contentId", id);
        return this;
    }

    public EasyTypeDialogFragment setContent(CharSequence content) {
        params.putCharSequence("content", content);
        return this;
    }

    public EasyTypeDialogFragment setImage(String image) {
        params.putString("img", image);
        return this;
    }

    /**
     * In showIn, "negativeTextId" becomes "negativeText", so a resource set here wins over text
     * from setNegativeButton, whatever order the two were called in.
     */
    public EasyTypeDialogFragment setNegativeButtonResId(int resId, ButtonClickListener listener) {
        params.putInt("negativeTextId", resId);
        this.negativeListener = listener;
        return this;
    }

    public EasyTypeDialogFragment setNegativeButton(CharSequence text, ButtonClickListener listener) {
        params.putCharSequence("negativeText", text);
        this.negativeListener = listener;
        return this;
    }

    public EasyTypeDialogFragment setPositiveButtonResId(int resId, ButtonClickListener listener) {
        params.putInt("positiveTextId", resId);
        this.positiveListener = listener;
        return this;
    }

    public EasyTypeDialogFragment setPositiveButton(CharSequence text, ButtonClickListener listener) {
        params.putCharSequence("positiveText", text);
        this.positiveListener = listener;
        return this;
    }

    /**
     * Unlike setPositiveButtonResId, this leaves the positive listener untouched.
     */
    public EasyTypeDialogFragment setPositiveTextResId(int id) {
        params.putInt("positiveTextId", id);
        return this;
    }

    public EasyTypeDialogFragment setPositiveText(CharSequence text) {
        params.putCharSequence("positiveText", text);
        return this;
    }

    /**
     * The activity must not be null, because its fragment manager is read before any check.
     */
    public void showFrom(EasyActivity activity) {
        showIn(activity, activity.getSupportFragmentManager());
    }

    public void showIn(EasyActivity activity, FragmentManager fragmentManager) {
        // Nothing is shown, and no arguments are set, when ActivityChecks.isInvalid reports the
        // activity as unusable.
        if (!ActivityChecks.isInvalid(activity)) {
            // The previous dialog must be closed before the tag is replaced, or the old tag would
            // be lost and that dialog could no longer be found.
            dismissShowingIn(activity, fragmentManager);
            // Tags are the current time in milliseconds, so two shows in the same millisecond
            // would share a tag.
            dialogTag = System.currentTimeMillis() + "";
            // 处理资源id
            for (String key : new ArrayList<>(this.params.keySet())) {
                // Keys are walked over a copy, because new keys are added during the loop; for
                // example an "itemsId" key is stored again as a string array under "items".
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    int value = this.params.getInt(key, 0);
                    this.params.putCharSequenceArray(key.substring(0, key.length() - 2), activity.getResources().getStringArray(value));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    // Dropping the last two characters maps "titleId" to "title" and
                    // "positiveTextId" to "positiveText", and the resolved string replaces any
                    // value already under that key.
                    int value = this.params.getInt(key, 0);
                    this.params.putCharSequence(key.substring(0, key.length() - 2), activity.getString(value));
                }
            }
            // onCreateDialog and onCancel read everything from these arguments, so this must run
            // before the fragment is added.
            this.setArguments(this.params);
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this, dialogTag);
                // The commit runs synchronously and tolerates a saved state, so the fragment and
                // its dialog are created before showIn returns.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                // A failed transaction is only logged; the caller gets no exception.
                EasyLog.error(e, e.getMessage());
            }
        }
    }

    public EasyTypeDialogFragment setTitleResId(int id) {
        params.putInt("titleId", id);
        return this;
    }

    public EasyTypeDialogFragment setTitle(CharSequence title) {
        params.putCharSequence("title", title);
        return this;
    }

    public EasyTypeDialogFragment setType(String type) {
        params.putString("type", type);
        return this;
    }

    /**
     * Defaults to false, which picks the horizontal button layout.
     */
    public EasyTypeDialogFragment setVertical(boolean vertical) {
        params.putBoolean("vertical", vertical);
        return this;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is told with BUTTON_NEUTRAL only while the "cancelable" argument is true
        // (absent counts as true).
        if (this.cancelListener != null && getArguments().getBoolean("cancelable", true)) {
            this.cancelListener.onButtonClick(this, Dialog.BUTTON_NEUTRAL);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_layout, null);
        // An explicit setCenter value takes priority over the config default.
        boolean center = getArguments().getBoolean("center", TextUtils.equals(AppConfig.getValue(getContext(), "easy_dialog_gravity_center"), "1"));
        // 按钮区
        FrameLayout buttonLayout = (FrameLayout) ViewBinder.findView(contentView, R.id.easy_dialog_button_layout);
        boolean vertical = getArguments().getBoolean("vertical", false);
        if (vertical) {
            // Buttons are inflated into the frame with the frame as their parent.
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewBinder.setGravity(contentView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            // Horizontal buttons are centered when center is true and right-aligned otherwise.
            ViewBinder.setGravity(contentView, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }
        CharSequence title = getArguments().getCharSequence("title", "");
        // An empty or missing title leaves the title view as the layout defines it.
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(contentView, R.id.easy_dialog_title, title);
            ViewBinder.setGravity(contentView, R.id.easy_dialog_title, center ? Gravity.CENTER : Gravity.LEFT);
        }
        CharSequence content = getArguments().getCharSequence("content", "");
        if (!TextUtils.isEmpty(content)) {
            ViewBinder.setText(contentView, R.id.easy_dialog_content, content);
        }
        String img = getArguments().getString("img", "");
        // The image is loaded only for an http or https URL; any other value, including empty,
        // hides the image view.
        if (!TextUtils.isEmpty(img) && URLUtil.isNetworkUrl(img)) {
            ViewBinder.setVisibility(contentView, R.id.easy_dialog_img, View.VISIBLE);
            ImageLoader.with(getContext()).load(img).into((ImageView) ViewBinder.findView(contentView, R.id.easy_dialog_img));
        } else {
            ViewBinder.setVisibility(contentView, R.id.easy_dialog_img, View.GONE);
        }
        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");
        // Each button is made visible and wired only when its text is non-empty.
        if (!TextUtils.isEmpty(positiveText)) {
            ViewBinder.setVisible(contentView, R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(contentView, R.id.easy_dialog_button_positive, positiveText);
            ViewBinder.setOnClickListener(contentView, R.id.easy_dialog_button_positive, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A positive listener takes precedence; without one, the click starts an
                    // EasyTypeAction only when both "type" and "action" are non-empty.
                    if (positiveListener != null) {
                        positiveListener.onButtonClick(EasyTypeDialogFragment.this, Dialog.BUTTON_POSITIVE);
                    } else if (!TextUtils.isEmpty(getArguments().getString("type", "")) && !TextUtils.isEmpty(getArguments().getString("action", ""))) {
                        EasyTypeAction.startActionWithArgs(getActivity(), getArguments().getString("title", ""), getArguments().getString("type", ""), getArguments().getString("action", ""), getArguments().getString("args", ""));
                    }
                    // The dialog is dismissed after every positive click, whichever branch ran.
                    dismissAllowingStateLoss();
                }
            });
        }
        CharSequence negativeText = getArguments().getCharSequence("negativeText", "");
        if (!TextUtils.isEmpty(negativeText)) {
            ViewBinder.setVisible(contentView, R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(contentView, R.id.easy_dialog_button_negative, negativeText);
            ViewBinder.setOnClickListener(contentView, R.id.easy_dialog_button_negative, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onButtonClick(EasyTypeDialogFragment.this, Dialog.BUTTON_NEGATIVE);
                    }
                    // The negative button always dismisses, with or without a listener.
                    dismissAllowingStateLoss();
                }
            });
        }
        // A registered cancel listener makes the dialog cancelable even when the "cancelable"
        // argument is false.
        this.setCancelable(this.cancelListener != null || getArguments().getBoolean("cancelable", true));
        Dialog dialog = new AlertDialog.Builder(getContext()).setView(contentView).create();
        // Touches outside the window never cancel it; when cancelable, only the back key does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 按钮点击监听
     */
    public interface ButtonClickListener {
        /**
         * 按钮单击事件
         *
         * @param dialogFragment 触发对象
         * @param which          动作对应的事件类型 {@link Dialog#BUTTON_NEUTRAL} {@link Dialog#BUTTON_NEGATIVE} {@link Dialog#BUTTON_POSITIVE}
         */
        void onButtonClick(EasyTypeDialogFragment dialogFragment, int which);
    }
}
