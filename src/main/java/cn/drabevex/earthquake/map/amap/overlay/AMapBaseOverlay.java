/*
 * Keeps a generic list of map points and the markers drawn for them on an AMap, plus one marker
 * for the user's own position and helpers that move or zoom the camera. Subclasses only supply
 * getMarkerOptions. addMarkerToMap appends a point, builds its options by the new index when none
 * are given, and tags the marker with that index, so a click listener can turn a marker back into
 * its point through getPoiItem. removeMarkersFromMap empties both lists together. The user marker
 * is built at once from a bundled drawable, or after an avatar download on the io scheduler and
 * then drawn on the main thread.
 */
package cn.drabevex.earthquake.map.amap.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the AMap overlays, as the gmap and tmap ones: each point in mPoiList and its marker in
 * mMarkerList share an index, and the marker carries that index as its object. The user's own
 * marker carries none.
 */
public abstract class AMapBaseOverlay<T> {
    /**
     * Points in the order added. Equal points are never added twice, so getIndex always finds the
     * single copy.
     */
    protected List<T> mPoiList;
    /**
     * Kept the same length as mPoiList: in this class only addMarkerToMap and removeMarkersFromMap
     * change either list, and each changes both.
     */
    protected List<Marker> mMarkerList;
    protected AMap mMap;
    /**
     * The user's position marker: made on the first showMyLocation, then only moved.
     */
    protected Marker myLocation;

    /**
     * Both lists start empty, and the map is stored without a check, so a null map fails on the
     * first marker or camera call.
     */
    public AMapBaseOverlay(AMap map) {
        mMap = map;
        mPoiList = new ArrayList<T>();
        mMarkerList = new ArrayList<Marker>();
    }

    public void showMyLocation(Context context) {
        showMyLocation(context, true, true);
    }

    public void showMyLocation(Context context, boolean moveCamera) {
        showMyLocation(context, moveCamera, true);
    }

    /**
     * Does nothing without a valid stored user position. A logged-in user's avatar is loaded in
     * the background, so the marker appears when it arrives; others get the bundled default.
     */
    public void showMyLocation(final Context context, final boolean moveCamera, final boolean animate) {
        if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))) {
            return;
        }
        // An existing marker keeps the icon it was built with, and only its position is refreshed.
        // A later login or avatar change therefore does not redraw it here.
        if (myLocation != null) {
            myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
            if (moveCamera) {
                moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), animate);
            }
        } else if (UserBaseUtils.getCurUser(context, false) != null) {
            // An empty avatar string falls back to a fixed default image, so the download always
            // has an address to fetch.
            Observable.just(TextUtils.isEmpty(UserBaseUtils.getCurUser(context).getAvatar()) ? "https://static.example/res/avatar_default.png" : UserBaseUtils.getCurUser(context).getAvatar())
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String avatar) throws Throwable {
                            // Glide's blocking get() runs on the io scheduler set below.
                            String path = Glide.with(context).load(avatar).downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get().getAbsolutePath();
                            // Any failure in this step, such as a download error, skips the
                            // success consumer below and goes to the error consumer, so no marker
                            // is added on that call.
                            return ImageUtils.toRoundCorner(ImageUtils.getScaledBitmap(path, DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)), 90);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Throwable {
                            // Because of observeOn, this runs on the main thread, so addMyLocation
                            // builds its view and touches the map there.
                            addMyLocation(context, bitmap, moveCamera, animate);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // Only logged. myLocation stays null, so the next showMyLocation tries
                            // the download again.
                            LogUtils.e(throwable, throwable.getMessage());
                        }
                    });
        } else {
            // Without a logged-in user, the bundled drawable is scaled synchronously and the
            // marker appears within this call.
            addMyLocation(context, ImageUtils.getScaledBitmap(context, cn.drabevex.android.R.drawable.avatar_default, DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)), moveCamera, animate);
        }
    }

    private void addMyLocation(Context context, Bitmap avatar, boolean moveCamera, boolean animate) {
        // The avatar is wrapped in a padded ImageView on the oval background and rendered by
        // viewShot, because the marker icon is made from a bitmap, not a view.
        ImageView imageView = new ImageView(context);
        imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(avatar);
        imageView.setMaxWidth(DimenUtils.dp2px(context, 28));
        imageView.setMaxHeight(DimenUtils.dp2px(context, 28));
        imageView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.earthquake_my_location_oval_background);
        // The position is read again here: the user may have moved while the avatar loaded.
        if (myLocation != null) {
            // Reached when another call created the marker while this avatar was loading. The new
            // bitmap is then dropped and only the position moves.
            myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
        } else {
            // The rendered view becomes a fixed bitmap icon. Later calls only move this marker and
            // never restyle it.
            myLocation = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true))));
        }
        if (moveCamera) {
            moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), animate);
        }
    }

    /**
     * The listener is set on the map itself, so it fires for every marker, including the user's,
     * which is never given an index object.
     */
    public void setOnMarkerClickListener(AMap.OnMarkerClickListener listener) {
        mMap.setOnMarkerClickListener(listener);
    }

    /**
     * By equals; -1 when the point is not shown.
     */
    public int getIndex(T poi) {
        return mPoiList.indexOf(poi);
    }

    public T getPoiItem(int index) {
        // Out-of-range indexes, including the -1 from getIndex, give null instead of throwing.
        return index >= 0 && index < mPoiList.size() ? mPoiList.get(index) : null;
    }

    /**
     * Uses the same bounds as getPoiItem, so one index gives a point and its marker together.
     */
    public Marker getMarkerItem(int index) {
        return index >= 0 && index < mMarkerList.size() ? mMarkerList.get(index) : null;
    }

    public abstract MarkerOptions getMarkerOptions(Context context, T poi);

    /**
     * Unlike the getters above, this indexes directly and throws for an index outside mPoiList.
     */
    public MarkerOptions getMarkerOptions(Context context, int index) {
        return getMarkerOptions(context, mPoiList.get(index));
    }

    public void addMarkerToMap(Context context, T poi) {
        addMarkerToMap(context, null, poi);
    }

    /**
     * A point already shown (by equals) is skipped.
     */
    public void addMarkerToMap(Context context, MarkerOptions markerOptions, T poi) {
        // contains uses equals, so a second equal point neither adds a marker nor applies the
        // options it was given.
        if (!mPoiList.contains(poi)) {
            mPoiList.add(poi);
            // The point is appended first so that size() - 1 is its index, both for the default
            // options and for the marker's object. For example, with two points shown, the third
            // gets index 2.
            Marker marker = mMap.addMarker(markerOptions == null ? getMarkerOptions(context, mPoiList.size() - 1) : markerOptions);
            marker.setObject(mPoiList.size() - 1);
            mMarkerList.add(marker);
        }
    }

    /**
     * Takes every point's marker off the map and empties both lists; the user's marker stays.
     */
    public void removeMarkersFromMap() {
        for (Marker marker : mMarkerList) {
            if (marker != null) {
                marker.remove();
            }
        }
        // Clearing both lists resets indexing to 0, so markers added later reuse indexes that
        // earlier, removed markers carried.
        mPoiList.clear();
        mMarkerList.clear();
    }

    public void moveCamera(double lat, double lng) {
        moveCamera(lat, lng, false);
    }

    /**
     * The zoom stays as it is.
     */
    public void moveCamera(double lat, double lng, boolean animate) {
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        }
    }

    /**
     * Centre and zoom change in one camera update, rather than moveCamera followed by zoomTo.
     */
    public void moveCameraZoomTo(double lat, double lng, float zoom, boolean animate) {
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    public void zoomTo(float zoom) {
        // Always immediate, never animated, and the current centre is kept.
        mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
    }
}
