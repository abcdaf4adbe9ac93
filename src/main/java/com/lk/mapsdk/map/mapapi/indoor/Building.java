/*
 * Holds one building's id, type code, floor count, name and array of Floor records, and moves them
 * across Android Parcels. writeToParcel and the Parcel constructor must handle the five fields in
 * the same order, with the floors nested through Floor's own parcel code. equals and hashCode both
 * cover all five fields and compare the floors element by element.
 */
package com.lk.mapsdk.map.mapapi.indoor;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Objects;

/**
 * 建筑物信息，包含建筑物标识，建筑物名称，建筑物类型，楼层数以及楼层信息
 */
public class Building implements Parcelable {

    /**
     * 无建筑类型
     */
    public static final int None = 0x0;

    /**
     * 室外建筑类型
     */
    public static final int Outdoor = 0x1;

    /**
     * 室内建筑类型
     */
    public static final int Indoor = 0x2;

    /**
     * 室内室外综合型建筑
     */
    public static final int Common = 0x3;

    /**
     * Runtime-retained marker for mBuildingType. It lists no allowed values, and the constructor
     * and setter accept any int. Common's value 0x3 equals Outdoor | Indoor.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface BuildingType {}

    /**
     * 建筑物标识
     */
    public String mBuildingId;

    /**
     * 建筑物类型
     */
    @BuildingType
    public int mBuildingType;

    /**
     * 建筑物楼层数
     */
    public int mFloorNum;

    /**
     * 建筑物名称
     */
    public String mBuildName;

    /**
     * 建筑物下各楼层信息
     */
    public Floor[] mFloors;

    public Building() {
    }

    /**
     * Stores the floors array reference as given, without copying it. floorNum is kept apart from
     * floors.length, and the setters below likewise change either one without updating the other.
     */
    public Building(String buildingId, int buildingType, int floorNum, String buildName, Floor[] floors) {
        this.mBuildingId = buildingId;
        this.mBuildingType = buildingType;
        this.mFloorNum = floorNum;
        this.mBuildName = buildName;
        this.mFloors = floors;
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, type, floor count,
     * name, floors. Reordering either side would shift every later read. createTypedArray rebuilds
     * each element through Floor.CREATOR.
     */
    public Building(Parcel in) {
        this.mBuildingId = in.readString();
        this.mBuildingType = in.readInt();
        this.mFloorNum = in.readInt();
        this.mBuildName = in.readString();
        this.mFloors = in.createTypedArray(Floor.CREATOR);
    }

    public static final Creator<Building> CREATOR = new Creator<Building>() {
        @Override
        public Building createFromParcel(Parcel in) {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size) {
            return new Building[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mBuildingId);
        dest.writeInt(mBuildingType);
        dest.writeInt(mFloorNum);
        dest.writeString(mBuildName);
        dest.writeTypedArray(mFloors, flags);
    }


    /**
     * Arrays.equals compares the floors pairwise with Floor.equals, so two buildings holding
     * distinct but equal floor arrays are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof Building)) return false;

        Building building = (Building) o;

        return mBuildingType == building.mBuildingType &&
                mFloorNum == building.mFloorNum &&
                Objects.equals(mBuildingId, building.mBuildingId) &&
                Objects.equals(mBuildName, building.mBuildName) &&
                Arrays.equals(mFloors, building.mFloors);
    }

    public String getBuildName() {
        return mBuildName;
    }

    public String getBuildingId() {
        return mBuildingId;
    }

    public int getBuildingType() {
        return mBuildingType;
    }

    public int getFloorNum() {
        return mFloorNum;
    }

    /**
     * Returns the stored array itself, so a caller's edits to it change this Building's equals and
     * hashCode results.
     */
    public Floor[] getFloors() {
        return mFloors;
    }

    /**
     * Arrays.hashCode gives equal hashes for equal floor arrays, which keeps this consistent with
     * equals; hashing the array object directly would use identity.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mBuildingId, mBuildingType, mFloorNum, mBuildName, Arrays.hashCode(mFloors));
    }

    /**
     * 设置建筑物的名称
     * @param buildName 建筑物的名称
     */
    public void setBuildName(String buildName) {
        this.mBuildName = buildName;
    }

    /**
     * 设置建筑物的ID
     * @param buildingId 建筑物的ID
     */
    public void setBuildingId(String buildingId) {
        this.mBuildingId = buildingId;
    }

    /**
     * 设置建筑物的类型
     * @param buildingType 建筑物类型
     */
    public void setBuildingType(int buildingType) {
        this.mBuildingType = buildingType;
    }

    /**
     * 设置建筑物的楼层数量
     * @param floorNum 建筑物楼层数
     */
    public void setFloorNum(int floorNum) {
        this.mFloorNum = floorNum;
    }

    /**
     * 设置建筑物下的楼层
     * @param floors 每个楼层的信息
     */
    public void setFloors(Floor[] floors) {
        this.mFloors = floors;
    }
}
