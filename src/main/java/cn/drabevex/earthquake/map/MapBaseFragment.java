/*
 * Hosts the location handling shared by the map screens. startLocation checks, in order, policy
 * consent, the fine-location permission and whether GPS is switched on, and it reports each
 * missing step through onLocationError with a click action that resolves it. Once every check
 * passes, this fragment is registered as the GPS listener. onLocationChanged converts each
 * accepted fix from WGS84 to GCJ-02, saves it, and passes it to the onLocation2Get and
 * onLocation2Changed hooks. onDestroy unregisters the listener. The class also inflates the map's
 * control buttons and shows a policy button while consent is missing.
 */
package cn.drabevex.earthquake.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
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

import java.util.Arrays;

public class MapBaseFragment extends EasyFragment implements LocationListener{
    /**
     * Request code passed to EasyPermission when asking for ACCESS_FINE_LOCATION.
     */
    public static final int PERM_ACCESS_FINE_LOCATION = 1234;

    /**
     * Becomes true after the first valid fix and stays true, so onLocation2Get runs at most once
     * per fragment instance.
     */
    protected boolean location2Got;
    /**
     * Minimum gap in milliseconds between accepted fixes after the first one; zero or below means
     * only the first fix is ever processed.
     */
    protected long location2ChangeInterval;
    protected long location2ChangeLastTimeMillis;

    @Override
    public void onLocationChanged(Location location) {
        // The first fix is always taken, and later fixes only after the interval has passed. For
        // example, with an interval of 5000 and the last accepted fix at 10000 ms, a fix at 14000
        // ms is dropped (4000 is not over 5000) and one at 15001 ms is used.
        if (!location2Got || (location2ChangeInterval > 0 && System.currentTimeMillis() - location2ChangeLastTimeMillis > location2ChangeInterval)) {
            Location2 userLocation = new Location2(location);
            // If a fix fails checkLatLng, nothing is stored and location2Got stays false, so the
            // next fix is tried again as a first fix.
            if (LocationUtils2.checkLatLng(userLocation.getLatitude(), userLocation.getLongitude())) {
                // Convert GPS coordinates (WGS84) to GCJ-02
                double[] latlng = LocationTransformUtils.WGS84ToGCJ02(userLocation.getLatitude(), userLocation.getLongitude());
                userLocation.setLatitude(latlng[0]);
                userLocation.setLongitude(latlng[1]);
                // The converted GCJ-02 values, not the raw GPS ones, are what gets saved for the
                // user.
                LocationUtils2.setUserLat(activity, latlng[0]);
                LocationUtils2.setUserLng(activity, latlng[1]);
                if (!location2Got) {
                    location2Got = true;
                    // onLocation2Get runs before onLocation2Changed, so on the first fix
                    // subclasses receive both calls, in that order.
                    onLocation2Get(userLocation);
                }
                // The timestamp is taken only for accepted fixes, so the interval is measured from
                // the last fix that was used.
                location2ChangeLastTimeMillis = System.currentTimeMillis();
                onLocation2Changed(userLocation);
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

    @Override
    public void onDestroy() {
        // Unregisters this listener before the base teardown so the location service no longer
        // holds the finished fragment; skipped when the activity is already gone.
        if (activity != null) {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
        }
        super.onDestroy();
    }

    /**
     * Hook for subclasses, called once with the first valid GCJ-02 location.
     */
    public void onLocation2Get(Location2 location) {}

    /**
     * Hook for subclasses, called for every accepted GCJ-02 location, including the first.
     */
    public void onLocation2Changed(Location2 location) {}

    /**
     * By default this only logs the message and ignores the click action; subclasses override it
     * to show the error and offer the action.
     */
    public void onLocationError(String errorMsg, View.OnClickListener clickListener) {
        LogUtils.e(errorMsg);
    }

    public void addMapController(ViewGroup mapContainer, View.OnClickListener myLocationClickListener, View.OnClickListener markerClickListener, View.OnClickListener historyClickListener) {
        // Because a root is given, the layout is attached to mapContainer, and the returned view
        // is the container itself; the lookups below search within it.
        View mapControllerLayout = LayoutInflater.from(mapContainer.getContext()).inflate(cn.drabevex.earthquake.R.layout.map_controller_layout, mapContainer);
        ViewFindUtils.setOnClickListener(mapControllerLayout, cn.drabevex.earthquake.R.id.map_controller_mylocation, myLocationClickListener);
        ViewFindUtils.setOnClickListener(mapControllerLayout, cn.drabevex.earthquake.R.id.map_controller_marker, markerClickListener);
        ViewFindUtils.setOnClickListener(mapControllerLayout, cn.drabevex.earthquake.R.id.map_controller_history, historyClickListener);
        // A button is hidden whenever its listener is null.
        ViewFindUtils.setVisible(mapControllerLayout, cn.drabevex.earthquake.R.id.map_controller_mylocation, myLocationClickListener != null);
        ViewFindUtils.setVisible(mapControllerLayout, cn.drabevex.earthquake.R.id.map_controller_marker, markerClickListener != null);
        // The history button also needs the "preload_success" preference not to equal "0"; a
        // missing key defaults to "1", so it is shown.
        ViewFindUtils.setVisible(mapControllerLayout, cn.drabevex.earthquake.R.id.map_controller_history, historyClickListener != null && !TextUtils.equals(PreferencesUtils.get(activity, "preload_success", "1"), "0"));
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        // Consent comes first: agreeing in the policy dialog leads into the permission request,
        // which on grant calls startLocation again.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            onLocationError(activity.getString(cn.drabevex.earthquake.R.string.location_error_dialog_message2), new View.OnClickListener() {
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
        } else if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.hasGPSLocationProvider(activity)) {
            onLocationError(activity.getString(cn.drabevex.earthquake.R.string.location_error_dialog_message2), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EasyAlertDialogFragment.newInstance()
                            .title(cn.drabevex.android.R.string.dialog_notice)
                            .content(cn.drabevex.earthquake.R.string.location_error_dialog_message2)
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
        } else if (LocationUtils.hasGPSLocationProvider(activity) && !LocationUtils.isGPSLocationEnable(activity)) {
            onLocationError(activity.getString(cn.drabevex.earthquake.R.string.location_error_dialog_message1), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationUtils.openLocationSetting(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(activity)) {
            LocationUtils.getGPSLocation(activity, 0, 0, this);
        }
    }

    public void startLocationPermission() {
        EasyPermission.with(activity)
                .requestCode(PERM_ACCESS_FINE_LOCATION)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .askAlertShowOnce(true)
                .neverAskAlertContent(cn.drabevex.earthquake.R.string.location_error_dialog_message2)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String... perms) {
                        LogUtils.e("onPermissionGranted " + Arrays.toString(perms));
                        // Runs the full check sequence again, so the settings check still applies
                        // after a grant.
                        startLocation();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String... perms) {
                        LogUtils.e("onPermissionDenied " + Arrays.toString(perms));
                        // On denial, OK asks again and Cancel stops, so the user can retry any
                        // number of times.
                        EasyAlertDialogFragment.newInstance()
                                .title(cn.drabevex.android.R.string.dialog_notice)
                                .content(cn.drabevex.earthquake.R.string.location_error_dialog_message2)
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

    public void showTipsNoNetwork() {
        ToastUtils.show(activity, cn.drabevex.android.R.string.tips_no_network);
    }

    /**
     * Does nothing once consent is given. Otherwise it shows the policy button in this fragment's
     * view.
     */
    public void showPolicyTips(final boolean restart) {
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            ViewFindUtils.setVisible(view, cn.drabevex.earthquake.R.id.map_controller_policy_button, true);
            ViewFindUtils.setOnClickListener(view, cn.drabevex.earthquake.R.id.map_controller_policy_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            // After agreement, restart only sets the "restart_app" flag before
                            // finishing. Otherwise the app's launch intent is started with
                            // FLAG_ACTIVITY_CLEAR_TASK, which clears the existing task, and then
                            // the activity finishes.
                            if (restart) {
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
