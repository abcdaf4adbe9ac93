/*
 * Runs an Android runtime-permission request for an EasyActivity or EasyFragment host. A fluent
 * PermissionRequest collects the request code, the permissions and optional dialog texts, then
 * stores the caller's callback and listener in static fields. It may show a rationale dialog
 * first, then launches EasyPermissionActivity for result. That activity reports back through the
 * static helpers, which pass each outcome to whichever callback and listener were stored last.
 * Because this pair is static, a later start call replaces the receivers of any request still in
 * progress. The class also offers permission checks and shortcuts to the app's system settings
 * pages.
 */
package cn.drabevex.easyandroid.easypermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

public class EasyPermission {

    /**
     * Default request code, used by start when requestCode was left at 0 or set negative.
     */
    public static final int REQUEST_CODE_PERMISSION = 10031;

    /**
     * Shared by every request: set only by start(callback, listener), and null before the first
     * start, in which case the dispatch helpers below do nothing.
     */
    protected static PermissionCallback callback;
    protected static PermissionListener listener;

    public static PermissionRequest with(EasyActivity activityIn) {
        return new PermissionRequest(activityIn);
    }

    public static PermissionRequest with(EasyFragment activityIn) {
        return new PermissionRequest(activityIn);
    }

    /**
     * True only when checkSelfPermission returns PERMISSION_GRANTED (0) for all permissions; an
     * empty permission list also yields true.
     */
    public static boolean hasPermissions(@NonNull Context contextIn, @NonNull String... permissionsIn) {
        return checkSelfPermission(contextIn, permissionsIn) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stops at the first failing permission: -1 when the framework check denies it, -2 when the
     * framework grants it but the androidx PermissionChecker (which also weighs app-op state) does
     * not. A null context or an empty list skips the loop and reports granted.
     */
    public static int checkSelfPermission(@NonNull Context contextIn, @NonNull String... permissionsIn) {
        if (contextIn != null) {
            for (String permission : permissionsIn) {
                if (ActivityCompat.checkSelfPermission(contextIn, permission) != PackageManager.PERMISSION_GRANTED) {
                    LogUtils.d("checkSelfPermission -1 " + permission);
                    return -1;
                }
                if (PermissionChecker.checkSelfPermission(contextIn, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    LogUtils.d("checkSelfPermission -2 " + permission);
                    return -2;
                }
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The system's answer arrives later in the activity's onRequestPermissionsResult with the same
     * request code.
     */
    public static void requestPermissions(EasyActivity activityIn, int requestCodeIn, @NonNull String... permissionsIn) {
        ActivityCompat.requestPermissions(activityIn, permissionsIn, requestCodeIn);
    }

    /**
     * True as soon as any one permission calls for a rationale; an empty list gives false.
     */
    public static boolean shouldShowRationale(EasyActivity activityIn, @NonNull String... permissionsIn) {
        for (String permission : permissionsIn) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityIn, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system app-details page for this package; the return lands in the activity's
     * onActivityResult with requestCodeIn.
     */
    public static void startAppSettings(EasyActivity activityIn, int requestCodeIn) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activityIn.getPackageName(), null);
        intent.setData(uri);
        activityIn.startActivityForResult(intent, requestCodeIn);
    }

    /**
     * Tries up to three targets in order. On API 26 and up it first uses the official
     * notification-settings action with EXTRA_APP_PACKAGE. Next it tries the same action string
     * with "app_package" and "app_uid" extras. If no activity resolves either intent, it falls
     * back to the app-details page.
     */
    public static void startAppNotificationSettings(EasyActivity activityIn, int requestCodeIn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, activityIn.getPackageName());
            if (ActivityUtils.hasIntentActivity(activityIn, intent)) {
                activityIn.startActivityForResult(intent, requestCodeIn);
                return;
            }
        }
        // This step also runs on API 26 and up when no activity handles the first intent.
        Intent intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("app_package", activityIn.getPackageName());
        intent.putExtra("app_uid", activityIn.getApplicationInfo().uid);
        if (ActivityUtils.hasIntentActivity(activityIn, intent)) {
            activityIn.startActivityForResult(intent, requestCodeIn);
            return;
        }
        startAppSettings(activityIn, requestCodeIn);
    }

    /**
     * Passes the result on to the callback stored by the latest start call, or does nothing if
     * none is stored.
     */
    public static void onRequestPermissionsGranted(Context contextIn, int requestCodeIn, @NonNull String[] permissionsIn) {
        if (callback != null) {
            callback.onPermissionGranted(requestCodeIn, permissionsIn);
        }
    }

    public static void onRequestPermissionsDenied(Context contextIn, int requestCodeIn, @NonNull String[] permissionsIn) {
        if (callback != null) {
            callback.onPermissionDenied(requestCodeIn, permissionsIn);
        }
    }

    /**
     * Passes the result to the stored listener; with start(callback), the default listener turns a
     * rationale into a plain denial.
     */
    public static void showRationale(Context contextIn, int requestCodeIn, @NonNull String... permissionsIn) {
        if (listener != null) {
            listener.onShowRationale(requestCodeIn, permissionsIn);
        }
    }

    public static void showNeverAsk(Context contextIn, int requestCodeIn, @NonNull String... permissionsIn) {
        if (listener != null) {
            listener.onShowNeverAsk(requestCodeIn, permissionsIn);
        }
    }

    /**
     * Nothing happens until one of the public start methods is called. The fields are read at that
     * point and again later inside the dialog click handlers.
     */
    public static class PermissionRequest {
        private EasyActivity activity;
        /**
         * Keeps the real host so that startActivityForResult is called on the fragment when the
         * request was built from one, and the result reaches that fragment.
         */
        private Object activityOrFragment;
        private String askAlertContent;
        private boolean askAlertShowOnce;
        private String neverAskAlertContent;
        private int requestCode;
        private String[] permissions;

        public PermissionRequest(EasyActivity activityOrFragmentIn) {
            this.activityOrFragment = activityOrFragmentIn;
            this.activity = activityOrFragmentIn;
        }

        public PermissionRequest(EasyFragment activityOrFragmentIn) {
            this.activityOrFragment = activityOrFragmentIn;
            // activity is taken from getEasyActivty when the request is built. Resource-id setters
            // and both dialogs use it.
            this.activity = activityOrFragmentIn.getEasyActivty();
        }

        public PermissionRequest askAlertContent(int resIdIn) {
            // The text is resolved at once, so this setter needs activity to be non-null when it
            // is called.
            this.askAlertContent = activity.getString(resIdIn);
            return this;
        }

        public PermissionRequest askAlertContent(String askAlertContentIn) {
            this.askAlertContent = askAlertContentIn;
            return this;
        }

        public PermissionRequest askAlertShowOnce(boolean askAlertShowOnceIn) {
            this.askAlertShowOnce = askAlertShowOnceIn;
            return this;
        }

        public PermissionRequest neverAskAlertContent(int resIdIn) {
            this.neverAskAlertContent = activity.getString(resIdIn);
            return this;
        }

        public PermissionRequest neverAskAlertContent(String neverAskAlertContentIn) {
            this.neverAskAlertContent = neverAskAlertContentIn;
            return this;
        }

        /**
         * A value of 0 or below makes the launch use REQUEST_CODE_PERMISSION. The Cancel button of
         * the rationale dialog still reports the field as set, so a request left at 0 reports 0
         * there.
         */
        public PermissionRequest requestCode(int requestCodeIn) {
            this.requestCode = requestCodeIn;
            return this;
        }

        public PermissionRequest permissions(String... permissionsIn) {
            this.permissions = permissionsIn;
            return this;
        }

        /**
         * Logs and returns without asking anything if no callback was stored. With a rationale
         * text, it first shows a non-cancelable dialog: OK launches the permission activity and
         * Cancel reports a denial without asking the system. Without a text it launches straight
         * away.
         */
        private void start() {
            if (callback == null) {
                LogUtils.e("permission callback is null");
                return;
            }
            if (!TextUtils.isEmpty(askAlertContent)) {
                EasyAlertDialogFragment.newInstance()
                        .title(R.string.easypermission_rationale_dialog_title)
                        .content(askAlertContent)
                        .showOnce(askAlertShowOnce)
                        .cancelable(false)
                        .positiveButton(R.string.easypermission_rationale_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                // For example, requestCode 0 becomes 10031, while 5 stays 5; the
                                // same value goes into the extra and the launch, so
                                // EasyPermissionActivity's reqcode check matches.
                                int realRequestCode = requestCode > 0 ? requestCode : REQUEST_CODE_PERMISSION;
                                // The instanceof test picks the launching host; if
                                // activityOrFragment is neither type, nothing is launched and no
                                // callback fires.
                                if (activityOrFragment instanceof EasyActivity) {
                                    EasyActivity activity = ((EasyActivity) activityOrFragment);
                                    Intent i = new Intent(activity, EasyPermissionActivity.class);
                                    i.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, realRequestCode);
                                    i.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                                    activity.startActivityForResult(i, realRequestCode);
                                } else if (activityOrFragment instanceof EasyFragment) {
                                    EasyFragment fragment = ((EasyFragment) activityOrFragment);
                                    Intent i = new Intent(fragment.getContext(), EasyPermissionActivity.class);
                                    i.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, realRequestCode);
                                    i.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                                    fragment.startActivityForResult(i, realRequestCode);
                                }
                            }
                        })
                        .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                // The user refused the rationale, so the request ends here as a
                                // denial and the system is never asked.
                                onRequestPermissionsDenied(activity, requestCode, permissions);
                            }
                        })
                        .show(activity);
            } else {
                // Same launch as the dialog's OK branch, used when no rationale text was set.
                int realRequestCode = requestCode > 0 ? requestCode : REQUEST_CODE_PERMISSION;
                if (activityOrFragment instanceof EasyActivity) {
                    EasyActivity activity = ((EasyActivity) activityOrFragment);
                    Intent i = new Intent(activity, EasyPermissionActivity.class);
                    i.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, realRequestCode);
                    i.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                    activity.startActivityForResult(i, realRequestCode);
                } else if (activityOrFragment instanceof EasyFragment) {
                    EasyFragment fragment = ((EasyFragment) activityOrFragment);
                    Intent i = new Intent(fragment.getContext(), EasyPermissionActivity.class);
                    i.putExtra(EasyPermissionActivity.EX_REQUEST_CODE, realRequestCode);
                    i.putExtra(EasyPermissionActivity.EX_PERMISSIONS, permissions);
                    fragment.startActivityForResult(i, realRequestCode);
                }
            }
        }

        /**
         * Installs a default listener. A rationale outcome simply becomes a denial. A never-ask
         * outcome shows a settings dialog when neverAskAlertContent is set, and otherwise also
         * becomes a denial.
         */
        public void start(final PermissionCallback callbackIn) {
            start(callbackIn, new PermissionListener() {
                @Override
                public void onShowRationale(int requestCode, @NonNull String[] permissions) {
                    onRequestPermissionsDenied(activity, requestCode, permissions);
                }

                @Override
                public void onShowNeverAsk(final int requestCode, @NonNull final String[] permissions) {
                    if (!TextUtils.isEmpty(neverAskAlertContent)) {
                        EasyAlertDialogFragment.newInstance()
                                .title(R.string.easypermission_settings_dialog_title)
                                .content(neverAskAlertContent)
                                .cancelable(false)
                                .positiveButton(R.string.easypermission_settings_dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                        // The settings page is opened with the same request code.
                                        // The user's return goes to the host activity's
                                        // onActivityResult, and no callback is fired from here.
                                        startAppSettings(activity, requestCode);
                                    }
                                })
                                .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                        // Declining to open settings ends the request as a denial.
                                        onRequestPermissionsDenied(activity, requestCode, permissions);
                                    }
                                })
                                .show(activity);
                    } else {
                        onRequestPermissionsDenied(activity, requestCode, permissions);
                    }
                }
            });
        }

        /**
         * Overwrites the static pair before launching, so a request still awaiting its result will
         * report to this new callback and listener.
         */
        public void start(final PermissionCallback callbackIn, PermissionListener listenerIn) {
            callback = callbackIn;
            listener = listenerIn;
            start();
        }
    }

    /**
     * Final outcome of a request. Denial is also reported when the rationale dialog is cancelled
     * or no further handling applies.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, @NonNull String[] permissions);

        void onPermissionDenied(int requestCode, @NonNull String[] permissions);
    }

    /**
     * Called after the user refuses. onShowRationale is used when the system says the app may
     * explain and ask again, and onShowNeverAsk otherwise.
     */
    public interface PermissionListener {
        void onShowRationale(int requestCode, @NonNull String[] permissions);

        void onShowNeverAsk(int requestCode, @NonNull String[] permissions);
    }
}
