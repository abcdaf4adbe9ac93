/*
 * Shows an image-only dialog with a close control, where tapping the image can start an
 * EasyTypeAction. Chained setters fill the params Bundle, and showIn closes the dialog under the
 * current static tag, gives the fragment a new timestamp tag, resolves keys ending in "Id" into
 * text, installs params as the arguments and adds the fragment synchronously. onCreateDialog
 * builds the views from those arguments, and the close control and onCancel both report
 * BUTTON_NEUTRAL to the cancel listener under the same "cancelable" rule.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.EasyTypeAction;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.h.EasyLog;
import com.dalviria.easyandroid.h.p.ImageLoader;
import com.dalviria.easyandroid.h.r.ActivityChecks;

/**
 * 可见的动作图片弹窗
 */
public class EasyTypeImageDialogFragment extends AppCompatDialogFragment {
    /**
     * Replaced with a timestamp by each showIn, so dismissShowing can only find the most recently
     * shown dialog.
     */
    public static String tag = "EasyTypeImageDialogFragment";

    /**
     * 关闭正在显示的弹窗
     */
    public static void dismissShowing(EasyActivity activity) {
        if (activity != null) {
            dismissShowingIn(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * 关闭正在显示的弹窗
     */
    public static void dismissShowingIn(EasyActivity activity, FragmentManager fragmentManager) {
        if (activity != null) {
            // Lookup uses the current static tag; the dialog is dismissed only while it is
            // showing.
            Fragment dialog = fragmentManager.findFragmentByTag(tag);
            if (dialog != null && dialog instanceof EasyTypeImageDialogFragment) {
                EasyTypeImageDialogFragment headerDialogFragment = (EasyTypeImageDialogFragment) dialog;
                if (headerDialogFragment.getDialog() != null && headerDialogFragment.getDialog().isShowing()) {
                    headerDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static EasyTypeImageDialogFragment newInstance() {
        return new EasyTypeImageDialogFragment();
    }

    /**
     * 取消监听
     */
    protected ImageButtonClickListener cancelListener;
    /**
     * 参数
     */
    protected Bundle params = new Bundle();

    public EasyTypeImageDialogFragment setAction(String action) {
        params.putString("action", action);
        return this;
    }

    public EasyTypeImageDialogFragment setArgs(String args) {
        params.putString("args", args);
        return this;
    }

    /**
     * 取消监听
     *
     * @param cancelListener
     * @return 本对象
     */
    public EasyTypeImageDialogFragment setCancelListener(ImageButtonClickListener cancelListener) {
        this.cancelListener = cancelListener;
        // Setting a listener also sets "cancelable" to true in the arguments.
        params.putBoolean("cancelable", true);
        return this;
    }

    /**
     * 是否可取消
     *
     * @param cancelable
     * @return 本对象
     */
    public EasyTypeImageDialogFragment setCancelableArg(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyTypeImageDialogFragment setImage(String image) {
        params.putString("img", image);
        return this;
    }

    public void showFrom(EasyActivity activity) {
        showIn(activity, activity.getSupportFragmentManager());
    }

    public void showIn(EasyActivity activity, FragmentManager fragmentManager) {
        if (!ActivityChecks.isInvalid(activity)) {
            dismissShowingIn(activity, fragmentManager);
            // The old dialog is closed first, because after this line its tag can no longer be
            // looked up.
            tag = System.currentTimeMillis() + "";
            // 处理资源id
            for (String key : this.params.keySet().toArray(new String[0])) {
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    int value = this.params.getInt(key, 0);
                    this.params.putCharSequenceArray(key.substring(0, key.length() - 2), activity.getResources().getStringArray(value));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    int value = this.params.getInt(key, 0);
                    // Cutting two characters maps a key such as "imgId" to "img", replacing any
                    // value already stored there.
                    this.params.putCharSequence(key.substring(0, key.length() - 2), activity.getString(value));
                }
            }
            this.setArguments(this.params);
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this, tag);
                // Runs synchronously; any failure is logged and not rethrown.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                EasyLog.error(e, e.getMessage());
            }
        }
    }

    public EasyTypeImageDialogFragment setType(String type) {
        params.putString("type", type);
        return this;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // BUTTON_NEUTRAL is reported only while the "cancelable" argument is true or absent.
        if (this.cancelListener != null && getArguments().getBoolean("cancelable", true)) {
            this.cancelListener.onButtonClick(this, Dialog.BUTTON_NEUTRAL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_image_layout, null);
        // The "img" value is passed to the loader as given, with no URL check as in the text
        // dialog.
        ImageLoader.with(getContext()).load(getArguments().getString("img", "")).into((ImageView) ViewBinder.findView(contentView, R.id.easy_dialog_img));
        ViewBinder.setOnClickListener(contentView, R.id.easy_dialog_del, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The close control applies the same rule as onCancel, then always dismisses.
                if (cancelListener != null && getArguments().getBoolean("cancelable", true)) {
                    cancelListener.onButtonClick(EasyTypeImageDialogFragment.this, Dialog.BUTTON_NEUTRAL);
                }
                dismissAllowingStateLoss();
            }
        });
        ViewBinder.setOnClickListener(contentView, R.id.easy_dialog_img, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image starts the action only when "type" and "action" are both
                // non-empty, and it does not dismiss the dialog.
                if (!TextUtils.isEmpty(getArguments().getString("type", "")) && !TextUtils.isEmpty(getArguments().getString("action", ""))) {
                    EasyTypeAction.startActionWithArgs(getActivity(), getArguments().getString("title", ""), getArguments().getString("type", ""), getArguments().getString("action", ""), getArguments().getString("args", ""));
                }
            }
        });
        // Cancelable when a cancel listener exists or the "cancelable" argument is true (true when
        // absent).
        this.setCancelable(this.cancelListener != null || getArguments().getBoolean("cancelable", true));
        // Uses a plain AppCompatDialog with a translucent, dimmed style rather than an alert
        // dialog frame.
        Dialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        dialog.setContentView(contentView);
        // Outside touches never cancel; the back key does when cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 按钮点击监听
     */
    public interface ImageButtonClickListener {
        /**
         * 按钮单击事件
         *
         * @param dialogFragment 触发对象
         * @param which          动作对应的事件类型 {@link Dialog#BUTTON_NEUTRAL}
         */
        void onButtonClick(EasyTypeImageDialogFragment dialogFragment, int which);
    }
}
