/*
 * Tests the permission flow. EasyPermission starts EasyPermissionActivity from the caller, and
 * that screen's onRequestPermissionsResult answers the caller's callback with the request code,
 * after which the screen finishes. Robolectric only records the started intent, so the test builds
 * the permission screen from it. It then calls onRequestPermissionsResult directly to play the
 * user's choice. Each callback is logged as a string in answers, so a test checks both which
 * callback ran and its arguments.
 */
package cn.drabevex.easyandroid.easypermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.EasyActivity;

/** A permission request answers its caller's callback with what the user granted or denied. */
@RunWith(RobolectricTestRunner.class)
public class EasyPermissionTest {

    /**
     * One entry per callback: the outcome, the request code and the first permission.
     */
    private final List<String> answers = new ArrayList<>();

    /** Asks for the permission as the app's screens do; returns the permission screen it opens. */
    private EasyPermissionActivity ask(String permission) {
        // A fresh caller for each request, so the started intent read below belongs to this
        // request.
        EasyActivity caller = Robolectric.buildActivity(EasyActivity.class).setup().get();
        EasyPermission.with(caller).permissions(permission).start(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, @NonNull String[] permissions) {
                answers.add("granted " + requestCode + " " + permissions[0]);
            }

            @Override
            public void onPermissionDenied(int requestCode, @NonNull String[] permissions) {
                answers.add("denied " + requestCode + " " + permissions[0]);
            }
        });
        // Builds the permission screen from the intent that the caller started.
        return Robolectric.buildActivity(EasyPermissionActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aGrantedRequestReportsGranted() {
        EasyPermissionActivity screen = ask(Manifest.permission.CAMERA);
        // Opening the screen has already requested exactly the one permission.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // The application-level grant is set to match the result array. The last test shows that a
        // granted result alone doesn't make the answer granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(EasyPermission.REQUEST_CODE_PERMISSION, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // REQUEST_CODE_PERMISSION comes back to the callback as 10031.
        assertEquals(List.of("granted 10031 android.permission.CAMERA"), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeniedRequestReportsDenied() {
        EasyPermissionActivity screen = ask(Manifest.permission.CAMERA);
        // With no grant on the application and a denied result, the denied callback fires and the
        // screen still finishes.
        screen.onRequestPermissionsResult(EasyPermission.REQUEST_CODE_PERMISSION, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied 10031 android.permission.CAMERA"), answers);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPermissionTheManifestLacksIsDeniedEvenIfGranted() {
        // READ_CONTACTS is asked for even though the manifest lacks it. Even with both the grant
        // and a granted result, the answer is denied.
        EasyPermissionActivity screen = ask(Manifest.permission.READ_CONTACTS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.onRequestPermissionsResult(EasyPermission.REQUEST_CODE_PERMISSION, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied 10031 android.permission.READ_CONTACTS"), answers);
    }
}
