/*
 * Hosts an LK map view and feeds it the user's GPS position, as a base fragment for map screens.
 * On view creation it sets up the map SDK for HTTPS and GCJ02 coordinates and, below API 34,
 * creates a MapView and forwards lifecycle calls to it. onInitData takes the map through
 * onMapReady and then calls startLocation. That method checks policy consent, permission and GPS
 * state in turn, and each failing check reports through onLocationError. Fixes that arrive in
 * onLocationChanged are throttled, converted from WGS84 to GCJ02, handed to LocationUtils2 and
 * passed to subclass hooks.
 */
package cn.drabevex.earthquake.map.lkmap;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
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

import com.lk.mapsdk.base.mapapi.initializer.InitializerOptions;
import com.lk.mapsdk.base.mapapi.initializer.SDKInitializer;
import com.lk.mapsdk.base.mapapi.model.CoordType;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.mapapi.map.MapView;

import java.util.Arrays;

public class LKMapBaseFragment extends EasyFragment implements LocationListener {
    /**
     * Request code given to EasyPermission for the fine location request in
     * startLocationPermission.
     */
    public static final int PERM_ACCESS_FINE_LOCATION = 1234;
    protected MapView mMapView;
    protected LKMap mMap;
    /**
     * Minimum gap in milliseconds between handled fixes after the first one; the default of zero
     * or any negative value means only the first valid fix is ever handled.
     */
    protected long location2ChangeInterval;
    /**
     * Wall-clock time of the last handled fix, compared against location2ChangeInterval.
     */
    protected long location2ChangeLastTimeMillis;
    /**
     * Becomes true with the first valid fix, so onLocation2Get runs once per fragment instance.
     */
    protected boolean location2Got;
    public LKMapBaseFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The GCJ02 coordinate type matches the conversion done in onLocationChanged, so positions
        // and map share one system.
        InitializerOptions options = new InitializerOptions();
        options.setHttpsEnable(true);
        options.setCoordType(CoordType.GCJ02);
        SDKInitializer.initialization(activity.getApplicationContext(), options);
        // On API 34 and above mMapView stays null, so onInitData, onResume and onDestroy skip
        // their map work and onInitData never calls startLocation.
        if (Build.VERSION.SDK_INT < 34) {
            mMapView = new MapView(getContext());
            mMapView.onCreate(savedInstanceState);
        }
    }

    /**
     * Keeps the map for onResume, which only resumes the view once mMap is set, and resumes it now
     * if the fragment is visible to the user.
     */
    public void onMapReady(LKMap lkMap) {
        this.mMap = lkMap;
        if (mMapView != null && lkMap != null) {
            if (getUserVisibleHint()) {
                mMapView.onResume();
            }
        }
    }

    @Override
    public void onInitData() {
        super.onInitData();
        if (mMapView != null && mMapView.getMap() != null) {
            onMapReady(mMapView.getMap());
            // The Handler is bound to the calling thread's looper, and startLocation runs there
            // 100 ms after the map is ready rather than inline.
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
        if (mMapView != null && mMap != null) {
            if (getUserVisibleHint()) {
                mMapView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters this listener so no fix reaches the fragment after it is destroyed.
        if (activity != null) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Handle the first fix, then further fixes only once the configured interval has passed
        if (!location2Got || location2ChangeInterval > 0 && System.currentTimeMillis() - location2ChangeLastTimeMillis > location2ChangeInterval) {
            // Worked example with an interval of 60000: after a fix handled at time t, a fix at
            // t+30000 fails the check above and one at t+61000 is handled; with an interval of 0
            // nothing after the first valid fix gets through.
            Location2 location2 = new Location2(location);
            // A fix that fails checkLatLng is dropped without touching location2Got or the
            // timestamp, so the next fix is tried as if this one never came.
            if (LocationUtils2.checkLatLng(location2.getLatitude(), location2.getLongitude())) {
                // The result holds latitude at index 0 and longitude at index 1; the converted
                // pair replaces the raw one in location2 and goes to LocationUtils2 along with the
                // activity.
                double[] latlng = LocationTransformUtils.WGS84ToGCJ02(location2.getLatitude(), location2.getLongitude());
                location2.setLatitude(latlng[0]);
                location2.setLongitude(latlng[1]);
                LocationUtils2.setUserLat(activity, latlng[0]);
                LocationUtils2.setUserLng(activity, latlng[1]);
                // For the first fix onLocation2Get runs before onLocation2Changed; every later
                // handled fix only calls onLocation2Changed.
                if (!location2Got) {
                    location2Got = true;
                    onLocation2Get(location2);
                }
                location2ChangeLastTimeMillis = System.currentTimeMillis();
                onLocation2Changed(location2);
            }
        }
    }

    /**
     * Empty hook for subclasses, called once with the first converted fix.
     */
    public void onLocation2Get(Location2 location2) {
    }

    /**
     * Empty hook for subclasses, called with each handled fix in GCJ02.
     */
    public void onLocation2Changed(Location2 location2) {
    }

    /**
     * Only logs by default and ignores the listener; subclasses can show the message and use the
     * listener as the retry action that startLocation supplies.
     */
    public void onLocationError(String message, View.OnClickListener onClickListener) {
        LogUtils.e(message);
    }

    /**
     * Inflates the controls into parent, wires the three buttons and hides any button whose
     * listener is null. The history button is also hidden when the "preload_success" preference is
     * "0"; if the preference is missing, the default "1" keeps it shown.
     */
    public void addMapController(ViewGroup parent, View.OnClickListener onMyLocationClick, View.OnClickListener onMarkerClick, View.OnClickListener onHistoryClick) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_controller_layout, parent);
        ViewFindUtils.setOnClickListener(view, R.id.map_controller_mylocation, onMyLocationClick);
        ViewFindUtils.setOnClickListener(view, R.id.map_controller_marker, onMarkerClick);
        ViewFindUtils.setOnClickListener(view, R.id.map_controller_history, onHistoryClick);
        ViewFindUtils.setVisible(view, R.id.map_controller_mylocation, onMyLocationClick != null);
        ViewFindUtils.setVisible(view, R.id.map_controller_marker, onMarkerClick != null);
        ViewFindUtils.setVisible(view, R.id.map_controller_history, onHistoryClick != null && !TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0"));
    }


    /**
     * The checks run in order: policy consent, then permission, then GPS enabled, then the request
     * for fixes. If the device has no GPS provider and consent is given, no branch matches and
     * nothing happens, not even an error.
     */
    public void startLocation() {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            onLocationError(this.activity.getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accepting the agreement moves on to the permission request; declining does
                    // nothing.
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
        } else if (!EasyPermission.hasPermissions(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.hasGPSLocationProvider(this.activity)) {
            onLocationError(this.activity.getString(R.string.location_error_dialog_message2), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EasyAlertDialogFragment.newInstance()
                            .title(cn.drabevex.android.R.string.dialog_notice)
                            .content(R.string.location_error_dialog_message2)
                            .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int which) {
                                    startLocationPermission();
                                }
                            })
                            .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                            .show(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(this.activity) && !LocationUtils.isGPSLocationEnable(this.activity)) {
            onLocationError(this.activity.getString(R.string.location_error_dialog_message1), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LocationUtils.openLocationSetting(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(this.activity)) {
            // Registers this fragment as listener, so fixes arrive in onLocationChanged, where
            // location2ChangeInterval does the throttling.
            LocationUtils.getGPSLocation(activity, 0, 0, this);
        }
    }

    /**
     * A grant reruns startLocation, which may still stop at the GPS-disabled check. A denial shows
     * a dialog whose OK button asks again, so the user leaves the loop only with Cancel.
     */
    public void startLocationPermission() {
        EasyPermission.with(this)
                .requestCode(PERM_ACCESS_FINE_LOCATION)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .neverAskAlertContent(R.string.location_error_dialog_message2)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] permission) {
                        LogUtils.e("onPermissionGranted " + Arrays.toString(permission));
                        startLocation();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permission) {
                        LogUtils.e("onPermissionDenied " + Arrays.toString(permission));
                        EasyAlertDialogFragment.newInstance()
                                .title(cn.drabevex.android.R.string.dialog_notice)
                                .content(R.string.location_error_dialog_message2)
                                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                                        startLocationPermission();
                                    }
                                })
                                .negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                                .show(activity);
                    }
                });
    }

    /**
     * Shows the shared no-network toast on the host activity.
     */
    public void showTipsNoNetwork() {
        ToastUtils.show(this.activity, cn.drabevex.android.R.string.tips_no_network);
    }

    /**
     * The policy button is shown only while consent has not been given, inside the fragment's root
     * view. After acceptance, needRestart true just sets the "restart_app" preference and
     * finishes. False relaunches the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK before
     * finishing, so the activity always ends.
     */
    public void showPolicyTips(boolean needRestart) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            ViewFindUtils.setVisible(view, R.id.map_controller_policy_button, true);
            ViewFindUtils.setOnClickListener(view, R.id.map_controller_policy_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            if (needRestart) {
                                PreferencesUtils.set(activity, "restart_app", "1");
                            } else {
                                activity.startActivity(PackageManagerUtils.getLaunchIntentForPackage(activity, activity.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK));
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
