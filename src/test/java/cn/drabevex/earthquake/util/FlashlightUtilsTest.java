/*
 * Checks FlashlightUtils against Robolectric's camera shadows. Without the flash feature it shows
 * the first error toast and stays off. With the feature and two cameras, it lights the one whose
 * characteristics report a flash, and onDestroy turns that torch off again. One instance is reused
 * through all three steps, so its on/off state carries from each step to the next.
 */
package cn.drabevex.earthquake.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import cn.drabevex.earthquake.R;

/** The flashlight switches the torch of the first camera with a flash, and says when there is none. */
@RunWith(RobolectricTestRunner.class)
public class FlashlightUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = context.getSystemService(CameraManager.class);

    /**
     * Registers a camera with the shadow CameraManager, its FLASH_INFO_AVAILABLE set to the given
     * value. Cameras must be added before lightsOn looks them up.
     */
    private void addCamera(String id, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameras).addCamera(id, characteristics);
    }

    @Test
    public void switchesTheTorchOfTheCameraWithAFlash() {
        FlashlightUtils flashlight = new FlashlightUtils();
        // There is no flash feature and no camera yet, so this attempt fails with error1.
        flashlight.lightsOn(context);
        assertEquals(context.getString(R.string.tool_flashlight_error1), ShadowToast.getTextOfLatestToast());
        assertTrue(flashlight.isLightsOff());

        // Both the feature and the cameras are in place before the second attempt.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Camera 0 has no flash and camera 1 has one. The torch must land on 1, which proves the
        // lookup is by flash and not by first id.
        addCamera("0", false);
        addCamera("1", true);
        flashlight.lightsOn(context);
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        assertFalse(flashlight.isLightsOff());

        // onDestroy both switches the torch off and resets the state to off.
        flashlight.onDestroy();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        assertTrue(flashlight.isLightsOff());
    }
}
