/*
 * Keeps a Google map's markers for items of type T in two parallel lists, where the item at index
 * i in mPoiList owns the marker at index i in mMarkerList, and lets callers find one from the
 * other by item, marker or index. Subclasses supply getMarkerOptions to turn an item into a
 * marker. addMarkerToMap appends to both lists together and the remove methods take from both,
 * which keeps the positions aligned. A separate user-location marker in myLocation is built or
 * moved by showMyLocation, apart from the item lists. The camera helpers pan, zoom or do both,
 * either at once or animated.
 */
package cn.drabevex.earthquake.map.gmap.overlay;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class GMapBaseOverlay<T> {
    protected GoogleMap mMap;
    protected List<T> mPoiList;
    protected List<Marker> mMarkerList;

    /**
     * Marker for the user's position, null until showMyLocation first places it; it is never put
     * in mMarkerList, so removeMarkersFromMap leaves it on the map.
     */
    protected Marker myLocation;

    public GMapBaseOverlay(GoogleMap map) {
        this.mMap = map;
        this.mPoiList = new ArrayList<T>();
        this.mMarkerList = new ArrayList<Marker>();
    }

    /**
     * Defaults to moving the camera, with animation.
     */
    public void showMyLocation(Context context){
        showMyLocation(context, true, true);
    }
    public void showMyLocation(Context context, boolean isMoveCamera){
        showMyLocation(context, isMoveCamera, true);
    }
    /**
     * Does nothing when the stored user coordinates fail LocationUtils2.checkLatLng. Otherwise the
     * first call builds an avatar marker bounded to 28dp and later calls only reposition it; the
     * camera follows only when isMoveCamera is set, animated when isAnima is set.
     */
    public void showMyLocation(Context context, boolean isMoveCamera, boolean isAnima){
        if(!LocationUtils2.checkLatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context))){
            return;
        }
        // The logged-in branch creates the marker asynchronously, so myLocation stays null until
        // the download finishes. A second call made before then starts another download, whose
        // result only moves the marker already added.
        if(myLocation == null) {
            // A logged-in user gets their avatar, or a default image URL when the avatar is empty;
            // with no user the bundled default drawable is used synchronously in the else branch.
            if(UserBaseUtils.getCurUser(context, false) != null) {
                Observable.just(TextUtils.isEmpty(UserBaseUtils.getCurUser(context).getAvatar()) ? "https://cdn.example/res/avatar_default.png" : UserBaseUtils.getCurUser(context).getAvatar())
                        .map(new Function<String, Bitmap>() {
                            @Override
                            public Bitmap apply(String s) throws Throwable {
                                // Glide's get() blocks until the download finishes, which is why
                                // this step runs on the io scheduler; the file is then scaled to
                                // 22dp square and rounded with radius 90.
                                File imageFile =  Glide.with(context).load(s).downloadOnly(DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)).get();
                                return ImageUtils.toRoundCorner(ImageUtils.getScaledBitmap(imageFile.getAbsolutePath(), DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)), 90);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Bitmap>() {
                            @Override
                            public void accept(Bitmap bitmap) throws Throwable {
                                // Runs on the main thread because it builds a view and touches the
                                // map; the avatar sits in 4dp padding over the oval background and
                                // the view is snapshotted into the marker bitmap.
                                ImageView imageView = new ImageView(context);
                                imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(bitmap);
                                imageView.setMaxWidth(DimenUtils.dp2px(context, 28));
                                imageView.setMaxHeight(DimenUtils.dp2px(context, 28));
                                imageView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.earthquake_my_location_oval_background);
                                // A call made while this download ran may already have placed the
                                // marker, so it is reused instead of adding a second one.
                                if (myLocation != null) {
                                    myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
                                } else {
                                    myLocation = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)))
                                            .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true))));
                                }
                                if (isMoveCamera) {
                                    moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), isAnima);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {
                                // A failed download is only logged, so no location marker appears
                                // and myLocation stays null.
                                LogUtils.e(throwable, throwable.getMessage());
                            }
                        });
            }else{
                // Same view as the logged-in branch but with the bundled default avatar, so the
                // marker exists before this method returns.
                ImageView imageView = new ImageView(context);
                imageView.setPadding(DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4), DimenUtils.dp2px(context, 4));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(ImageUtils.getScaledBitmap(context, cn.drabevex.android.R.drawable.avatar_default, DimenUtils.dp2px(context, 22), DimenUtils.dp2px(context, 22)));
                imageView.setMaxWidth(DimenUtils.dp2px(context, 28));
                imageView.setMaxHeight(DimenUtils.dp2px(context, 28));
                imageView.setBackgroundResource(cn.drabevex.earthquake.R.drawable.earthquake_my_location_oval_background);
                myLocation = mMap.addMarker(new MarkerOptions().position(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)))
                        .icon(BitmapDescriptorFactory.fromBitmap(ScreenShotUtils.viewShot(imageView, true))));
                if(isMoveCamera) {
                    moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), isAnima);
                }
            }
        }else{
            // An existing marker keeps its icon; only its position is refreshed.
            myLocation.setPosition(new LatLng(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context)));
            if(isMoveCamera) {
                moveCamera(LocationUtils2.getUserLat(context), LocationUtils2.getUserLng(context), isAnima);
            }
        }
    }

    /**
     * Builds the icon and position for one item; addMarkerToMap calls it when no options are
     * passed.
     */
    public abstract MarkerOptions getMarkerOptions(Context context, T item);

    public void setOnMarkerClickListener(GoogleMap.OnMarkerClickListener listener) {
        mMap.setOnMarkerClickListener(listener);
    }

    public int getSize() {
        return mPoiList.size();
    }

    /**
     * Linear search by equals; returns -1 when the item is absent.
     */
    public int getIndex(T item) {
        for(int i=0; i<mPoiList.size(); i++){
            if(mPoiList.get(i).equals(item)){
                return i;
            }
        }
        return -1;
    }

    public int getIndex(Marker marker) {
        for(int i=0; i<mMarkerList.size(); i++){
            if(mMarkerList.get(i).equals(marker)){
                return i;
            }
        }
        return -1;
    }

    public T getPoiItem(int index) {
        if (index >= 0 && index < mPoiList.size()) {
            return mPoiList.get(index);
        }
        return null;
    }

    /**
     * Finds the marker's position in mMarkerList and returns the item at the same index in
     * mPoiList, or null when the marker is not held here.
     */
    public T getPoiItem(Marker marker) {
        for(int i=0; i<mMarkerList.size(); i++){
            if(mMarkerList.get(i).equals(marker)){
                return mPoiList.get(i);
            }
        }
        return null;
    }

    public Marker getMarkerItem(int index) {
        if (index >= 0 && index < mMarkerList.size()) {
            return mMarkerList.get(index);
        }
        return null;
    }

    /**
     * Finds the item's position in mPoiList and returns the marker at the same index, or null when
     * the item is not held here.
     */
    public Marker getMarkerItem(T item) {
        for(int i=0; i<mPoiList.size(); i++){
            if(mPoiList.get(i).equals(item)){
                return mMarkerList.get(i);
            }
        }
        return null;
    }

    /**
     * Unlike getPoiItem, the index is not checked, so an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public MarkerOptions getMarkerOptions(Context context, int index) {
        return getMarkerOptions(context, mPoiList.get(index));
    }

    public void addMarkerToMap(Context context, T item) {
        addMarkerToMap(context, null, item);
    }

    /**
     * An item already present by equals is ignored, so adding it twice leaves one marker. Given
     * options are used as they are; with null the subclass builds them from the item just
     * appended.
     */
    public void addMarkerToMap(Context context, MarkerOptions markerOptions, T item) {
        if (!mPoiList.contains(item)) {
            mPoiList.add(item);
            Marker marker = mMap.addMarker(markerOptions == null ? getMarkerOptions(context, mPoiList.size() - 1) : markerOptions);
            // The tag records the list position at the time of adding, e.g. the third item added
            // gets tag 2.
            marker.setTag(mPoiList.size() - 1);
            mMarkerList.add(marker);
        }
    }

    public void removeMarkerFromMap(int index) {
        Marker marker = getMarkerItem(index);
        if (marker != null) {
            removeMarkerFromMap(marker);
        }
    }

    public void removeMarkerFromMap(T item) {
        Marker marker = getMarkerItem(item);
        if (marker != null) {
            removeMarkerFromMap(marker);
        }
    }

    /**
     * Acts only when both lists hold something and marker is not null. The item is looked up
     * before the marker leaves mMarkerList, because the lookup depends on the marker's index
     * there.
     */
    public void removeMarkerFromMap(Marker marker) {
        if (mPoiList != null && mPoiList.size() > 0 && mMarkerList != null && mMarkerList.size() > 0 && marker != null) {
            if(getPoiItem(marker) != null){
                mPoiList.remove(getPoiItem(marker));
            }
            // Removing from the list keeps it aligned with mPoiList; marker.remove() is what takes
            // it off the map.
            mMarkerList.remove(marker);
            marker.remove();
        }
    }

    /**
     * Takes every held marker off the map and then empties both lists; when either list is empty
     * nothing happens, and myLocation is not touched.
     */
    public void removeMarkersFromMap() {
        if (mPoiList != null && mPoiList.size() > 0 && mMarkerList != null && mMarkerList.size() > 0) {
            for(Marker marker : mMarkerList){
                if(marker != null) marker.remove();
            }
            mPoiList.clear();
            mMarkerList.clear();
        }
    }

    public void moveCamera(double lat, double lng) {
        moveCamera(lat, lng, false);
    }

    /**
     * Pans to the point and keeps the current zoom; animateCamera eases there while moveCamera
     * jumps.
     */
    public void moveCamera(double lat, double lng, boolean isAnima) {
        if (isAnima) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
        }
    }

    public void moveCameraZoomTo(double lat, double lng, float toSize) {
        moveCameraZoomTo(lat, lng, toSize, false);
    }

    /**
     * Centres on the point and sets zoom level toSize in one camera update.
     */
    public void moveCameraZoomTo(double lat, double lng, float toSize, boolean isAnima) {
        if (isAnima) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), toSize));
        } else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), toSize));
        }
    }

    public void zoomTo(float toSize) {
        zoomTo(toSize, false);
    }

    /**
     * Changes only the zoom level and leaves the centre where it is.
     */
    public void zoomTo(float toSize, boolean isAnima) {
        if (isAnima) {
            mMap.animateCamera(CameraUpdateFactory.zoomTo(toSize));
        } else {
            mMap.moveCamera(CameraUpdateFactory.zoomTo(toSize));
        }
    }
}
