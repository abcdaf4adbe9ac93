/*
 * Switches the torch of the first camera that reports a flash unit on and off through
 * CameraManager. A non-null manager field is read as lights on, and lightsOff clears it after
 * switching the torch off. onDestroy calls lightsOff, so the torch is released when the owner is
 * destroyed.
 */
package cn.drabevex.earthquake.util;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import cn.drabevex.earthquake.R;
import cn.drabevex.easyandroid.util.ToastUtils;

public class FlashlightUtils {

	/**
	 * Set in lightsOn before any camera is checked, so it stays non-null even when no camera has a
	 * flash; it is cleared only at the end of lightsOff.
	 */
	private CameraManager manager = null;

	public boolean isLightsOff() {
		return manager == null;
	}

	public void lightsOn(Context context) {
		if (hasFlashlight(context)) {
			try {
				manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				for (final String cameraId : manager.getCameraIdList()) {
					CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
					Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
					if (flashAvailable != null && flashAvailable) {
						manager.setTorchMode(cameraId, true);
						return;
					}
				}
				// Reached only when no camera reports an available flash.
				ToastUtils.show(context, R.string.tool_flashlight_error2);
			} catch (CameraAccessException e) {
			}
		} else {
			ToastUtils.show(context, R.string.tool_flashlight_error1);
		}
	}

	public void lightsOff() {
		try {
			if (manager == null) {
				return;
			}
			for (final String cameraId : manager.getCameraIdList()) {
				CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
				Boolean flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
				if (flashAvailable != null && flashAvailable) {
					// Only the first camera with a flash is switched off, the same camera that
					// lightsOn turned on.
					manager.setTorchMode(cameraId, false);
					break;
				}
			}
			manager = null;
		} catch (Exception e) {
		}
	}

	public boolean hasFlashlight(Context context) {
		return context.getPackageManager().hasSystemFeature("android.hardware.camera.flash");
	}

	public void onDestroy() {
		lightsOff();
	}
}
