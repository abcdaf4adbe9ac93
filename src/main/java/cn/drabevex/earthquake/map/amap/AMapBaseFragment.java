/*
 * Hosts an AMap MapView, forwards the fragment lifecycle to it, and turns device GPS fixes into
 * GCJ02 coordinates for subclass hooks. The view is built in onViewCreated. onInitData then passes
 * the map to onMapReady and starts location 100 ms later. startLocation runs a chain of checks
 * (policy agreement, fine-location permission, GPS enabled); it either reports an error with a
 * retry action or registers this fragment as a LocationListener. onLocationChanged filters fixes
 * using location2Got and an optional interval, stores the converted coordinates, and calls the
 * hooks. Helpers add a map controller overlay and a policy button that restarts the app once the
 * user agrees.
 */
package cn.drabevex.earthquake.map.amap;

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

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;

import java.util.Arrays;

public class AMapBaseFragment extends EasyFragment implements LocationListener {

    /**
     * Request code given to EasyPermission in startLocationPermission and handed back in its
     * callbacks.
     */
    public static final int PERM_ACCESS_FINE_LOCATION = 1234;
    /**
     * Wall-clock time in ms of the last accepted fix, compared with location2ChangeInterval in
     * onLocationChanged.
     */
    protected long location2ChangeLastTimeMillis;
    /**
     * Minimum gap in ms between accepted fixes after the first; at zero or below, only the first
     * valid fix is ever accepted.
     */
    protected long location2ChangeInterval;
    /**
     * Set on the first accepted fix and never cleared in this class, so onLocation2Get runs at
     * most once per instance.
     */
    protected boolean location2Got;
    protected MapView mMapView;
    protected AMap mMap;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Privacy state must reach MapsInitializer before the MapView is constructed; agreement is
        // reported as true only when the stored policy value equals 1.
        MapsInitializer.updatePrivacyShow(activity, true, true);
        MapsInitializer.updatePrivacyAgree(activity, PolicyAgreementUtils.getPolicyAgreementAllow(activity) == 1);
        mMapView = new MapView(getContext());
        // Nothing in this class adds the view to a layout; forwarding onCreate here pairs with the
        // later onResume, onPause, onSaveInstanceState and onDestroy forwards.
        mMapView.onCreate(savedInstanceState);
    }

    /**
     * Receives the view's map from onInitData and keeps it in mMap, which the lifecycle forwards
     * and startLocation check before use.
     */
    public void onMapReady(AMap googleMap) {
        mMap = googleMap;
        if (mMap.getUiSettings() != null) {
            mMap.getUiSettings().setLogoPosition(0);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
        }
        // Default camera target, shown until a subclass moves the camera.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(39.91784, 116.397029)));// 默认定位
        // The map is resumed only while the fragment is visible to the user; onResume applies the
        // same check.
        if (mMapView != null && mMap != null && getUserVisibleHint()) {
            mMapView.onResume();
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        // If the map is not available, neither onMapReady nor the location start runs.
        if (mMapView != null && mMapView.getMap() != null) {
            onMapReady(mMapView.getMap());
            // The start is posted to the current thread's looper 100 ms later, so it runs after
            // this call and the map setup have returned.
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
        if (mMapView != null && mMap != null) {
            mMapView.onPause();
            // This turns off only the map's own location layer; GPS updates sent to this listener
            // keep arriving until onDestroy removes them.
            mMap.setMyLocationEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity != null) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Unregisters this fragment as a listener, so fixes requested in startLocation
                // stop once the fragment is destroyed.
                locationManager.removeUpdates(this);
            }
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix passes if none has been accepted yet, or if an interval is set and has elapsed;
        // e.g. interval 5000, last 1000, now 7000 gives 6000 > 5000, so it passes.
        if (!location2Got || location2ChangeInterval > 0 && System.currentTimeMillis() - location2ChangeLastTimeMillis > location2ChangeInterval) {
            Location2 location2 = new Location2(location);
            // An invalid fix is dropped without updating the timestamp, so the next fix is tested
            // against the old time.
            if (LocationUtils2.checkLatLng(location2.getLatitude(), location2.getLongitude())) {
                double[] latlng = LocationTransformUtils.WGS84ToGCJ02(location2.getLatitude(), location2.getLongitude());
                location2.setLatitude(latlng[0]);
                location2.setLongitude(latlng[1]);
                // The stored user position is the converted GCJ02 value, not the raw GPS reading.
                LocationUtils2.setUserLat(activity, latlng[0]);
                LocationUtils2.setUserLng(activity, latlng[1]);
                // On the first valid fix, onLocation2Get runs before onLocation2Changed; later
                // fixes call only onLocation2Changed.
                if (!location2Got) {
                    location2Got = true;
                    onLocation2Get(location2);
                }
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
     * Only logs the message and ignores clickListener; a subclass that overrides it can attach the
     * retry action that each startLocation branch supplies.
     */
    public void onLocationError(String errorInfo, final View.OnClickListener clickListener) {
        LogUtils.e(errorInfo);
    }

    public void onLocation2Get(Location2 location2) {

    }

    public void onLocation2Changed(Location2 location2) {

    }

    public void addMapController(ViewGroup parent, View.OnClickListener myLocationClickListener, View.OnClickListener myMarkerClickListener, View.OnClickListener mapHistoryClickListener) {
        // With a non-null root, inflate attaches the layout to parent and returns parent, so the
        // lookups below search the whole parent.
        View mapControllerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_controller_layout, parent);
        ViewFindUtils.setOnClickListener(mapControllerView, R.id.map_controller_mylocation, myLocationClickListener);
        ViewFindUtils.setOnClickListener(mapControllerView, R.id.map_controller_marker, myMarkerClickListener);
        ViewFindUtils.setOnClickListener(mapControllerView, R.id.map_controller_history, mapHistoryClickListener);
        // Each button is shown only when its listener is non-null; the history button also needs
        // the stored preload_success value to differ from "0", and it defaults to "1".
        ViewFindUtils.setVisible(mapControllerView, R.id.map_controller_mylocation, myLocationClickListener != null);
        ViewFindUtils.setVisible(mapControllerView, R.id.map_controller_marker, myMarkerClickListener != null);
        ViewFindUtils.setVisible(mapControllerView, R.id.map_controller_history, mapHistoryClickListener != null && !TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0"));
    }

    public void startLocation() {
        // The checks run in order, and only the first failing one reports an error; the agreement
        // dialog's accept action goes to the permission request.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {// 检测用户协议是否同意
            onLocationError(activity.getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            startLocationPermission();
                        }
                    }, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                        }
                    });
                }
            });
        } else if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.hasGPSLocationProvider(activity)) {// 检测定位权限是否允许
            // Reached when the policy is agreed but fine-location permission is missing on a
            // device that has a GPS provider; the dialog's OK starts the permission request.
            onLocationError(activity.getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EasyAlertDialogFragment.newInstance()
                            .title(cn.drabevex.android.R.string.dialog_notice)
                            .content(R.string.location_error_dialog_message2)
                            .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int which) {
                                    startLocationPermission();
                                }
                            }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                            .show(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(activity) && !LocationUtils.isGPSLocationEnable(activity)) {
            // Reached when GPS exists but is switched off; the retry action opens the system
            // location settings instead of asking again.
            onLocationError(activity.getString(R.string.location_error_dialog_message1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationUtils.openLocationSetting(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(activity)) {
            // Reached only when every check passes. On a device without a GPS provider, no branch
            // runs and no error is reported.
            if (mMap != null) {
                mMap.setMyLocationEnabled(false);
            }
            // A minimum time of 0 and distance of 0.0 ask for every update; onLocationChanged does
            // the throttling.
            LocationUtils.getGPSLocation(activity, 0L, 0.0F, this);
        }
    }

    public void startLocationPermission() {
        // Granting goes back to startLocation, which runs all checks again. Denial shows a dialog
        // whose OK asks again, so the loop ends only on cancel or a grant.
        EasyPermission.with(this)
                .requestCode(PERM_ACCESS_FINE_LOCATION)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .neverAskAlertContent(R.string.location_error_dialog_message2)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] perms) {
                        LogUtils.e("onPermissionGranted " + Arrays.toString(perms));
                        startLocation();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] perms) {
                        LogUtils.e("onPermissionDenied " + Arrays.toString(perms));
                        EasyAlertDialogFragment.newInstance()
                                .title(cn.drabevex.android.R.string.dialog_notice)
                                .content(R.string.location_error_dialog_message2)
                                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                        startLocationPermission();
                                    }
                                }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                                .show(activity);
                    }
                });
    }

    public void showTipsNoNetwork() {
        ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
    }

    public void showPolicyTips(final boolean isMainActivity) {
        // The policy button is shown and wired only while the agreement is not accepted; otherwise
        // its state is left as is.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            ViewFindUtils.setVisible(view, R.id.map_controller_policy_button, true);
            ViewFindUtils.setOnClickListener(view, R.id.map_controller_policy_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            // From the main activity, the app stores a restart_app flag and
                            // finishes. Elsewhere, it relaunches its launch intent with CLEAR_TASK
                            // before finishing, so it restarts with agreement in effect.
                            if (isMainActivity) {
                                PreferencesUtils.set(activity, "restart_app", "1");
                            } else {
                                Intent intent = PackageManagerUtils.getLaunchIntentForPackage(activity, activity.getPackageName());
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                            }
                            activity.finish();
                        }
                    }, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {

                        }
                    });
                }
            });
        }
    }

}
