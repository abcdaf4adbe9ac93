/*
 * Turns the permissions named in the launching intent into one request and reports the outcome to
 * PermissionHelper under the intent's request code, finishing with a fade in every reported case.
 * A single REQUEST_INSTALL_PACKAGES entry on API 26+ goes through the system unknown-sources
 * settings screen and is checked again in onActivityResult. Any other set goes through the runtime
 * request and onRequestPermissionsResult. onFirstResume and both result callbacks read the
 * requestCode and permissions fields that onCreate fills from the intent.
 */
package com.dalviria.easyandroid.easypermission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.utils.IntentUtils;
import com.dalviria.easyandroid.utils.ToastUtils;
import com.dalviria.easyandroid.utils.app.InstallPermissionChecker;
import com.dalviria.easyandroid.utils.app.AppInfoUtils;

public class EasyPermissionActivity extends EasyActivity {

    public static final String EXTRA_REQUEST_CODE = "EX_REQUEST_CODE";
    public static final String EXTRA_PERMISSIONS = "EX_PERMISSIONS";
    protected int requestCode;
    protected String[] permissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing request code becomes 0. Results are dispatched under this value, so callers
        // that share it cannot tell their results apart.
        this.requestCode = IntentUtils.getIntExtra(getIntent(), EXTRA_REQUEST_CODE, 0);
        this.permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // A null or empty array cannot be requested, so the caller gets RESULT_CANCELED with no
        // PermissionHelper dispatch.
        if (permissions == null || permissions.length < 1) {
            ToastUtils.show(this, "permissions is null");
            setResult(Activity.RESULT_CANCELED);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        }
    }

    // Results dispatched to PermissionHelper: 0 means granted, -1 means denied
    @Override
    public void onFirstResume() {
        // Only a one-element array holding exactly the install permission takes this path. Mixing
        // it with other permissions sends it through the runtime request instead.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (InstallPermissionChecker.canRequestPackageInstalls(this)) {
                    PermissionHelper.dispatchResult(requestCode, permissions, 0);
                    finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    // Opens the settings page scoped to this package. The user's choice is read
                    // back in onActivityResult under the same requestCode.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, requestCode);
                }
            } else {
                // Below API 26 the install check is not made, and the permission is reported as
                // granted (0).
                PermissionHelper.dispatchResult(requestCode, permissions, 0);
                finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        } else {
            if (PermissionHelper.hasPermissions(EasyPermissionActivity.this, permissions)) {
                PermissionHelper.dispatchResult(requestCode, permissions, 0);
                finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            } else {
                // The answer arrives in onRequestPermissionsResult. The activity stays open until
                // then.
                PermissionHelper.requestPermissions(this, requestCode, permissions);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The requestCode and permissions used here are the callback's parameters, which shadow
        // the fields. A failed AppInfoUtils check reports -1 and skips the three-way split below.
        if (!AppInfoUtils.checkPermissions(this, permissions)) {
            PermissionHelper.dispatchResult(requestCode, permissions, -1);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            return;
        }

        // Checked in order granted, rationale, neither. A rationale result is reported as an
        // ordinary denial, and a denial without one is reported as permanent.
        if (PermissionHelper.hasPermissions(EasyPermissionActivity.this, permissions)) {
            PermissionHelper.dispatchResult(requestCode, permissions, 0);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        } else if (PermissionHelper.shouldShowRationale(this, permissions)) {
            PermissionHelper.dispatchDenied(requestCode, permissions);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        } else {
            PermissionHelper.dispatchPermanentlyDenied(requestCode, permissions);
            finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and the activity stays open.
        if (requestCode != this.requestCode) return;
        // Same branching as onFirstResume. The difference is that a still-missing install
        // permission now reports -1 instead of opening settings again, so the user gets one trip
        // to the settings screen.
        if (permissions.length == 1 && TextUtils.equals(permissions[0], Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= 26) {
                if (InstallPermissionChecker.canRequestPackageInstalls(this)) {
                    PermissionHelper.dispatchResult(requestCode, permissions, 0);
                    finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                } else {
                    PermissionHelper.dispatchResult(requestCode, permissions, -1);
                    finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
                }
            } else {
                PermissionHelper.dispatchResult(requestCode, permissions, 0);
                finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        } else {
            // Any other permission set is re-checked after the returned activity. A full grant
            // reports 0, and anything less reports -1, with no rationale distinction.
            if (PermissionHelper.hasPermissions(EasyPermissionActivity.this, permissions)) {
                PermissionHelper.dispatchResult(requestCode, permissions, 0);
                finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            } else {
                PermissionHelper.dispatchResult(requestCode, permissions, -1);
                finishWithAnimation(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        }
    }
}
