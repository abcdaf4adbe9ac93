/*
 * Shows the device's GPS position and, inside China, a reverse-geocoded address. After a short
 * delay, startLocation checks policy consent, fine-location permission and the GPS provider in
 * turn. For each missing piece it shows a tappable message in the loading layout; when nothing is
 * missing it registers this activity as the location listener. onLocationChanged throttles fixes,
 * converts valid coordinates to GCJ-02, stores them as the user's position and hands them to
 * onLocation2Changed, which fills the detail texts and requests the address. onPause drops the
 * listener and onResume reruns the whole check chain.
 */
package cn.drabevex.earthquake.ui.tool;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.http.EarthquakeHttpClient;
import cn.drabevex.earthquake.util.Location2;
import cn.drabevex.earthquake.util.LocationTransformUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.easypermission.EasyPermission;
import cn.drabevex.easyandroid.eventbus.bean.EasyObjectEvent;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.PolicyAgreementUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.LocationUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.Arrays;

public class ToolGPSActivity extends EasyActivity implements LocationListener {

    /**
     * Set once the first valid fix has been handled, and never reset. From then on
     * onLocationChanged applies the interval throttle, and onLocation2Get is not called again,
     * even after a pause and resume.
     */
    protected boolean location2Got;
    /**
     * Minimum gap in milliseconds between handled fixes after the first. With zero or a negative
     * value, every fix after the first is dropped.
     */
    protected long location2ChangeInterval = 2000;
    /**
     * Time of the last fix that passed checkLatLng, compared against System.currentTimeMillis in
     * onLocationChanged.
     */
    protected long location2ChangeLastTimeMillis;

    /**
     * Set by every onPause, even when location was never started, so onResume always reruns
     * startLocation. This re-checks consent, permission and GPS state after the user comes back
     * from settings or a dialog.
     */
    private boolean locationPaused;

    private TitleBar mTitleBar;
    private LoadingLayout mLoadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tool_gps_activity);

        // view and activity are inherited from EasyActivity. The loading layout is where
        // onLocationError shows its messages, and onLocation2Changed hides it.
        mLoadingLayout = ViewFindUtils.findView(view, R.id.loading_layout);
        mTitleBar = ViewFindUtils.findView(view, R.id.titlebar);
        mTitleBar.setTitle(R.string.tool_gps);
        mTitleBar.setLeftAction(new TitleBar.BackAction(activity));

        activity.setNavigationBar(-1, null, null);
    }

    @Override
    public void onInitData() {
        super.onInitData();

        // The first onResume does not start location because locationPaused is still false, so
        // this delayed call is the only initial start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startLocation();
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only a resume that follows a pause restarts location, so the initial resume does not
        // duplicate the start from onInitData.
        if (locationPaused) {
            locationPaused = false;
            startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops updates while the screen is hidden. onResume registers them again.
        LocationUtils.removeUpdates(activity, this);
        locationPaused = true;
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        // After the first fix, only handle updates once the change interval has passed
        if (location2Got && (location2ChangeInterval <= 0 || System.currentTimeMillis() - location2ChangeLastTimeMillis <= location2ChangeInterval)) {
            return;
        }

        // These lng and lat texts are written before validation and before the GCJ-02 conversion
        // below, so they update even for fixes that checkLatLng rejects.
        Location2 location2 = new Location2(location);
        ViewFindUtils.setTextFt(view, R.id.tool_gps_lng, new Spanny()
                .append(activity.getString(R.string.earthquake_lng)).append(": ")
                .append(Double.toString(location2.getLongitude())).append("°"));
        ViewFindUtils.setTextFt(view, R.id.tool_gps_lat, new Spanny()
                .append(activity.getString(R.string.earthquake_lat)).append(": ")
                .append(Double.toString(location2.getLatitude())).append("°"));

        // A fix failing checkLatLng is displayed but changes nothing else: no stored position, no
        // timestamp and no first-fix flag, so it does not delay the next fix.
        if (LocationUtils2.checkLatLng(location2.getLatitude(), location2.getLongitude())) {
            // w2c holds [latitude, longitude], the same order as the arguments. location2 is
            // changed in place, so everything after this sees the converted values.
            double[] w2c = LocationTransformUtils.WGS84ToGCJ02(location2.getLatitude(), location2.getLongitude());
            location2.setLatitude(w2c[0]);
            location2.setLongitude(w2c[1]);

            // The stored user position is overwritten on every handled fix, not only the first.
            LocationUtils2.setUserLat(activity, w2c[0]);
            LocationUtils2.setUserLng(activity, w2c[1]);

            // On the first valid fix, onLocation2Get runs before onLocation2Changed.
            if (!location2Got) {
                location2Got = true;
                onLocation2Get(location2);
            }

            // The time is taken only for handled fixes, so the interval is measured between
            // handled fixes, not between arrivals.
            location2ChangeLastTimeMillis = System.currentTimeMillis();
            onLocation2Changed(location2);
        }
    }

    /**
     * Empty hook, called once on the first valid fix, before onLocation2Changed.
     */
    public void onLocation2Get(Location2 location) {

    }

    /**
     * Receives converted coordinates and runs for every handled fix, so the address request below
     * is sent again each time, at most once per interval after the first. It first dismisses the
     * loading layout and the loading dialog opened by startLocation.
     */
    public void onLocation2Changed(Location2 location) {
        LogUtils.e(GsonUtils.toJson(location));
        mLoadingLayout.hide();
        LoadingDialogFragment.dismissCurrent(activity);

        ViewFindUtils.setTextFt(view, R.id.tool_gps_accuracy, new Spanny()
                .append(activity.getString(R.string.location_accuracy)).append(": ")
                .append(Float.toString(location.getAccuracy())).append(activity.getString(R.string.unit_meter)));
        ViewFindUtils.setTextFt(view, R.id.tool_gps_altitude, new Spanny()
                .append(activity.getString(R.string.location_altitude)).append(": ")
                .append(Double.toString(location.getAltitude())).append(activity.getString(R.string.unit_meter)));
        ViewFindUtils.setTextFt(view, R.id.tool_gps_bearing, new Spanny()
                .append(activity.getString(R.string.location_bearing)).append(": ")
                .append(Float.toString(location.getBearing())).append(""));
        ViewFindUtils.setTextFt(view, R.id.tool_gps_speed, new Spanny()
                .append(activity.getString(R.string.location_speed)).append(": ")
                .append(Float.toString(location.getSpeed())).append(""));
        // The corrected texts show the converted coordinates; they are hidden when outOfChina
        // reports the point as outside China.
        ViewFindUtils.setTextFt(view, R.id.tool_gps_lat_correct, new Spanny()
                .append(activity.getString(R.string.earthquake_lat_correct)).append(": ")
                .append(Double.toString(location.getLatitude())).append("°"));
        ViewFindUtils.setTextFt(view, R.id.tool_gps_lng_correct, new Spanny()
                .append(activity.getString(R.string.earthquake_lng_correct)).append(": ")
                .append(Double.toString(location.getLongitude())).append("°"));

        // outOfChina is checked on the converted coordinates. Outside China no address is
        // requested, and the address text keeps whatever it last showed.
        boolean outOfChina = LocationTransformUtils.outOfChina(location.getLatitude(), location.getLongitude());
        ViewFindUtils.setVisible(view, R.id.tool_gps_lng_correct, !outOfChina);
        ViewFindUtils.setVisible(view, R.id.tool_gps_lat_correct, !outOfChina);

        if (!outOfChina) {
            String longitude = "" + location.getLongitude();
            String latitude = "" + location.getLatitude();
            // Both coordinates are sent as decimal strings, latitude first. The reply is parsed
            // into ToolGPS and delivered as an EasyObjectEvent.
            EarthquakeHttpClient.geocodeRegeo(activity, latitude, longitude).observeToEasyObject(ToolGPS.class).subscribe(new Consumer<EasyObjectEvent<ToolGPS>>() {
                @Override
                public void accept(EasyObjectEvent<ToolGPS> event) throws Throwable {
                    mLoadingLayout.hide();
                    LoadingDialogFragment.dismissCurrent(activity);
                    LogUtils.e(GsonUtils.toJson(event));

                    // The address text is only replaced when code is 0 and a city is present;
                    // otherwise the previous address stays.
                    if (event.code == 0 && !TextUtils.isEmpty(event.data.getCity())) {
                        Spanny loc = new Spanny();
                        loc.append(activity.getString(R.string.location_country)).append(": ").append(event.data.getCountry()).append("\n");
                        loc.append(activity.getString(R.string.location_province)).append(": ").append(event.data.getProvince()).append("\n");
                        loc.append(activity.getString(R.string.location_city)).append(": ").append(event.data.getCity()).append("\n");
                        loc.append(activity.getString(R.string.location_district)).append(": ").append(event.data.getDistrict()).append("\n");
                        loc.append(activity.getString(R.string.location_township)).append(": ").append(event.data.getTownship()).append("\n");
                        loc.append(activity.getString(R.string.location_address)).append(": ").append(event.data.getAddress()).append(" ").append(activity.getString(R.string.location_address_near)).append("\n");
                        ViewFindUtils.setText(view, R.id.tool_gps_location, loc);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    // Request failures are only logged, and the screen keeps its last address.
                    LogUtils.e(throwable, throwable.getMessage());
                }
            });
        }
    }

    /**
     * Provider status changes and enable or disable callbacks are ignored. GPS switched off while
     * the screen is running is only noticed when startLocation runs again on the next resume.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {

    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {

    }

    /**
     * Shows text in the loading layout. A tap forwards to listener; with a null listener, the tap
     * does nothing.
     */
    public void onLocationError(String text, final View.OnClickListener listener) {
        mLoadingLayout.showText(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void startLocation() {
        // Nothing location-related runs unless the policy value is exactly 1. Tapping the message
        // opens the consent dialog. Accepting goes straight to the permission request, and
        // declining leaves the message in place.
        if (PolicyAgreementUtils.getPolicyAgreementAllow(activity) != 1) {
            onLocationError(activity.getString(R.string.tool_gps_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PolicyAgreementUtils.showPolicyAgreementAllowDialog(activity, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int position) {
                            startLocationPermission();
                        }
                    }, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int position) {

                        }
                    });
                }
            });
            return;
        }

        // The permission message only appears when a GPS provider exists. With no provider, the
        // chain falls through to the no-GPS message whatever the permission state.
        if (!EasyPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION) && LocationUtils.hasGPSLocationProvider(activity)) {
            onLocationError(activity.getString(R.string.tool_gps_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK starts the permission request; cancel just closes the dialog and leaves
                    // the message.
                    EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice)
                            .content(R.string.tool_gps_message)
                            .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                @Override
                                public void onClick(EasyAlertDialogFragment dialog, int position) {
                                    startLocationPermission();
                                }
                            }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                            .show(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(activity) && !LocationUtils.isGPSLocationEnable(activity)) {
            // Permission is present but GPS is off. The tap opens the system location settings,
            // and the resume that follows reruns these checks.
            onLocationError(activity.getString(R.string.tool_gps_message), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LocationUtils.openLocationSetting(activity);
                }
            });
        } else if (LocationUtils.hasGPSLocationProvider(activity)) {
            // The dialog cannot be cancelled. Only onLocation2Changed or the address reply
            // dismisses it, so it stays up until a fix passes checkLatLng.
            LoadingDialogFragment.newInstance().text(R.string.tool_gps_loading).cancelable(false).show(activity);
            // Registers this activity for GPS updates, with both numeric arguments set to 0;
            // onPause removes the registration.
            LocationUtils.getGPSLocation(activity, 0, 0, this);
        } else {
            onLocationError(activity.getString(R.string.location_error_no_gps), null);
        }
    }

    /**
     * Requests fine location with request code 1234. A grant reruns startLocation from the top. A
     * denial shows a dialog whose OK repeats this request, so the prompt recurs until the user
     * cancels.
     */
    public void startLocationPermission() {
        EasyPermission.with(activity)
                .requestCode(1234)
                .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
                .askAlertShowOnce(true)
                .neverAskAlertContent(R.string.tool_gps_message)
                .start(new EasyPermission.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] permissions) {
                        LogUtils.e("onPermissionGranted " + Arrays.toString(permissions));
                        startLocation();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] permissions) {
                        LogUtils.e("onPermissionDenied " + Arrays.toString(permissions));

                        EasyAlertDialogFragment.newInstance().title(cn.drabevex.android.R.string.dialog_notice)
                                .content(R.string.tool_gps_message)
                                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialog, int position) {
                                        startLocationPermission();
                                    }
                                }).negativeButton(cn.drabevex.android.R.string.dialog_cancel, null)
                                .show(activity);
                    }
                });
    }
}
