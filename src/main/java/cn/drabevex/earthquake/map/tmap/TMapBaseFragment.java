/*
 * Base fragment that hosts a map view and forwards fragment lifecycle calls to it. It also listens
 * for device GPS fixes and converts each fix from WGS84 to GCJ-02 before storing it and passing it
 * on. The privacy flag must be set before onViewCreated builds the MapView. onInitData then
 * configures the map through onMapReady and, 100ms later, runs startLocation. That method checks
 * in turn for policy agreement, location permission and GPS being enabled, and reports the first
 * unmet step through onLocationError. Subclasses get coordinates through the onLocation2Get and
 * onLocation2Changed hooks and can add a control panel with addMapController.
 */
package cn.drabevex.earthquake.map.tmap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationTransformUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.ToastUtils;
import cn.drabevex.easyandroid.util.system.LocationUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.Arrays;

public class TMapBaseFragment extends EasyFragment implements LocationListener {
	/**
	 * Request code passed to EasyPermission for the fine location request in
	 * startLocationPermission.
	 */
	public static final int PERM_ACCESS_FINE_LOCATION = 1234;

	protected MapView mMapView;
	protected TencentMap mMap;
	/**
	 * Set by the first valid fix, and never reset within this class.
	 */
	protected boolean location2Got;
	/**
	 * With an interval of 0, only the first valid fix is processed and later fixes are dropped.
	 */
	protected long location2ChangeInterval;
	protected long location2ChangeLastTimeMillis;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tells the map SDK whether the user agreed to the policy, using the preference value 1 as
		// agreement; this runs before the MapView is constructed.
		TencentMapInitializer.setAgreePrivacy(PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1);
		mMapView = new MapView(getContext());
	}

	public void onMapReady(final TencentMap tencentMap) {
		mMap = tencentMap;
		if (mMap.getUiSettings() != null) {
			mMap.getUiSettings().setLogoPosition(0);
			mMap.getUiSettings().setMyLocationButtonEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
		}
		// Every map starts centred on this fixed coordinate until a subclass moves the camera.
		mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.917840, 116.397029)));

		// Resumes the map only while the fragment reports itself visible to the user.
		if (mMapView != null && mMap != null && getUserVisibleHint()) {
			mMapView.onResume();
		}
	}

	@Override
	public void onInitData() {
		super.onInitData();
		if (mMapView != null && mMapView.getMap() != null) {
			onMapReady(mMapView.getMap());

			// startLocation is delayed by 100ms on a Handler bound to the calling thread's looper,
			// after the map has been configured.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startLocation();
				}
			}, 100);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null && mMap != null && getUserVisibleHint()) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null && mMap != null){
			mMapView.onPause();
			// The map's own my-location layer is switched off while paused; device fixes come
			// through this class's listener instead.
			mMap.setMyLocationEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		if (activity != null) {
			LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				// Unregisters this fragment as the location listener so no fixes arrive after
				// destruction.
				locationManager.removeUpdates(this);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mMapView != null) {
			mMapView.onStop();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (mMapView != null) {
			mMapView.onStart();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// A fix passes if none has been taken yet, or if the interval is set and has elapsed. With
		// an interval of 60000, a fix 30s after the last one is ignored and one 61s after is
		// processed.
		if (!location2Got || (location2ChangeInterval>0 && System.currentTimeMillis() - location2ChangeLastTimeMillis > location2ChangeInterval)) {
			Location2 location2 = new Location2(location);
			if (LocationUtils2.checkLatLng(location2.getLatitude(), location2.getLongitude())) {
				// The GCJ-02 result is stored through LocationUtils2 and handed to the hooks, so
				// the stored user coordinates are the converted values, not raw GPS.
				double[] gps = LocationTransformUtils.WGS84ToGCJ02(location2.getLatitude(), location2.getLongitude());
				location2.setLatitude(gps[0]);
				location2.setLongitude(gps[1]);

				LocationUtils2.setUserLat(activity, gps[0]);
				LocationUtils2.setUserLng(activity, gps[1]);
				if (!location2Got) {
					location2Got = true;
					// On the first fix, onLocation2Get runs once, before onLocation2Changed
					// receives the same location.
					onLocation2Get(location2);
				}
				// The timestamp is updated only for valid fixes, so an invalid one does not
				// restart the interval.
				location2ChangeLastTimeMillis = System.currentTimeMillis();
				onLocation2Changed(location2);
			}
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * Empty hook for subclasses, called once with the first converted fix.
	 */
	public void onLocation2Get(Location2 location) {

	}

	/**
	 * Empty hook for subclasses, called for each accepted converted fix, including the first.
	 */
	public void onLocation2Changed(Location2 location) {

	}

	/**
	 * The default only logs the message and ignores positiveButton; subclasses can override this
	 * to show the action to the user.
	 */
	public void onLocationError(final String message, final View.OnClickListener positiveButton) {
		LogUtils.e(message);
	}

	public void addMapController(final ViewGroup rootView, final View.OnClickListener myLocationListener, final View.OnClickListener markerListener, final View.OnClickListener historyListener) {
		// Inflating with a root attaches the layout to rootView and returns rootView, so the
		// lookups below search the whole root.
		View controller = LayoutInflater.from(rootView.getContext()).inflate(R.layout.map_controller_layout, rootView);
		ViewFindUtils.setOnClickListener(controller, R.id.map_controller_mylocation, myLocationListener);
		ViewFindUtils.setOnClickListener(controller, R.id.map_controller_marker, markerListener);
		ViewFindUtils.setOnClickListener(controller, R.id.map_controller_history, historyListener);

		// A button whose listener is null is hidden. The history button also depends on the
		// preload preference below.
		ViewFindUtils.setVisible(controller, R.id.map_controller_mylocation, myLocationListener != null);
		ViewFindUtils.setVisible(controller, R.id.map_controller_marker, markerListener != null);

		// A missing "preload_success" value defaults to "1", so the history button is hidden only
		// when the value is exactly "0".
		boolean backupFileReady = !TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0");
		ViewFindUtils.setVisible(controller, R.id.map_controller_history, historyListener != null && backupFileReady);
	}

	/**
	 * The branches are tried in order, and only the first unmet requirement is reported. The
	 * permission branch applies only when a GPS provider exists, so on a device without one none
	 * of the branches runs and nothing happens.
	 */
	public void startLocation() {
		if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
			onLocationError(activity.getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity,
							new EasyAlertDialogFragment.OnClickListener() {
								@Override
								public void onClick(EasyAlertDialogFragment easyAlertDialogFragment, int which) {
									// Agreeing to the policy goes straight to the permission
									// request, which calls startLocation again once permission is
									// granted.
									startLocationPermission();
								}
							}, new EasyAlertDialogFragment.OnClickListener() {
								@Override
								public void onClick(EasyAlertDialogFragment easyAlertDialogFragment, int which) {

								}
							});
				}
			});
		} else if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.hasGPSLocationProvider(activity)) {
			onLocationError(activity.getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EasyAlertDialogFragment.newInstance()
							.title(cn.drabevex.android.R.string.dialog_notice)
							.content(R.string.location_error_dialog_message2)
							.positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
								@Override
								public void onClick(EasyAlertDialogFragment easyAlertDialogFragment, int which) {
									startLocationPermission();
								}
							})
							.negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
							.show(activity);
				}
			});
		} else if (LocationUtils.hasGPSLocationProvider(activity) && !LocationUtils.isGPSLocationEnable(activity)) {
			onLocationError(activity.getString(R.string.location_error_dialog_message1), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocationUtils.openLocationSetting(activity);
				}
			});
		} else if (LocationUtils.hasGPSLocationProvider(activity)) {
			if (mMap != null) {
				mMap.setMyLocationEnabled(false);
			}
			// Registers this fragment as the listener, so fixes arrive in onLocationChanged.
			LocationUtils.getGPSLocation(activity, 0, 0, this);
		}
	}

	public void startLocationPermission() {
		EasyPermission.with(this).requestCode(PERM_ACCESS_FINE_LOCATION)
				.permissions(Manifest.permission.ACCESS_FINE_LOCATION)
				.neverAskAlertContent(R.string.location_error_dialog_message2)
				.start(new EasyPermission.PermissionCallback() {
					@Override
					public void onPermissionGranted(int requestCode, String[] perms) {
						LogUtils.e("onPermissionGranted "+ Arrays.toString(perms));
						startLocation();
					}

					@Override
					public void onPermissionDenied(int requestCode, String[] perms) {
						// Each denial shows a notice whose OK button requests the permission
						// again, so the cycle repeats until the user grants it or cancels.
						LogUtils.e("onPermissionDenied "+ Arrays.toString(perms));
						EasyAlertDialogFragment.newInstance()
								.title(cn.drabevex.android.R.string.dialog_notice)
								.content(R.string.location_error_dialog_message2)
								.positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
									@Override
									public void onClick(EasyAlertDialogFragment easyAlertDialogFragment, int which) {
										startLocationPermission();
									}
								})
								.negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
								.show(activity);
					}
				});
	}

	public void showTipsNoNetwork() {
		ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
	}

	/**
	 * Shows the policy button only while the policy has not been agreed to.
	 */
	public void showPolicyTips(final boolean restartCurrentActivity) {
		if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
			ViewFindUtils.setVisible(view, R.id.map_controller_policy_button, true);
			ViewFindUtils.setOnClickListener(view, R.id.map_controller_policy_button, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity,
							new EasyAlertDialogFragment.OnClickListener() {
								@Override
								public void onClick(EasyAlertDialogFragment easyAlertDialogFragment, int which) {
									// After agreement, a restart request either stores the
									// "restart_app" flag or relaunches the app's launch intent
									// with FLAG_ACTIVITY_CLEAR_TASK. The current activity is
									// finished in both cases.
									if (restartCurrentActivity) {
										PreferencesUtils.set(activity, "restart_app", "1");
									} else {
										activity.startActivity(PackageManagerUtils.getLaunchIntentForPackage(activity, activity.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
									}
									activity.finish();
								}
							}, new EasyAlertDialogFragment.OnClickListener() {
								@Override
								public void onClick(EasyAlertDialogFragment easyAlertDialogFragment, int which) {

								}
							});
				}
			});
		}
	}
}
