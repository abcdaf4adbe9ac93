/*
 * Manages markers on a Tencent map, one per data item of type T, plus a separate marker for the
 * user's own location. Subclasses supply getMarkerOptions to turn an item into marker options.
 * addMarkerToMap stores each item and its marker at the same index in two parallel lists, and
 * every lookup and removal method depends on that pairing. showMyLocation creates or moves the
 * location marker, loading the user's avatar off the main thread when someone is logged in. The
 * camera helpers move or animate the same map.
 */
package cn.drabevex.earthquake.map.tmap.overlay;

import android.annotation.SuppressLint;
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

import com.bumptech.glide.Glide;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public abstract class TMapBaseOverlay<T> {
    /**
     * Items shown on the map; index i here pairs with index i of mMarkerList, and equals() decides
     * identity for the duplicate check and all lookups.
     */
    protected List<T> mPoiList;
    /**
     * Markers created for the items, kept in the same order as mPoiList.
     */
    protected List<Marker> mMarkerList;
    protected TencentMap mMap;
    /**
     * User-location marker; it is never put in mMarkerList, so removeMarkersFromMap and the index
     * lookups leave it untouched.
     */
    protected Marker myLocation;

    public TMapBaseOverlay(TencentMap map) {
        mMap = map;
        mPoiList = new ArrayList<T>();
        mMarkerList = new ArrayList<Marker>();
    }

    /**
     * Shows the location marker and recentres the camera with animation.
     */
    public void showMyLocation(final Context context) {
        showMyLocation(context, true, true);
    }

    public void showMyLocation(final Context context, boolean moveCamera) {
        showMyLocation(context, moveCamera, true);
    }

    /**
     * Places or moves the marker at the stored user coordinates, and returns at once when
     * checkLatLng rejects them. The first call creates the marker, asynchronously for a logged-in
     * user and immediately otherwise; later calls only move it. The camera moves only after the
     * marker is placed, and only when moveCamera is true.
     */
    @SuppressLint("CheckResult")
    public void showMyLocation(final Context context, boolean moveCamera, boolean animate) {
        if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))) {
            return;
        }
        // While the avatar is loading, myLocation is still null, so a second call in that window
        // starts another load, whose result only moves the marker already added.
        if (myLocation == null) {
            if (UserBaseUtils.getCurUser(context, false) != null) {
                // Logged-in user: load the avatar in the background and use it as the location marker
                Observable.just(TextUtils.isEmpty(UserBaseUtils.getCurUser(context).getAvatar()) ? "https://static.example/res/avatar_default.png" : UserBaseUtils.getCurUser(context).getAvatar())
                        .map(new Function<String, Bitmap>() {
                            @Override
                            public Bitmap apply(String imgPath) throws Throwable {
                                // Runs on the io scheduler because Glide's get() blocks until the
                                // download finishes; the file is decoded to a 22dp square and then
                                // rounded by toRoundCorner with 90.
                                Bitmap bitmap = ImageUtils.getScaledBitmap(Glide.with(context).load(imgPath).downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get().getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22));
                                bitmap = ImageUtils.toRoundCorner(bitmap, 90);
                                return bitmap;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Throwable {
                                // Back on the main thread, the bitmap is placed in an ImageView
                                // with 4dp padding over the oval background, and viewShot captures
                                // that view as the marker icon.
                                ImageView imageView = new ImageView(context);
                                imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(bitmap);
                                imageView.setMaxWidth(DimenUtils.dp2px(context, 28));
                                imageView.setMaxHeight(DimenUtils.dp2px(context, 28));
                                imageView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.earthquake_my_location_oval_background);
                                // An earlier load may already have created the marker; in that
                                // case only its position is updated and this icon is dropped.
                                if (myLocation != null) {
                                    myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
                                } else {
                                    myLocation = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true))));
                                }
                                if (moveCamera) {
                                    moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), animate);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // A failed download or decode is only logged and no marker is
                                // added, so myLocation stays null and the next call tries again.
                                LogUtils.e(throwable, throwable.getMessage());
                            }
                        });
            } else {
                // No logged-in user: the bundled default avatar is drawn synchronously, so the
                // marker exists before this method returns.
                ImageView imageView = new ImageView(context);
                imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(ImageUtils.getScaledBitmap(context, cn.drabevex.android.R.drawable.avatar_default, DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)));
                imageView.setMaxWidth(DimenUtils.dp2px(context, 28));
                imageView.setMaxHeight(DimenUtils.dp2px(context, 28));
                imageView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.earthquake_my_location_oval_background);
                myLocation = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))).icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true))));
                if (moveCamera) {
                    moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), animate);
                }
            }
        } else {
            // The marker already exists, so only its position follows the stored coordinates; its
            // icon is not rebuilt.
            myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
            if (moveCamera) {
                moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), animate);
            }
        }
    }

    /**
     * The listener is set on the map itself, so it receives clicks on every marker there,
     * including the location marker.
     */
    public void setOnMarkerClickListener(TencentMap.OnMarkerClickListener listener) {
        mMap.setOnMarkerClickListener(listener);
    }

    public int getSize() {
        return mPoiList.size();
    }

    /**
     * Linear search using equals(); returns -1 when the item is absent.
     */
    public int getIndex(T poi) {
        for (int i = 0; i < mPoiList.size(); i++) {
            if (mPoiList.get(i).equals(poi)) {
                return i;
            }
        }
        return -1;
    }

    public int getIndex(Marker marker) {
        for (int i = 0; i < mMarkerList.size(); i++) {
            if (mMarkerList.get(i).equals(marker)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null instead of throwing for an out-of-range index.
     */
    public T getPoiItem(int index) {
        if (index >= 0 && index < mPoiList.size()) {
            return mPoiList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Finds the marker's index and returns the item at that same index, relying on the two lists
     * staying parallel; returns null if the marker is not tracked.
     */
    public T getPoiItem(Marker marker) {
        for (int i = 0; i < mMarkerList.size(); i++) {
            if (mMarkerList.get(i).equals(marker)) {
                return mPoiList.get(i);
            }
        }
        return null;
    }

    public Marker getMarkerItem(int index) {
        if (index >= 0 && index < mMarkerList.size()) {
            return mMarkerList.get(index);
        } else {
            return null;
        }
    }

    public Marker getMarkerItem(T poi) {
        for (int i = 0; i < mPoiList.size(); i++) {
            if (mPoiList.get(i).equals(poi)) {
                return mMarkerList.get(i);
            }
        }
        return null;
    }

    public abstract MarkerOptions getMarkerOptions(Context context, T poi);

    /**
     * No range check: an index outside mPoiList throws IndexOutOfBoundsException from List.get.
     */
    public MarkerOptions getMarkerOptions(Context context, int index) {
        return getMarkerOptions(context, mPoiList.get(index));
    }

    public void addMarkerToMap(Context context, T poi) {
        addMarkerToMap(context, null, poi);
    }

    /**
     * Skips items already present by equals(), so adding the same item twice yields one marker.
     * The item is appended first so that size() - 1 is its index: on an empty list the first item
     * gets index 0, and its marker gets tag 0. Null options ask the subclass to build them from
     * that index.
     */
    public void addMarkerToMap(Context context, MarkerOptions markerOptions, T poi) {
        if (!mPoiList.contains(poi)) {
            mPoiList.add(poi);
            Marker marker = mMap.addMarker(markerOptions == null ? getMarkerOptions(context, mPoiList.size() - 1) : markerOptions);
            marker.setTag(mPoiList.size() - 1);
            mMarkerList.add(marker);
        }
    }

    /**
     * Out-of-range indices are ignored; otherwise this delegates to the Marker overload.
     */
    public void removeMarkerFromMap(int index) {
        Marker marker = getMarkerItem(index);
        if (marker != null) {
            removeMarkerFromMap(marker);
        }
    }

    /**
     * Items with no tracked marker are ignored.
     */
    public void removeMarkerFromMap(T poi) {
        Marker marker = getMarkerItem(poi);
        if (marker != null) {
            removeMarkerFromMap(marker);
        }
    }

    /**
     * Does nothing unless both lists hold entries. The item is removed by value, not by position,
     * because T erases to Object and so selects List.remove(Object). The marker then leaves both
     * its list and the map, and every later entry shifts down one index in both lists.
     */
    public void removeMarkerFromMap(Marker marker) {
        if (mPoiList != null && mPoiList.size() > 0 && mMarkerList != null && mMarkerList.size() > 0) {
            if (marker != null) {
                if (getPoiItem(marker) != null) {
                    mPoiList.remove(getPoiItem(marker));
                }
                mMarkerList.remove(marker);
                marker.remove();
            }
        }
    }

    /**
     * Removes every tracked marker from the map and empties both lists; the location marker stays.
     */
    public void removeMarkersFromMap() {
        if (mPoiList != null && mPoiList.size() > 0 && mMarkerList != null && mMarkerList.size() > 0) {
            for (Marker marker : mMarkerList) {
                if (marker != null) {
                    marker.remove();
                }
            }
            mPoiList.clear();
            mMarkerList.clear();
        }
    }

    /**
     * Recentres instantly without changing the zoom level.
     */
    public void moveCamera(double lat, double lng) {
        moveCamera(lat, lng, false);
    }

    /**
     * animate chooses a smooth animateCamera transition; otherwise moveCamera jumps immediately.
     */
    public void moveCamera(double lat, double lng, boolean animate) {
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        }
    }

    /**
     * Sets the centre and the zoom in one camera update.
     */
    public void moveCameraZoomTo(double lat, double lng, float zoom) {
        moveCameraZoomTo(lat, lng, zoom, false);
    }

    public void moveCameraZoomTo(double lat, double lng, float zoom, boolean animate) {
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
        }
    }

    /**
     * Changes only the zoom and keeps the current centre.
     */
    public void zoomTo(float zoom) {
        zoomTo(zoom, false);
    }

    public void zoomTo(float zoom, boolean animate) {
        if (animate) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        } else {
            mMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }
}
