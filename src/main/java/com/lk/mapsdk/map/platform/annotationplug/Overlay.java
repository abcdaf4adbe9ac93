/*
 * Holds the shared state of a map annotation: a feature id, a Gson property object and a geometry.
 * The two-argument constructor draws one id from MapIdCreator. It stores that id in mFeatureId and
 * also writes it into the properties under "id", which is where getId reads it back. Equality and
 * hashing combine the properties and the geometry, so the id counts in both.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.google.gson.JsonObject;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

/**
 * 注释的基类，表示对象可以放置在地图上
 * 
 * @param <T> 与注释相关的Geometry对象的类型。
 */
public abstract class Overlay<T extends Geometry> {

    /**
     * The id is kept under this key inside the properties, so it travels with the feature's JSON.
     */
    public static final String ID_KEY = "id";

    public long mFeatureId;
    public JsonObject mJsonObject;
    public T mGeometry;

    public Overlay() {
    }

    public Overlay(JsonObject properties, T geometry) {
        // properties must not be null. The passed object itself is kept and has the id added to
        // it, so the caller's JsonObject is changed.
        long id = MapIdCreator.getId();
        mFeatureId = id;
        mJsonObject = properties;
        mJsonObject.addProperty(ID_KEY, id);
        this.mGeometry = geometry;
    }

    /**
     * 此对象是否可拖拽。
     */
    public abstract boolean isDraggable();
    
    /**
     * 设置是否允许拖拽。
     *
     * @param draggable 是否可拖拽
     */
    public abstract void setDraggable(boolean draggable);

    public abstract String getName();

    public abstract Geometry getOffsetGeometry(NativeMap nativeMapView,
                                               MoveDistancesObject moveDistancesObject,
                                               float x, float y);

    
    /**
     * 获取注释的唯一标识。
     *
     * @return id 注释ID
     */
    public long getId() {
        // Reads the id from the JSON, not from mFeatureId. The two agree unless the "id" property
        // is overwritten later.
        return mJsonObject.get(ID_KEY).getAsLong();
    }

    /**
     * 获取创建时分配的特性id。
     *
     * @return feature id
     */
    public long getFeatureId() {
        return mFeatureId;
    }

    /**
     * 获取与注释相关的JsonObject。
     *
     * @return The annotations JsonObject.
     */
    public JsonObject getFeature() {
        return mJsonObject;
    }

    /**
     * 获取与注释相关的几何图形。
     *
     * @return The geometry.
     */
    public T getGeometry() {
        T geometry = mGeometry;
        // Fails fast when no geometry was set, as happens after the no-argument constructor.
        if (geometry == null) {
            throw new IllegalStateException();
        } else {
            return geometry;
        }
    }

    /**
     * Sets a new geometry to the annotation.
     *
     * @param geometry The new geometry for the annotation.
     */
    public void setGeometry(T geometry) {
        this.mGeometry = geometry;
    }

    /**
     * 返回对象的字符串表示。
     *
     * @return 对象的字符串
     */
    @Override
    public String toString() {
        return getName() + "{"
                + " geometry=" + mGeometry
                + ", properties=" + mJsonObject
                + "}";
    }

    /**
     * 检测两个对象是否相等。
     *
     * @param object 要比较的对象。
     * @return 如果相等则为真。
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Compares exact runtime classes, so overlays of different subclasses are never equal,
        // even when they hold the same data.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Overlay<?> anotherOverlay = (Overlay<?>) object;

        if (!mJsonObject.equals(anotherOverlay.mJsonObject)) {
            return false;
        }
        return mGeometry.equals(anotherOverlay.mGeometry);
    }

    /**
     * 返回对象的哈希码
     *
     * @return hash值
     */
    @Override
    public int hashCode() {
        // Uses the same two parts as equals, so equal overlays get equal hashes.
        int result = mJsonObject.hashCode();
        result = 31 * result + mGeometry.hashCode();
        return result;
    }
}
