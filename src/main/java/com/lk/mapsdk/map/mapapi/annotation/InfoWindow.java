/*
 * Describes an info window attached to a map position. It is built either from a View or from a
 * BitmapDescriptor with click and long-click listeners. The constructor used sets addWithView or
 * addWithBitmapDescriptor, and the listener getters return listeners only in the bitmap mode. Each
 * update method changes one value and then passes this window to the registered
 * LKMap.OnInfoWindowListener. Setters without the update prefix change state without any callback.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.view.View;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.map.LKMap;

/**
 * <p>
 *     地图覆盖物中信息窗图层定义
 * </p>
 *
 */

public final class InfoWindow {

    /**
     * Set only by the View constructor or by updateView; null for a bitmap-based window until
     * updateView is called.
     */
    public View view;

    /**
     * 信息窗资源
     */
    public BitmapDescriptor bitmapDescriptor;

    /**
     * 信息窗位置，为地理位置坐标
     */
    public LatLng position;

    /**
     * 信息窗X轴偏移
     */
    public int xOffset;

    /**
     * 信息窗Y轴偏移
     */
    public int yOffset;

    /**
     * 是否用view创建，标识为用view创建
     */
    public boolean addWithView = false;

    /**
     * 是否用资源创建，true表示由资源创建
     */
    public boolean addWithBitmapDescriptor = false;

    /**
     * 信息窗点击事件对象
     */
    public OnInfoWindowClickListener infoWindowClickListener;

    /**
     * 信息窗长按事件对象
     */
    public OnInfoWindowLongClickListener infoWindowLongClickListener;

    /**
     * 排序字段
     */
    public int sortKey = 0;

    /**
     * Caller data that this class only stores and returns.
     */
    public Object extendData;

    /**
     * Read through isAllowOverlap; changing it calls no listener.
     */
    public boolean allowOverlap = false;

    /**
     * Set by setInfoWindowListener; while it is null, the update methods only change fields.
     */
    public LKMap.OnInfoWindowListener infoWindowListener;

    /**
     * @param view 做为InfoWindow的view，当使用View初始化时，点击和长按事件没有效果
     * @param position 展示位置
     * @param xOffset 展示区域进行的x轴偏移
     * @param yOffset 展示区域进行的y轴偏移
     */
    public InfoWindow(View view, LatLng position, int xOffset, int yOffset) {
        // Both arguments are required; the offsets may be any int, including negative values.
        if (view == null || position == null) {
            throw new IllegalArgumentException("LKMapSDKException: view and position can not be null, please check");
        }
        this.view = view;
        this.position = position;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        // View mode stores no click listeners on this path, so the listener getters return null.
        this.addWithView = true;
    }

    /**
     * @param bitmapDescriptor 做为InfoWindow的资源
     * @param position 展示位置
     * @param xOffset 展示区域进行的x轴偏移
     * @param yOffset 展示区域进行的y轴偏移
     * @param infoWindowClickListener 展示区域对应的点击事件
     * @param infoWindowLongClickListener 展示区域对应的长按事件
     */
    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int xOffset, int yOffset, OnInfoWindowClickListener infoWindowClickListener, OnInfoWindowLongClickListener infoWindowLongClickListener) {
        if (bitmapDescriptor == null || position == null) {
            throw new IllegalArgumentException("LKMapSDKException: bitmapDescriptor and position can not be null");
        }
        // The listeners may be null; only the descriptor and the position are checked.
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
        this.infoWindowClickListener = infoWindowClickListener;
        this.infoWindowLongClickListener = infoWindowLongClickListener;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.addWithBitmapDescriptor = true;
    }

    /**
     * 获取图片资源
     * @return 图片资源
     */
    public BitmapDescriptor getBitmapDescriptor() {
        return this.bitmapDescriptor;
    }

    /**
     * 获取位置坐标
     * @return 位置坐标
     */
    public LatLng getPosition() {
        return this.position;
    }

    /**
     * 获取x轴偏移量
     * @return x轴偏移量
     */
    public int getXOffset() {
        return this.xOffset;
    }

    /**
     * 获取y轴偏移量
     * @return y轴偏移量
     */
    public int getYOffset() {
        return this.yOffset;
    }

    /**
     * 下面两个方法为了定义分为两类事件，否起他注册的点击事件均没作用
     * 是否由资源创建InfoWindow
     * @return true or false
     */
    public boolean isAddWithBitmapDescriptor() {
        return this.addWithBitmapDescriptor;
    }

    /**
     * 是否由View创建InfoWindow
     * @return true or false
     */
    public boolean isAddWithView() {
        return this.addWithView;
    }

    /**
     * 获取当前View对象
     * @return 对应InfoWindow对应的View对象
     */
    public View getView() {
        return view;
    }

    /**
     * 获取点击事件监听
     * @return 点击事件监听
     */
    public OnInfoWindowClickListener getInfoWindowClickListener() {
        // Listeners are returned only for a window built purely from a BitmapDescriptor; a
        // View-based window always gets null.
        if (!this.addWithView && this.addWithBitmapDescriptor) {
            return this.infoWindowClickListener;
        } else {
            return null;
        }
    }

    /**
     * 获取长按事件监听
     * @return 长按事件监听
     */
    public OnInfoWindowLongClickListener getInfoWindowLongClickListener() {
        if (!this.addWithView && this.addWithBitmapDescriptor) {
            return this.infoWindowLongClickListener;
        } else {
            return null;
        }
    }

    /**
     * @return 获取指定信息窗对应额外数据
     */
    public Object getExtendData() {
        return extendData;
    }

    /**
     * @param extendData 设置信息窗对应的额外数据
     */
    public void setExtendData(Object extendData) {
        this.extendData = extendData;
    }

    /**
     * 指定信息窗内容是否可溢过底图显示
     *
     * @param isAllowOverlap 是否可溢过底图显示，默认为false
     */
    public void allowOverlap(boolean isAllowOverlap){
        allowOverlap = isAllowOverlap;
    }

    /**
     * @return 指定信息窗内容是否可溢过底图显示，默认为false
     */
    public boolean isAllowOverlap(){
        return allowOverlap;
    }

    /**
     * @param infoWindowListener 设置信息窗更新监听事件
     */
    public void setInfoWindowListener(LKMap.OnInfoWindowListener infoWindowListener) {
        this.infoWindowListener = infoWindowListener;
    }

    /**
     * 更新图标，详见{@link com.lk.mapsdk.map.mapapi.map.LKMap.OnInfoWindowListener#onInfoWindowUpdate(InfoWindow)}
     * @param bitmapDescriptor 自定义图标资源
     */
    public void updateIcon(BitmapDescriptor bitmapDescriptor) {
        this.bitmapDescriptor = bitmapDescriptor;
        // The descriptor is stored even when it is null, unlike updatePosition and updateView,
        // which ignore null.
        if (this.infoWindowListener != null) {
            this.infoWindowListener.onInfoWindowUpdate(this);
        }
    }

    /**
     * 更新Y轴偏移值
     * 详见{@link com.lk.mapsdk.map.mapapi.map.LKMap.OnInfoWindowListener#onInfoWindowUpdate(InfoWindow)}
     * @param yOffset Y轴偏移值
     */
    public void updateYOffset(int yOffset) {
        // The offset is stored as given, and the listener reads it back from this object.
        this.yOffset = yOffset;
        if (this.infoWindowListener != null) {
            this.infoWindowListener.onInfoWindowUpdate(this);
        }
    }

    /**
     * 更新X轴偏移值
     * 详见{@link com.lk.mapsdk.map.mapapi.map.LKMap.OnInfoWindowListener#onInfoWindowUpdate(InfoWindow)}
     * @param xOffset X轴偏移值
     */
    public void updateXOffset(int xOffset) {
        this.xOffset = xOffset;
        if (this.infoWindowListener != null) {
            this.infoWindowListener.onInfoWindowUpdate(this);
        }
    }

    /**
     * 更新InfoWindow的位置，详见{@link com.lk.mapsdk.map.mapapi.map.LKMap.OnInfoWindowListener#onInfoWindowUpdate(InfoWindow)}
     * @param position 指定位置
     */
    public void updatePosition(LatLng position) {
        // Null leaves the current position in place and skips the callback.
        if (position == null) {
            return;
        }
        this.position = position;
        if (this.infoWindowListener != null) {
            this.infoWindowListener.onInfoWindowUpdate(this);
        }
    }

    /**
     * 更新View，详见{@link com.lk.mapsdk.map.mapapi.map.LKMap.OnInfoWindowListener#onInfoWindowUpdate(InfoWindow)}
     * @param view 信息窗View
     */
    public void updateView(View view) {
        // Null is ignored; a non-null view is stored even on a bitmap-based window, and
        // addWithView stays unchanged.
        if (view == null) {
            return;
        }
        this.view = view;
        if (this.infoWindowListener != null) {
            this.infoWindowListener.onInfoWindowUpdate(this);
        }
    }

    /**
     * 设置InfoWindow的排序字段
     * @param sortKey 排序值
     */
    public void setSortKey(int sortKey) {
        // Unlike the update methods, this calls no listener.
        this.sortKey = sortKey;
    }

    public int getSortKey() {
        return sortKey;
    }

    /**
     * 信息窗InfoWindow点击事件对象
     */
    public interface OnInfoWindowClickListener {
        /**
         * 对InfoWindow信息窗单击事件进行回调
         *
         * @param infoWindow 被单击的信息窗对象
         */
        void onInfoWindowClick(InfoWindow infoWindow);
    }

    /**
     * 信息窗InfoWindow长按事件对象
     */
    public interface OnInfoWindowLongClickListener {
        /**
         * 对InfoWindow信息窗长按事件进行回调
         *
         * @param infoWindow 被长按的信息窗对象
         */
        void onInfoWindowLongClick(InfoWindow infoWindow);
    }
}
