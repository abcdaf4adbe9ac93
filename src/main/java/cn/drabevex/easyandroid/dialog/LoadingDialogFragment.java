/*
 * Shows a loading message on a translucent dialog, defaulting to the R.string.loading text. It can
 * be cancelled by Back unless cancelable(false) is set with no cancel listener, and cancelling
 * calls cancelListener with BUTTON_NEUTRAL while "cancelable" is true.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;

public class LoadingDialogFragment extends AppCompatBaseDialogFragment {
    @NonNull
    public static LoadingDialogFragment newInstance() {
        return new LoadingDialogFragment();
    }

    public interface OnClickListener {
        void onClick(LoadingDialogFragment dialog, int whichButton);
    }

    protected OnClickListener cancelListener;

    @NonNull
    public LoadingDialogFragment text(CharSequence text) {
        bundle.putCharSequence("text", text);
        return this;
    }

    /**
     * Stores "textId", but onCreateDialog reads only the "text" key.
     */
    @NonNull
    public LoadingDialogFragment text(@StringRes int id) {
        bundle.putInt("textId", id);
        return this;
    }

    @NonNull
    public LoadingDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * Forcing "cancelable" to true lets Back reach the listener; a later cancelable(false) keeps
     * Back working but stops the callback in onCancel.
     */
    @NonNull
    public LoadingDialogFragment cancelListener(@NonNull OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        bundle.putBoolean("cancelable", true);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog_layout, null);
        // Without a "text" argument, the default loading string is shown.
        ViewFindUtils.setTextFt(view, R.id.loading_dialog_text, BundleUtils.getExtra(getArguments(), "text", getString(R.string.loading)));
        setCancelable(cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true));

        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_Dialog_Translucent);
        dialog.setContentView(view);
        // Outside touches never cancel, so a loading dialog is closed only by Back or by code.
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
