/*
 * Pairs a Building with one floor as the indoor view data, and moves the pair across Android
 * Parcels. Each half is parceled by its own class. Equality here therefore rests on
 * Building.equals and Floor.equals.
 */
package com.lk.mapsdk.map.mapapi.indoor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 室内图数据，包含建筑物信息和建筑物楼层信息
 */
public class IndoorDisplay implements Parcelable{

    /**
     * 建筑物信息
     */
    public Building mBuilding;

    /**
     * 建筑物中某一层的楼层信息
     */
    public Floor mFloor;

    /**
     * No check is made that floor belongs to building, for example that its building id matches.
     */
    public IndoorDisplay(Building building, Floor floor) {
        this.mBuilding = building;
        this.mFloor = floor;
    }

    /**
     * Each readParcelable gets the matching class loader to recreate the nested object. The
     * Building must be read before the Floor because writeToParcel writes them in that order.
     */
    public IndoorDisplay(Parcel in) {
        this.mBuilding = in.readParcelable(Building.class.getClassLoader());
        this.mFloor = in.readParcelable(Floor.class.getClassLoader());
    }

    public static final Creator<IndoorDisplay> CREATOR = new Creator<IndoorDisplay>() {
        @Override
        public IndoorDisplay createFromParcel(Parcel in) {
            return new IndoorDisplay(in);
        }

        @Override
        public IndoorDisplay[] newArray(int size) {
            return new IndoorDisplay[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBuilding, flags);
        dest.writeParcelable(mFloor, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof IndoorDisplay)) return false;

        IndoorDisplay that = (IndoorDisplay) o;

        return Objects.equals(mBuilding, that.mBuilding)
                && Objects.equals(mFloor, that.mFloor);
    }

    public Building getBuilding() {
        return mBuilding;
    }

    public Floor getFloor() {
        return mFloor;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mBuilding, mFloor);
    }

    /**
     * 设置建筑物信息
     * @param building 建筑物信息
     */
    public void setBuilding(Building building) {
        mBuilding = building;
    }

    /**
     * 设置楼层信息
     * @param floor 楼层信息
     */
    public void setFloor(Floor floor) {
        this.mFloor = floor;
    }
}
