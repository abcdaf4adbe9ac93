/*
 * Base activity for screens that host an AMap MapView. It relays lifecycle events to the map view,
 * restarts location updates through LocationHelper on resume and after permission is granted, and
 * turns off the map's my-location layer on pause. Each fix that reaches onMyLocationChange is
 * saved, with reverse geocoding filling in the address when the district is missing. The first
 * successful fix is handed once to onLocationReady. The errorDialogShown latch makes sure that at
 * most one problem prompt (permission, location switch or network) is shown until the latch is
 * cleared. Nothing here runs unless a subclass assigns mapView.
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
import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.dialog.EasyAlertDialogFragment;
import com.dalviria.easyandroid.easypermission.EasyPermission;
import com.dalviria.easyandroid.util.NetworkUtils;
import com.dalviria.easyandroid.util.ToastUtils;
import com.dalviria.easyandroid.util.location.LocationUtils;

import java.util.List;

public class BaseMapActivity extends EasyActivity implements AMap.OnMyLocationChangeListener {
    /**
     * Passed to EasyPermission so the permission result can be matched to this request.
     */
    public static final int PERMISSION_REQUEST_CODE = 1234;

    protected MapView mapView;
    /**
     * Set by the first error-free fix and never cleared in this class, so onLocationReady runs at
     * most once per activity instance.
     */
    protected boolean firstLocationReceived = false;
    /**
     * Latch shared by all three prompts in onMyLocationChange. It is cleared in onResume and after
     * a grant, so prompts can appear again once the user returns to the screen.
     */
    protected boolean errorDialogShown = false;

    public void showNoNetworkTip() {
        ToastUtils.show(this, R.string.tips_no_network);
    }

    public void requestLocationPermission() {
        // If the user denies, a non-cancelable dialog appears whose OK button calls this method
        // again. The user keeps being asked until they grant or press cancel.
        EasyPermission.withActivity(BaseMapActivity.this).requestCode(PERMISSION_REQUEST_CODE).permissions(Manifest.permission.ACCESS_FINE_LOCATION).callback(new EasyPermission.PermissionCallback() {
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
                }).cancelable(false).show(BaseMapActivity.this);
            }

            @Override
            public void onPermissionGranted(int requestCode, List<String> perms) {
                // Clears the latch so that a later problem, such as location being switched off,
                // can still be prompted for after this grant.
                errorDialogShown = false;
                // Skipped when no map view was assigned, because LocationHelper needs the view's
                // AMap.
                if (mapView != null) {
                    LocationHelper.startLocation(BaseMapActivity.this, mapView.getMap(), BaseMapActivity.this);
                }
            }
        }).request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // MapView depends on its host to relay lifecycle calls, so destroy is passed on here;
            // the same applies to pause, resume and save below.
            mapView.onDestroy();
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onMyLocationChange(Location location) {
        // Only AMap's own location type carries an error code and address fields. Any other
        // Location is ignored, including the checks further down.
        if (location instanceof Inner_3dMap_location) {
            final Inner_3dMap_location mapLocation = (Inner_3dMap_location) location;
            // An error code of 0 marks a usable fix. Failed fixes are neither saved nor reported,
            // but they still reach the prompt checks below.
            if (mapLocation.getErrorCode() == 0) {
                if (!TextUtils.isEmpty(mapLocation.getDistrict())) {
                    LocationHelper.saveLocation(this, mapLocation);
                    LocationHelper.saveLatitude(this, mapLocation.getLatitude());
                    LocationHelper.saveLongitude(this, mapLocation.getLongitude());
                } else {
                    // No district in the fix: fill in the address by reverse geocoding
                    GeocodeSearch geocoderSearch = new GeocodeSearch(BaseMapActivity.this);
                    // This listener runs asynchronously, after onMyLocationChange has returned. It
                    // changes the same mapLocation object, so onLocationReady can receive that
                    // object before its address fields are filled in.
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            // The reply is used only when rCode equals 1000 and it contains a
                            // non-empty district. Otherwise nothing is saved for this fix.
                            if (rCode == 1000 && regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && !TextUtils.isEmpty(regeocodeResult.getRegeocodeAddress().getDistrict())) {
                                RegeocodeAddress addressNames = regeocodeResult.getRegeocodeAddress();
                                mapLocation.setCountry(addressNames.getCountry());
                                mapLocation.setCity(addressNames.getCity());
                                mapLocation.setCityCode(addressNames.getCityCode());
                                mapLocation.setDistrict(addressNames.getDistrict());
                                // The street-number part can be absent, in which case the street
                                // is stored as an empty string.
                                mapLocation.setStreet(addressNames.getStreetNumber() != null ? addressNames.getStreetNumber().getStreet() : "");
                                mapLocation.setAddress(addressNames.getFormatAddress());
                                mapLocation.setAdCode(addressNames.getAdCode());
                                LocationHelper.saveLocation(BaseMapActivity.this, mapLocation);
                                LocationHelper.saveLatitude(BaseMapActivity.this, mapLocation.getLatitude());
                                LocationHelper.saveLongitude(BaseMapActivity.this, mapLocation.getLongitude());
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        }
                    });
                    LatLonPoint latLonPoint = new LatLonPoint(mapLocation.getLatitude(), mapLocation.getLongitude());
                    // Searches within a radius of 10000 (metres, per AMap's RegeocodeQuery) around
                    // the fix, treating the coordinates as AMap's own coordinate system.
                    geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(latLonPoint, 10000, GeocodeSearch.AMAP));
                }
                // Fires on the first successful fix, even if reverse geocoding for it is still
                // pending.
                if (!firstLocationReceived) {
                    firstLocationReceived = true;
                    onLocationReady(mapLocation);
                }
            }
            // The checks run in order: permission first, then the location switch, then the
            // network. Whichever sets the latch first stops the later ones. Devices without
            // location support never get the first two prompts.
            if (!errorDialogShown && !EasyPermission.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.isLocationSupported(BaseMapActivity.this)) {
                errorDialogShown = true;
                requestLocationPermission();
            }
            if (!errorDialogShown && !LocationUtils.isLocationEnabled(this) && LocationUtils.isLocationSupported(this)) {
                errorDialogShown = true;
                // OK opens the system location settings. Cancel leaves the latch set, so no
                // further prompts appear until the next onResume.
                EasyAlertDialogFragment.newInstance().title(R.string.location_error_dialog_title).message(R.string.location_error_dialog_message1)
                        .positiveButton(R.string.dialog_ok, new EasyAlertDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(EasyAlertDialogFragment dialog, int which) {
                                LocationUtils.openLocationSettings(BaseMapActivity.this);
                            }
                        }).negativeButton(R.string.dialog_cancel, new EasyAlertDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(EasyAlertDialogFragment dialog, int which) {
                        // do nothing
                    }
                }).cancelable(false).show(this);
            }
            // No network only gets a toast, yet it still sets the latch like the dialogs do.
            if (!errorDialogShown && !NetworkUtils.isConnected(BaseMapActivity.this)) {
                errorDialogShown = true;
                showNoNetworkTip();
            }
        }
    }

    /**
     * Hook for subclasses. The default does nothing.
     */
    public void onLocationReady(final Inner_3dMap_location location) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
            // Turns off the my-location layer so no fixes arrive while paused. onResume turns
            // updates back on.
            mapView.getMap().setMyLocationEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
            // Cleared on every resume, so a user coming back from the settings screen gets checked
            // again.
            errorDialogShown = false;
            LocationHelper.startLocation(this, mapView.getMap(), this);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
