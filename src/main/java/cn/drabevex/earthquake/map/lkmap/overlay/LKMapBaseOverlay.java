/*
 * Keeps a set of items of type T on an LKMap as markers, and moves the map camera, as the shared
 * base for concrete overlays. Subclasses supply getMarkerOptions to turn one item into a marker.
 * addMarkerToMap appends the item to mPoiList and the new marker to mMarkerList at the same
 * position, and every lookup and removal depends on those two lists staying index-aligned. A
 * separate user-location marker is built once from the signed-in user's avatar (loaded off the
 * main thread) or from a default drawable, then moved on later calls. Camera helpers choose
 * between an animated and an immediate update.
 */
package cn.drabevex.earthquake.map.lkmap.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.drabevex.android.user.UserBaseUtils;
import cn.drabevex.earthquake.R;
import cn.drabevex.earthquake.util.LocationUtils2;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.image.ImageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.system.ScreenShotUtils;

import com.bumptech.glide.Glide;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图覆盖物
 */
public abstract class LKMapBaseOverlay<T> {
    protected LKMap mMap;
    /**
     * Items shown on the map, in the same order as mMarkerList: position i here belongs to the
     * marker at position i there.
     */
    protected List<T> mPoiList;
    /**
     * User-location marker, null until showMyLocation first builds it. It is not kept in
     * mMarkerList, so removeMarkersFromMap leaves it on the map.
     */
    protected Marker myLocation;
    protected List<Marker> mMarkerList;

    public LKMapBaseOverlay(LKMap map) {
        mMap = map;
        mPoiList = new ArrayList<>();
        mMarkerList = new ArrayList<>();
    }

    /**
     * 显示定位点
     *
     * @param context
     */
    public void showMyLocation(Context context) {
        // Defaults to recentering on the user with an animated camera move.
        showMyLocation(context, true, true);
    }

    /**
     * 显示定位点
     *
     * @param context
     * @param changeCenter 是否修改地图中心点位置
     */
    public void showMyLocation(Context context, boolean changeCenter) {
        showMyLocation(context, changeCenter, true);
    }

    /**
     * 显示定位点
     *
     * @param context
     * @param changeCenter 是否修改地图中心点位置
     * @param isAnim
     */
    public void showMyLocation(Context context, boolean changeCenter, boolean isAnim) {
        // Returns before touching the marker or the camera when the stored user coordinates fail
        // the check, so nothing is shown for an unusable position.
        if (!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))) {
            return;
        }
        // The marker is built once and only moved afterwards; a second call while the avatar is
        // still loading finds myLocation still null and starts another load, whose marker replaces
        // the earlier one.
        if (myLocation == null) {
            // A signed-in user's avatar is loaded asynchronously. Otherwise the else branch builds
            // the marker at once from a bundled default image.
            if (UserBaseUtils.getCurUser(context, false) != null) {
                // An empty avatar string falls back to the fixed default image address, so the
                // download always has a path to fetch.
                Observable.just(TextUtils.isEmpty(UserBaseUtils.getCurUser(context).getAvatar()) ? "https://files.example/res/avatar_default.png" : UserBaseUtils.getCurUser(context).getAvatar()).map(new Function<String, Bitmap>() {
                    @Override
                    public Bitmap apply(String imagePath) throws Throwable {
                        // Runs on the io scheduler because Glide's downloadOnly(...).get() blocks
                        // until the file is on disk. The file is scaled to 22dp square and given
                        // rounded corners of 90 before the result is handed to the main thread.
                        return ImageUtils.toRoundCorner(ImageUtils.getScaledBitmap(Glide.with(context).load(imagePath).downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get().getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)), 90);
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Throwable {
                                // The view is never attached to a window. It is only rendered to a
                                // bitmap by viewShot, and the 4dp padding lets the oval background
                                // show around the avatar.
                                ImageView markerView = new ImageView(context);
                                markerView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                                markerView.setScaleType(ImageView.ScaleType.FIT_XY);
                                markerView.setImageBitmap(bitmap);
                                markerView.setMaxWidth(DimenUtils.dp2px(context, 28));
                                markerView.setMaxHeight(DimenUtils.dp2px(context, 28));
                                markerView.setBackgroundResource(R.drawable.earthquake_my_location_oval_background);
                                // Removes a marker that another load added first, so only one
                                // user-location marker stays on the map.
                                if (myLocation != null) {
                                    mMap.removeOverlay(myLocation);
                                }
                                myLocation = (Marker) mMap.addOverlay(new MarkerOptions()
                                        .position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)))
                                        .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(markerView, true))));
                                // Recentering waits until the marker exists, so after a slow
                                // download the camera moves only when the avatar arrives.
                                if (changeCenter) {
                                    moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), isAnim);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // A failed download or decode is only logged. myLocation stays
                                // null and the camera does not move, so the next call tries the
                                // load again.
                                LogUtils.e(throwable, throwable.getMessage());
                            }
                        });
            } else {
                // Builds the same 4dp-padded oval marker as the async path, but with the packaged
                // default avatar scaled to 22dp. The marker and any recenter are done before this
                // method returns.
                ImageView markerView = new ImageView(context);
                markerView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                markerView.setScaleType(ImageView.ScaleType.FIT_XY);
                markerView.setImageBitmap(ImageUtils.getScaledBitmap(context, cn.drabevex.android.R.drawable.avatar_default, DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)));
                markerView.setMaxWidth(DimenUtils.dp2px(context, 28));
                markerView.setMaxHeight(DimenUtils.dp2px(context, 28));
                markerView.setBackgroundResource(R.drawable.earthquake_my_location_oval_background);
                this.myLocation = (Marker) mMap.addOverlay(new MarkerOptions()
                        .position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)))
                        .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(markerView, true))));
                if (changeCenter) {
                    moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), isAnim);
                }
            }
        } else {
            // Later calls only move the existing marker. The icon is not rebuilt, so a change of
            // avatar after the first build does not show.
            myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
            if (changeCenter) {
                moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), isAnim);
            }
        }
    }

    /**
     * 设置地点点击事件
     *
     * @param listener
     */
    public void setOnMarkerClickListener(LKMap.OnMarkerClickListener listener) {
        // The listener is set on the map itself, not on this overlay. Inside it,
        // getPoiItem(Marker) can turn the clicked marker back into an item, or into null when the
        // marker is not tracked here.
        mMap.setOnMarkerClickListener(listener);
    }

    /**
     * 地点数量
     *
     * @return
     */
    public int getSize() {
        return mPoiList.size();
    }

    /**
     * 获取在地点列表中的位置
     *
     * @param item
     * @return
     */
    public int getIndex(T item) {
        // Linear scan using equals. It returns the first match, or -1 when the item is absent or
        // the list is empty.
        for (int i = 0; i < mPoiList.size(); i++) {
            if (mPoiList.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * 获取在地点列表中的位置
     *
     * @param markerItem
     * @return
     */
    public int getIndex(Marker markerItem) {
        // The position found here is also the position of the matching item in mPoiList.
        for (int i = 0; i < mMarkerList.size(); i++) {
            if (mMarkerList.get(i).equals(markerItem)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 获取地点
     *
     * @param index
     * @return
     */
    public T getPoiItem(int index) {
        // Out-of-range indexes, including -1 from getIndex, give null instead of throwing.
        if (index >= 0 && index < mPoiList.size()) {
            return mPoiList.get(index);
        }
        return null;
    }

    /**
     * 获取地点
     *
     * @param marker
     * @return
     */
    public T getPoiItem(Marker marker) {
        // Finds the marker's position and reads the item at that same position. It returns null
        // for markers not tracked here, such as myLocation.
        for (int i = 0; i < mMarkerList.size(); i++) {
            if (mMarkerList.get(i).equals(marker)) {
                return mPoiList.get(i);
            }
        }
        return null;
    }

    /**
     * 获取地点标注
     *
     * @param index
     * @return
     */
    public Marker getMarkerItem(int index) {
        if (index >= 0 && index < mMarkerList.size()) {
            return mMarkerList.get(index);
        }
        return null;
    }

    /**
     * 获取地点标注
     *
     * @param item
     * @return
     */
    public Marker getMarkerItem(T item) {
        // Depends on both lists having equal length, because the item's position is used to pick
        // its marker.
        for (int i = 0; i < mPoiList.size(); i++) {
            if (mPoiList.get(i).equals(item)) {
                return mMarkerList.get(i);
            }
        }
        return null;
    }

    /**
     * 获取地点列表中指定位置地点的标注选项
     *
     * @param index
     * @return
     */
    public MarkerOptions getMarkerOptions(Context context, int index) {
        // There is no bounds check here: an index outside mPoiList throws
        // IndexOutOfBoundsException.
        return getMarkerOptions(context, mPoiList.get(index));
    }

    public abstract MarkerOptions getMarkerOptions(Context context, T item);

    public void addMarkerToMap(Context context, T item) {
        addMarkerToMap(context, null, item);
    }

    /**
     * Options passed in are used as given. Null options fall back to the subclass's
     * getMarkerOptions.
     */
    public void addMarkerToMap(Context context, MarkerOptions options, T item) {
        // Items already present by equals are skipped, so adding the same item twice creates no
        // second marker.
        if (!mPoiList.contains(item)) {
            // The item is appended before its options are built because the fallback looks it up
            // by index size-1. For example, with 3 items stored, the new item lands at 3 and
            // getMarkerOptions(context, 3) reads it.
            mPoiList.add(item);
            Marker marker = (Marker) mMap.addOverlay(options == null ? getMarkerOptions(context, mPoiList.size() - 1) : options);
            // Stores on the marker itself the item's list position at the moment of insertion.
            marker.setExtendData(mPoiList.size() - 1);
            mMarkerList.add(marker);
        }
    }

    /**
     * Negative or too-large indexes do nothing.
     */
    public void removeMarkerFromMap(int index) {
        Marker item = getMarkerItem(index);
        if (item != null) {
            removeMarkerFromMap(item);
        }
    }

    public void removeMarkerFromMap(T item) {
        Marker mark = getMarkerItem(item);
        if (mark != null) {
            removeMarkerFromMap(mark);
        }
    }

    public void removeMarkerFromMap(Marker mark) {
        if (mark != null) {
            // The item is found through the marker's position, so this lookup must run before the
            // marker leaves mMarkerList. List.remove(Object) drops the first equal item.
            if (getPoiItem(mark) != null) {
                mPoiList.remove(getPoiItem(mark));
            }
            mMarkerList.remove(mark);
            // The map removal runs even when the marker was not in this overlay's lists.
            mMap.removeOverlay(mark);
        }
    }

    /**
     * Removes only item markers; the user-location marker stays. After the clear, new items start
     * again at position 0.
     */
    public void removeMarkersFromMap() {
        for (Marker mark : mMarkerList) {
            mMap.removeOverlay(mark);
        }
        mPoiList.clear();
        mMarkerList.clear();
    }

    public void moveCamera(double lat, double lng) {
        // Unlike showMyLocation, the short camera overloads default to an immediate, non-animated
        // move.
        moveCamera(lat, lng, false);
    }

    public void moveCamera(double lat, double lng, boolean isAnim) {
        // isAnim chooses animateMapStatus for a gradual move or setMapStatus to jump at once.
        if (isAnim) {
            mMap.animateMapStatus(MapStatusUpdateFactory.buildUpdateByCenter(new LatLng(lat, lng)));
        } else {
            mMap.setMapStatus(MapStatusUpdateFactory.buildUpdateByCenter(new LatLng(lat, lng)));
        }
    }

    public void moveCameraZoomTo(double lat, double lng, float zoom) {
        moveCameraZoomTo(lat, lng, zoom, false);
    }

    /**
     * Makes the same animate-or-jump choice, but the update sets the centre and the zoom together.
     */
    public void moveCameraZoomTo(double lat, double lng, float zoom, boolean isAnim) {
        if (isAnim) {
            mMap.animateMapStatus(MapStatusUpdateFactory.buildUpdateByCenterAndZoom(new LatLng(lat, lng), zoom));
        } else {
            mMap.setMapStatus(MapStatusUpdateFactory.buildUpdateByCenterAndZoom(new LatLng(lat, lng), zoom));
        }
    }

    public void zoomTo(float zoom) {
        zoomTo(zoom, false);
    }

    /**
     * Only a zoom level is passed here; no centre is given.
     */
    public void zoomTo(float zoom, boolean isAnim) {
        if (isAnim) {
            mMap.animateMapStatus(MapStatusUpdateFactory.buildUpdateByZoomLevel(zoom));
        } else {
            mMap.setMapStatus(MapStatusUpdateFactory.buildUpdateByZoomLevel(zoom));
        }
    }
}
