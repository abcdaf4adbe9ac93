/*
 * Short-lived activity that carries out one request launched by PermissionRequest. It reads the
 * request code and permissions from its intent extras. It then asks the system, or, for
 * REQUEST_INSTALL_PACKAGES alone, opens the unknown-sources settings page. It sorts the outcome,
 * reports it through EasyPermission's static dispatch methods and finishes with a fade animation.
 * Outcomes reach the caller only through those static callbacks; setResult is used only for an
 * empty permission list.
 */
package cn.drabevex.easyandroid.easypermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.AppUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

public class EasyPermissionActivity extends EasyActivity {
    public static final String EX_REQUEST_CODE = "EX_REQUEST_CODE";
    public static final String EX_PERMISSIONS = "EX_PERMISSIONS";

    protected int requestCode;
    protected String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to request code 0 and an empty array.
        requestCode = BundleUtils.getExtra(getIntent(), EX_REQUEST_CODE, 0);
        permissions = BundleUtils.getExtra(getIntent(), EX_PERMISSIONS, new String[0]);

        // An empty permission list cannot be requested: the activity shows a toast, marks the
        // result as cancelled and finishes.
        if (permissions == null || permissions.length < 1) {
            ToastUtils.show(activity, "permissions is null");
            setResult(Activity.RESULT_CANCELED);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    public void onInitData() {
        // REQUEST_INSTALL_PACKAGES is not granted through the runtime dialog. On API 26 and up, if
        // installs are not yet allowed, the user is sent to the unknown-sources page and the
        // answer is handled in onActivityResult. Below API 26, or when installs are already
        // allowed, the request counts as granted right away.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {// 安装应用，需要跳转设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.canRequestPackageInstalls(activity)) {
                startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName())), requestCode);
            } else {
                EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        } else {
            // Permissions that are all granted already skip the system dialog and are reported as
            // granted at once.
            if (!EasyPermission.hasPermissions(activity, permissions)) {
                EasyPermission.requestPermissions(activity, requestCode, permissions);
            } else {
                EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
                finish(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When PackageManagerUtils.hasConfigPermissions fails, the request is reported as denied
        // without any rationale or never-ask handling.
        if (!PackageManagerUtils.hasConfigPermissions(activity, permissions)) {
            EasyPermission.onRequestPermissionsDenied(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }
        // The order matters. Granted is checked first. A denied permission that still warrants a
        // rationale can be asked again. A denial with no rationale is treated as "don't ask again"
        // and goes to showNeverAsk.
        if (EasyPermission.hasPermissions(activity, permissions)) {
            EasyPermission.onRequestPermissionsGranted(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        } else if (EasyPermission.shouldShowRationale(activity, permissions)) {
            EasyPermission.showRationale(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        } else {
            EasyPermission.showNeverAsk(activity, requestCode, permissions);
            finish(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    @Override
    protected void onActivityResult(int reqcode, int resultCode, Intent data) {
        super.onActivityResult(reqcode, resultCode, data);
        // Only the result with the code this activity launched with is handled; other results are
        // ignored.
        if (reqcode == requestCode) {
            // Re-checks after the user returns from the unknown-sources page, since that page
            // gives no grant result of its own.
            if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {// 安装应用，需要跳转设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !AppUtils.canRequestPackageInstalls(activity)) {
                    EasyPermission.onRequestPermissionsDenied(activity, reqcode, permissions);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    EasyPermission.onRequestPermissionsGranted(activity, reqcode, permissions);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            } else {
                // Outside the install case, the outcome is decided by checking the permissions
                // again.
                if (!EasyPermission.hasPermissions(activity, permissions)) {
                    EasyPermission.onRequestPermissionsDenied(activity, reqcode, permissions);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    EasyPermission.onRequestPermissionsGranted(activity, reqcode, permissions);
                    finish(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            }
        }
    }
}
