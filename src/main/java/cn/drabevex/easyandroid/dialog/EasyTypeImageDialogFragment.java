/*
 * Shows a borderless image dialog on a dimmed translucent style, with an optional ad marker and a
 * close control. The chained setters store options in the bundle, onCreateDialog reads them from
 * getArguments(), and the listeners stay in fields. Tapping the image starts EasyTypeAction when
 * type and action are set, then calls positiveListener, then dismisses. The close control and Back
 * both call cancelListener with BUTTON_NEUTRAL, but only while "cancelable" is true.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

public class EasyTypeImageDialogFragment extends AppCompatBaseDialogFragment {

    @NonNull
    public static EasyTypeImageDialogFragment newInstance() {
        return new EasyTypeImageDialogFragment();
    }

    public interface OnClickListener {
        void onClick(EasyTypeImageDialogFragment dialog, int which);
    }

    protected OnClickListener cancelListener;
    protected OnClickListener positiveListener;

    /**
     * Stored as the string "1" or "0"; onCreateDialog shows the ad marker only for "1", so never
     * calling this hides it.
     */
    @NonNull
    public EasyTypeImageDialogFragment ad(boolean ad) {
        bundle.putString("ad", ad ? "1" : "0");
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment img(String img) {
        bundle.putString("img", img);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment title(String title) {
        bundle.putString("title", title);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment type(String type) {
        bundle.putString("type", type);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment action(String action) {
        bundle.putString("action", action);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment args(String args) {
        bundle.putString("args", args);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment appid(String appid) {
        bundle.putString("appid", appid);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment ghid(String ghid) {
        bundle.putString("ghid", ghid);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * As in EasyTypeDialogFragment, this forces "cancelable" to true, and a later
     * cancelable(false) keeps the dialog cancelable but silences the listener.
     */
    @NonNull
    public EasyTypeImageDialogFragment cancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        bundle.putBoolean("cancelable", true);
        return this;
    }

    @NonNull
    public EasyTypeImageDialogFragment positiveListener(OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_image_layout, null);
        // Unlike EasyTypeDialogFragment, the image value is passed to the loader without a URL
        // check; when it is unset the empty string is loaded and the placeholder shows. Corners
        // are rounded by 6dp.
        GlideUtils.with(this).load(BundleUtils.getExtra(getArguments(), "img", "")).placeholder(R.drawable.image_default_transparent).roundedCorners(DimenUtils.dp2px(getContext(), 6)).into((ImageView) ViewFindUtils.findView(view, R.id.easy_dialog_img));
        ViewFindUtils.setVisible(view, R.id.easy_dialog_ad, TextUtils.equals(BundleUtils.getExtra(getArguments(), "ad", ""), "1"));
        ViewFindUtils.setOnClickListener(view, R.id.easy_dialog_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close control dismisses rather than cancels, so onCancel never runs for it;
                // this repeats the same listener condition by hand.
                if (cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
                    cancelListener.onClick(EasyTypeImageDialogFragment.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismissAllowingStateLoss();
            }
        });
        ViewFindUtils.setOnClickListener(view, R.id.easy_dialog_img, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both paths can run for one tap: the action starts first, then positiveListener
                // is told, so a listener does not replace the action here.
                if (!TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "type", "")) && !TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "action", ""))) {
                    String title = BundleUtils.getExtra(getArguments(), "title", "");
                    String type = BundleUtils.getExtra(getArguments(), "type", "");
                    String action = BundleUtils.getExtra(getArguments(), "action", "");
                    String args = BundleUtils.getExtra(getArguments(), "args", "");
                    String appid = BundleUtils.getExtra(getArguments(), "appid", "");
                    String ghid = BundleUtils.getExtra(getArguments(), "ghid", "");
                    EasyTypeAction.startAction(getActivity(), title, type, action, args, appid, ghid);
                }
                if (positiveListener != null) {
                    positiveListener.onClick(EasyTypeImageDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismissAllowingStateLoss();
            }
        });
        // The close control works even when this is false, because it calls dismiss directly.
        setCancelable(cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true));

        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent_BackgroundDimEnabled);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            cancelListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
