/*
 * Fragment base for screens that host an AMap MapView. It relays lifecycle calls to the map and
 * gets its Context from the inherited activity field. Each fix in onMyLocationChange is saved
 * through LocationHelper, with reverse geocoding when the district is missing, and the first
 * successful fix goes once to onLocationReady. Problem prompts and location start-up on resume
 * happen only while getUserVisibleHint() is true, so hidden fragments, such as offscreen pager
 * pages, stay silent. The errorDialogShown latch limits prompts to one until it is cleared on
 * resume or after a grant.
 */
package cn.drabevex.earthquake.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.LocationHelper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.dalviria.easyandroid.EasyFragment;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.location.LocationUtils;

import java.util.List;

public class BaseMapFragment extends EasyFragment implements AMap.OnMyLocationChangeListener {
    protected MapView mapView;
    /**
     * Set by the first error-free fix and not reset in this class, so onLocationReady runs at most
     * once per fragment instance.
     */
    protected boolean firstLocationReceived = false;
    /**
     * Shared by the permission, settings and network prompts. It is cleared in onResume and in
     * onPermissionGranted.
     */
    protected boolean errorDialogShown = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // The map view needs its host's lifecycle calls forwarded, so destroy, pause, resume
            // and state saving are all relayed.
            mapView.onDestroy();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(Location location) {
        // Only AMap's own location type is handled. Other Location objects skip both saving and
        // prompting.
        if (location instanceof Inner_3dMap_location) {
            final Inner_3dMap_location mapLocation = (Inner_3dMap_location) location;
            // A nonzero error code skips saving and onLocationReady, but the visibility-gated
            // checks below still run.
            if (mapLocation.getErrorCode() == 0) {
                if (!TextUtils.isEmpty(mapLocation.getDistrict())) {
                    LocationHelper.saveLocation(activity, mapLocation);
                    LocationHelper.saveLatitude(activity, mapLocation.getLatitude());
                    LocationHelper.saveLongitude(activity, mapLocation.getLongitude());
                } else {
                    // No district in the fix: fill in the address by reverse geocoding
                    GeocodeSearch geocoderSearch = new GeocodeSearch(activity);
                    // The callback arrives later and fills in the same mapLocation object.
                    // onLocationReady may therefore see it before the address is set.
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            // Accepted only when rCode is 1000 and a non-empty district comes
                            // back. Otherwise this fix is left unsaved.
                            if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress addressNames = regeocodeResult.getRegeocodeAddress();
                                mapLocation.setCountry(addressNames.getCountry());
                                mapLocation.setCity(addressNames.getCity());
                                mapLocation.setCityCode(addressNames.getCityCode());
                                mapLocation.setDistrict(addressNames.getDistrict());
                                // A missing street-number part gives an empty street.
                                mapLocation.setStreet(addressNames.getStreetNumber() != null ? addressNames.getStreetNumber().getStreet() : "");
                                mapLocation.setAddress(addressNames.getFormatAddress());
                                mapLocation.setAdCode(addressNames.getAdCode());
                                LocationHelper.saveLocation(activity, mapLocation);
                                LocationHelper.saveLatitude(BaseMapFragment.this.activity, mapLocation.getLatitude());
                                LocationHelper.saveLongitude(BaseMapFragment.this.activity, mapLocation.getLongitude());
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        }
                    });
                    LatLonPoint latLonPoint = new LatLonPoint(mapLocation.getLatitude(), mapLocation.getLongitude());
                    // Radius 10000 metres around the fix, using AMap coordinates.
                    geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 10000, GeocodeSearch.AMAP));
                }
                // Runs on the first good fix, even while geocoding for it is still in flight.
                if (!firstLocationReceived) {
                    firstLocationReceived = true;
                    onLocationReady(mapLocation);
                }
            }
            // Order matters: permission, then the location switch, then the network. The first
            // check to set the latch blocks the rest, and all three require the fragment to be
            // visible.
            if (getUserVisibleHint() && !errorDialogShown && !EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.isLocationSupported(activity)) {
                errorDialogShown = true;
                requestLocationPermission();
            }
            if (getUserVisibleHint() && !errorDialogShown && !LocationUtils.isLocationEnabled(activity) && LocationUtils.isLocationSupported(activity)) {
                errorDialogShown = true;
                // OK sends the user to the system location settings. Cancel keeps the latch set
                // until the next resume.
                EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_dialog_message1)
                        .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                LocationUtils.openLocationSettings(activity);
                            }
                        }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        // do nothing
                    }
                }).cancelable(false).show(activity);
            }
            // A missing network only shows a toast, but it still sets the latch.
            if (getUserVisibleHint() && !errorDialogShown && !NetworkUtils.isConnected(activity)) {
                errorDialogShown = true;
                showNoNetworkTip();
            }
        }
    }

    /**
     * Subclass hook that by default does nothing.
     */
    public void onLocationReady(final Inner_3dMap_location location) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Disables the my-location layer so no fixes arrive while paused.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is not visible does not resume the map or start location. If it becomes
        // visible without another onResume, updates stay off.
        if (mapView != null && getUserVisibleHint()) {
            mapView.onResume();
            // Cleared so a user returning from settings is checked again.
            errorDialogShown = false;
            LocationHelper.startLocation(activity, mapView.getMap(), this);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public void showNoNetworkTip() {
        ToastUtils.show(activity, R.string.tips_no_network);
    }

    public void requestLocationPermission() {
        // Requested through the fragment with code 1234, so the fragment receives the result. On
        // denial, OK in the non-cancelable dialog asks again.
        EasyPermission.withFragment(BaseMapFragment.this).requestCode(1234).permissions(Manifest.permission.ACCESS_FINE_LOCATION).callback(new EasyPermission.PermissionCallback() {
            @Override
            public void onPermissionDenied(int requestCode, List<String> perms) {
                EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_dialog_message2)
                        .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                requestLocationPermission();
                            }
                        }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        // do nothing
                    }
                }).cancelable(false).show(activity);
            }

            @Override
            public void onPermissionGranted(int requestCode, List<String> perms) {
                // Clears the latch and restarts updates with this fragment as the listener. This
                // is skipped if no map view was assigned.
                errorDialogShown = false;
                if (mapView != null) {
                    LocationHelper.startLocation(activity, mapView.getMap(), BaseMapFragment.this);
                }
            }
        }).request();
    }
}
