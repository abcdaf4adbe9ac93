/*
 * Shows a full-screen dialog, white by default, whose root layout is handed to a SplashAdListener
 * so the caller can place a splash ad in it, and dismisses itself after a fixed number of seconds.
 * A background timer emits a running seconds count about once a second. The main thread dismisses
 * the dialog when the count reaches showSeconds or when the timer errors, and onDismiss disposes
 * the timer. setSplashAdListener and setBackgroundColor take effect only if called before the
 * dialog is created.
 */
package cn.drabevex.adplus;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AdPlusSplashDialogFragment extends AppCompatBaseDialogFragment {
    protected int backgroundColor;
    protected SplashAdListener listener;
    /**
     * Seconds counted so far, incremented on an io thread by the timer and not reset anywhere in
     * this class.
     */
    protected int curSeconds = 0;
    /**
     * Read on each tick, so a subclass can change it before the count reaches it; with the default
     * 4 the dialog closes after about four seconds.
     */
    protected int showSeconds = 4;
    protected Disposable timingStartDisposable;

    public static AdPlusSplashDialogFragment newInstance() {
        return new AdPlusSplashDialogFragment();
    }

    public AdPlusSplashDialogFragment setBackgroundColor(@ColorInt final int color) {
        this.backgroundColor = color;
        return this;
    }

    public AdPlusSplashDialogFragment setSplashAdListener(@NonNull final SplashAdListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AdPlusUtils.debugLog(getContext(), "oncaretedialog");
        RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.blank_activity, null);
        // A color of 0 counts as unset and falls back to white.
        dialogView.setBackgroundColor(this.backgroundColor != 0 ? this.backgroundColor : Color.parseColor("#ffffff"));
        // Back presses can cancel the dialog, while touches outside it cannot.
        setCancelable(true);
        AppCompatDialog dialog = new AppCompatDialog(getContext(), R.style.EasyAndroid_NoActionBar_Translucent);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            // This flag is needed for the window to draw the status and navigation bar colors set
            // below.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
            window.setNavigationBarColor(Color.BLACK);
            // Lets content lay out under the status bar while keeping stable insets.
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        // The listener receives the dialog view as the ad container; if none was set, the dialog
        // shows only the plain background until the timer closes it.
        if (listener != null) {
            listener.setSplashAd(this, dialogView);
        }
        // Each subscription sleeps one second on an io thread, bumps the count and emits it;
        // repeat() resubscribes until disposed, giving one emission per second.
        timingStartDisposable = Observable.defer(new Supplier<ObservableSource<Integer>>() {
            @Override
            public ObservableSource<Integer> get() throws Throwable {
                Thread.sleep(1000L);
                curSeconds = curSeconds + 1;
                return Observable.just(curSeconds);
            }
        }).subscribeOn(Schedulers.io()).repeat().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer curSeconds) throws Throwable {
                // This parameter shadows the field and holds the emitted count.
                if (curSeconds >= showSeconds) {
                    dismissAllowingStateLoss();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the repeating timer so it no longer runs once the dialog is gone.
        if (timingStartDisposable != null && !timingStartDisposable.isDisposed()) {
            timingStartDisposable.dispose();
        }
    }

    /**
     * Implemented by the caller to fill adContainer; it is called once per onCreateDialog, on the
     * thread that creates the dialog.
     */
    public interface SplashAdListener {
        void setSplashAd(final AdPlusSplashDialogFragment dialog, final ViewGroup adContainer);
    }
}
