/*
 * Shows a loading indicator dialog with one line of text and an optional cancel listener. Setters
 * fill the params Bundle; showIn closes the dialog under the current static tag, gives the
 * fragment a new timestamp tag, turns keys ending in "Id" into text, installs params as the
 * arguments and adds the fragment synchronously. onCreateDialog reads the text from the arguments,
 * and onCancel reports BUTTON_NEUTRAL to the listener.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.h.EasyLog;
import com.dalviria.easyandroid.h.r.ActivityChecks;

/**
 * 加载中提示框
 */
public class LoadingDialogFragment extends AppCompatDialogFragment {
    /**
     * Replaced with a timestamp by showIn, so dismissShowing only reaches the latest shown loading
     * dialog.
     */
    public static String tag = "LoadingDialogFragment";

    /**
     * 关闭正在显示的提示框
     */
    public static void dismissShowing(EasyActivity activity) {
        if (activity != null) {
            dismissShowingIn(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * 关闭正在显示的提示框
     */
    public static void dismissShowingIn(EasyActivity activity, FragmentManager fragmentManager) {
        if (activity != null) {
            Fragment dialog = fragmentManager.findFragmentByTag(tag);
            if (dialog != null && dialog instanceof LoadingDialogFragment) {
                LoadingDialogFragment headerDialogFragment = (LoadingDialogFragment) dialog;
                if (headerDialogFragment.getDialog() != null && headerDialogFragment.getDialog().isShowing()) {
                    headerDialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    /**
     * 取消监听
     */
    protected CancelListener cancelListener;

    /**
     * 参数
     */
    protected Bundle params = new Bundle();

    /**
     * 取消监听
     *
     * @param cancelListener
     * @return 本对象
     */
    public LoadingDialogFragment setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        // A listener also forces "cancelable" to true; a later setCancelableArg(false) overwrites
        // that flag.
        params.putBoolean("cancelable", true);
        return this;
    }

    /**
     * 是否可取消
     *
     * @param cancelable
     * @return 本对象
     */
    public LoadingDialogFragment setCancelableArg(boolean cancelable) {
        params.putBoolean("cancelable", cancelable);
        return this;
    }

    public void showFrom(EasyActivity activity) {
        showIn(activity, activity.getSupportFragmentManager());
    }

    public void showIn(EasyActivity activity, FragmentManager fragmentManager) {
        if (!ActivityChecks.isInvalid(activity)) {
            dismissShowingIn(activity, fragmentManager);
            // The earlier dialog must be dismissed before this, since its old tag is lost here.
            tag = System.currentTimeMillis() + "";
            // 处理资源id
            for (String key : this.params.keySet().toArray(new String[0])) {
                // Resolution walks a copy of the keys; "textId" becomes "text".
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    int value = this.params.getInt(key, 0);
                    this.params.putCharSequenceArray(key.substring(0, key.length() - 2), activity.getResources().getStringArray(value));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    int value = this.params.getInt(key, 0);
                    this.params.putCharSequence(key.substring(0, key.length() - 2), activity.getString(value));
                }
            }
            this.setArguments(this.params);
            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                EasyLog.error(e, e.getMessage());
            }
        }
    }

    /**
     * Resolved in showIn to the "text" value, replacing any text from setText regardless of call
     * order.
     */
    public LoadingDialogFragment setTextResId(int id) {
        params.putInt("textId", id);
        return this;
    }

    public LoadingDialogFragment setText(CharSequence text) {
        params.putCharSequence("text", text);
        return this;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is called only while the "cancelable" argument is true or absent.
        if (this.cancelListener != null && getArguments().getBoolean("cancelable", true)) {
            this.cancelListener.onCancelled(this, Dialog.BUTTON_NEUTRAL);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog_layout, null);
        // Falls back to the R.string.loading text when no "text" argument exists.
        ViewBinder.setText(contentView, R.id.loading_dialog_text, getArguments().getCharSequence("text", getString(R.string.loading)));
        // A registered listener keeps the dialog cancelable even if "cancelable" was set false,
        // though onCancel then skips the listener.
        this.setCancelable(this.cancelListener != null || getArguments().getBoolean("cancelable", true));
        // Built as a bare AppCompatDialog with a translucent style, so only the inflated layout is
        // visible.
        Dialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 取消监听
     */
    public interface CancelListener {
        /**
         * 取消事件
         *
         * @param dialogFragment 触发对象
         * @param which          事件类型 {@link Dialog#BUTTON_NEUTRAL}
         */
        void onCancelled(LoadingDialogFragment dialogFragment, int which);
    }
}
