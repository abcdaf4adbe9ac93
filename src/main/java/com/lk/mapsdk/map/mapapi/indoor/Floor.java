/*
 * Holds one floor's name, id, owning building id and limit height, and moves them across Android
 * Parcels, either alone or nested in a Building's floor array. The Parcel constructor must read
 * the four fields in the order writeToParcel writes them. equals and hashCode both cover all four
 * fields.
 */
package com.lk.mapsdk.map.mapapi.indoor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 楼层信息的数据类型，包括楼层名称、楼层Id、建筑物Id和楼层最大高度
 */
public class Floor implements Parcelable {

    /**
     * 楼层名称
     */
    public String mFloorName;

    /**
     * 楼层Id
     */
    public String mFloorId;

    /**
     * 建筑物Id
     */
    public String mBuildingId;

    /**
     * 楼层最大高度
     */
    public int mLimitHeight;

    public Floor() {
    }

    /**
     * mBuildingId ties this floor to a Building by id only; nothing here checks that it matches
     * the id of the Building whose array holds the floor.
     */
    public Floor(String floorName, String floorId, String buildingId, int limitHeight) {
        this.mFloorName = floorName;
        this.mFloorId = floorId;
        this.mBuildingId = buildingId;
        this.mLimitHeight = limitHeight;
    }

    /**
     * The read order name, id, building id, height mirrors writeToParcel. Three strings come
     * first, so swapping any two of them would silently exchange their values instead of failing.
     */
    public Floor(Parcel in) {
        this.mFloorName = in.readString();
        this.mFloorId = in.readString();
        this.mBuildingId = in.readString();
        this.mLimitHeight = in.readInt();
    }

    public static final Creator<Floor> CREATOR = new Creator<Floor>() {
        @Override
        public Floor createFromParcel(Parcel in) {
            return new Floor(in);
        }

        @Override
        public Floor[] newArray(int size) {
            return new Floor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFloorName);
        dest.writeString(mFloorId);
        dest.writeString(mBuildingId);
        dest.writeInt(mLimitHeight);
    }

    /**
     * Objects.equals lets null names and ids compare equal to each other, so two floors made with
     * the no-argument constructor are equal, since both also have height 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Floor)) return false;

        Floor floor = (Floor) o;

        return mLimitHeight == floor.mLimitHeight &&
                Objects.equals(mFloorName, floor.mFloorName) &&
                Objects.equals(mFloorId, floor.mFloorId) &&
                Objects.equals(mBuildingId, floor.mBuildingId);
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public String getFloorId() {
        return mFloorId;
    }

    public String getFloorName() {
        return mFloorName;
    }

    public int getLimitHeight() {
        return mLimitHeight;
    }


    @Override
    public int hashCode() {
        return Objects.hash(mFloorName, mFloorId, mBuildingId, mLimitHeight);
    }

    /**
     * 设置楼层所属建筑物的Id
     * @param buildingId 建筑物Id
     */
    public void setBuildingId(String buildingId) {
        this.mBuildingId = buildingId;
    }

    /**
     * 设置楼层的Id
     * @param floorId 楼层Id
     */
    public void setFloorId(String floorId) {
        this.mFloorId = floorId;
    }

    /**
     * 设置楼层的名称
     * @param floorName 楼层名称
     */
    public void setFloorName(String floorName) {
        this.mFloorName = floorName;
    }

    /**
     * 设置楼层的最大高度
     * @param limitHeight 最大高度
     */
    public void setLimitHeight(int limitHeight) {
        this.mLimitHeight = limitHeight;
    }

}
