/*
 * Shows a long toast built from a string or string resource. A single static Toast is kept, so
 * each new message cancels the one still on screen. Calls off the main thread, with no context, or
 * with empty text do nothing.
 */
package cn.drabevex.easyandroid.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.util.system.ActivityUtils;

public class ToastUtils {

    public static void show(Fragment fragment, int msgId) {
        EasyToast.with(fragment).text(msgId).show();
    }
    
    public static void show(Fragment fragment, CharSequence msg) {
        EasyToast.with(fragment).text(msg).show();
    }
    
    public static void show(Context context, int msgId) {
        EasyToast.with(context).text(msgId).show();
    }
    
    public static void show(Context context, CharSequence msg) {
        EasyToast.with(context).text(msg).show();
    }
    
    public static class EasyToast {
        private Context context;
        private CharSequence text;
        
        /**
         * Shared across all instances; it holds the most recent toast so show() can cancel it.
         */
        private static Toast mToast;
        
        public static EasyToast with(Context context) {
            // The application context is preferred, so the destroyed-activity check in show()
            // applies only when it is null or a Fragment context is used.
            return new EasyToast(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        
        public static EasyToast with(Fragment fragment) {
            // getContext() is null for a detached fragment, and show() then returns without a
            // toast.
            return new EasyToast(fragment.getContext());
        }
        
        private EasyToast(Context context) {
            this.context = context;
        }
        
        public EasyToast text(final CharSequence text) {
            this.text = text;
            return this;
        }
        
        public EasyToast text(@StringRes int res) {
            // A resource id of 0 or below leaves text unset, so show() displays nothing.
            if (context != null && res > 0) {
                this.text(context.getString(res));
            }
            return this;
        }
        
        public void show() {
            // Calls from other threads are dropped silently rather than posted to the main thread.
            if (context == null || TextUtils.isEmpty(text) || Looper.myLooper() != Looper.getMainLooper()) {
                return;
            }
            if ((context instanceof Activity) && ActivityUtils.isDestroyed((Activity) context)) {
                return;
            }
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            mToast.setText(text);
            mToast.show();
        }
        
    }
}
