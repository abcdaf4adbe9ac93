/*
 * Axis-aligned latitude/longitude box held as a northeast and a southwest corner, plus four
 * doubles copying the corners' coordinates. Boxes come from two corners, a point list, a map tile
 * index or the whole world. The list path and include grow the box one point at a time through
 * updateLatLngBound, which rewrites both corners and the doubles. include mutates and returns the
 * same object.
 */
package com.lk.mapsdk.base.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 用于描述二维坐标点包围盒的类
 */
public final class LatLngBounds implements Parcelable {

    /**
     * Either corner may be null when a box was built from a null, empty or null-headed list;
     * several methods treat that as an empty box.
     */
    public LatLng mNortheast;
    public LatLng mSouthwest;
    /**
     * These four mirror the corner coordinates and are refreshed wherever a corner is set; they
     * stay 0 while the corners are null.
     */
    public double latitudeNorth;
    public double longitudeEast;
    public double latitudeSouth;
    public double longitudeWest;

    /** 最大纬度. **/
    public static final double MAX_LATITUDE = 90;
    /** 最小纬度. **/
    public static final double MIN_LATITUDE = -90;
    /** 最大经度. **/
    public static final double MAX_LONGITUDE = 180;
    /** 最小经度. **/
    public static final double MIN_LONGITUDE = -180;

    /**
     * 构造一个包围GEO(地理坐标系)坐标点list的包围盒
     *
     * @param points  需要包围的GEO坐标点list
     */
    public LatLngBounds(List<LatLng> points) {
        // 经纬度非法
        if (points == null || points.isEmpty()) {
            // With no points both corners stay null and buildLatLngBound adds nothing, leaving an
            // empty box that isValid reports as false.
            mNortheast = null;
            mSouthwest = null;
        }

        buildLatLngBound(points);

    }

    /**
     * 构造一个包围GEO(地理坐标系)坐标点list的包围盒
     *
     * @param northeast  包围盒东北角的地理坐标点
     * @param southwest  包围盒西南角的地理坐标点
     */
    public LatLngBounds(LatLng northeast, LatLng southwest) {
        // Corners must already be ordered, but equal values pass, so a single point gives a
        // zero-size box. A box spanning the 180th meridian cannot be built this way.
        if (northeast.getLatitude() < southwest.getLatitude()) {
            throw new IllegalArgumentException("latNorth cannot be less than latSouth");// [-90,90]
        }

        if (northeast.getLongitude() < southwest.getLongitude()) {
            throw new IllegalArgumentException("lonEast cannot be less than lonWest");// [-180,180]
        }

        this.mNortheast = northeast;
        this.mSouthwest = southwest;
        this.latitudeNorth = northeast.getLatitude();
        this.longitudeEast = northeast.getLongitude();
        this.latitudeSouth = southwest.getLatitude();
        this.longitudeWest = southwest.getLongitude();
    }

    /**
     * 根据二维平面上一个点的tile范围生成该tile在地图上的经纬度包围盒
     *
     * @param tileX      当前tile所在的x坐标
     * @param tileY      当前tile所在的y坐标
     * @param level      瓦片地图层级
     */
    public LatLngBounds(int tileX, int tileY, int level) {
        // Tile rows count southward, so the north edge uses row tileY and the south edge uses
        // tileY + 1. At level 0, tile (0,0) spans longitude -180 to 180 and latitude about -85.05
        // to 85.05.
        mNortheast = new LatLng(lat_(level, tileY), lon_(level, tileX + 1));
        mSouthwest = new LatLng(lat_(level, tileY + 1), lon_(level, tileX));
        if (mNortheast != null) {
            latitudeNorth = mNortheast.getLatitude();
            longitudeEast = mNortheast.getLongitude();
        }
        if (mSouthwest != null) {
            latitudeSouth = mSouthwest.getLatitude();
            longitudeWest = mSouthwest.getLongitude();
        }
    }

    /**
     * 生成一个经纬度范围为[-180,180]，[-90,90]的包围盒
     *
     * @return  经纬度范围为[-180,180]，[-90,90]的包围盒
     */
    public static LatLngBounds getWorldBound() {
        // Latitude ±90 goes past the roughly ±85.05 that tile bounds reach, so this box covers the
        // full globe rather than only the tiled area.
        return new LatLngBounds(new LatLng(MAX_LATITUDE, MAX_LONGITUDE), new LatLng(MIN_LATITUDE, MIN_LONGITUDE));
    }

    /**
     * 将在地图上的tile的y坐标转换为纬度
     *
     * @param level      瓦片地图层级
     * @param tileY      当前tile所在的y坐标
     * @return  该tile边界对应的纬度
     */
    public static double lat_(final int level, final int tileY) {
        // Inverse Web Mercator: the row maps to y from π down to -π, and latitude is
        // atan(sinh(y)), with sinh written via exp. Row 0 gives about 85.05°.
        double degree = Math.PI - tileY * 2.0 * Math.PI / Math.pow(2, level);
        return Math.toDegrees(Math.atan((Math.exp(degree) - Math.exp(-degree)) * 0.5));
    }

    /**
     * 将在地图上的tile的x坐标转换为经度
     *
     * @param level      瓦片地图层级
     * @param tileX      当前tile所在的x坐标
     * @return  该tile边界对应的经度
     */
    public static double lon_(final int level, final int tileX) {
        // Columns split 360° evenly: level 1, column 1 gives 1 / 2 * 360 - 180 = 0, the prime
        // meridian.
        return tileX / Math.pow(2, level) * 360.0 - 180.0;
    }

    /**
     * 依次对包围盒包围的点进行判断，获得新的东北角坐标和西南角坐标
     *
     *@param points geo(地理坐标点)list
     *
     */
    private void buildLatLngBound(List<LatLng> points) {
        if (points == null) {
            return;
        }
        // 遇到null值时停止
        for (int i = 0; i < points.size(); i++) {
            LatLng point = points.get(i);
            if (point == null) {
                return;
            }
            updateLatLngBound(point);
        }

    }

    /**
     * 获得包围盒中心点的经纬度
     *
     * @return  包围盒的中心点的经纬度.
     */
    public LatLng getBoundCenter() {
        // Takes the midpoint of each axis. Both corners must be set, and longitudes are averaged
        // directly, so wraparound at 180° is not considered.
        double centerLatitude = mSouthwest.getLatitude() + (mNortheast.getLatitude() - mSouthwest.getLatitude()) / 2;
        double centerLongitude = mSouthwest.getLongitude() + (mNortheast.getLongitude() - mSouthwest.getLongitude()) / 2;

        return new LatLng(centerLatitude, centerLongitude);
    }

    /**
     * 获得包围盒东北角即最大边界的经纬度
     *
     * @return 包围盒东北角的经纬度
     */
    public LatLng getNortheastLatLng() {
        return mNortheast;
    }

    /**
     * 获得包围盒西南角即最小边界的经纬度
     *
     * @return 包围盒西南角的经纬度
     */
    public LatLng getSouthwestLatLng() {
        return mSouthwest;
    }

    /**
     * 判断一个点是否包围在此包围盒内
     *
     * @param pt 需要判断的点
     * @return 如果包围点{@code pt} 返回true, 否则返回false
     */
    public boolean isBoundContainLatLng(LatLng pt) {
        // 检查点
        if (pt == null) {
            return false;
        }

        if (null == mSouthwest && null == mNortheast) {
            return false;
        }

        if (null == mSouthwest && null != mNortheast && pt.equals(mNortheast)) {
            return true;
        }

        if (null != mSouthwest && null == mNortheast && pt.equals(mSouthwest)) {
            return true;
        }

        double swLat = mSouthwest.getLatitude();
        double swLon = mSouthwest.getLongitude();
        double neLat = mNortheast.getLatitude();
        double neLon = mNortheast.getLongitude();
        double ptLat = pt.getLatitude();
        double ptLon = pt.getLongitude();

        if (ptLat >= swLat && ptLat <= neLat && ptLon >= swLon && ptLon <= neLon) {
            return true;
        }

        return false;
    }

    /**
     * 返回包含当前包围盒所有点和额外一点的包围盒
     *
     * @param point 需要包围的额外的点
     * @return 包含当前包围盒所有点和额外一点的包围盒
     */
    public LatLngBounds include(LatLng point) {
        if (point == null) {
            // A null point leaves the box unchanged; in both cases the same instance is returned,
            // not a copy.
            return this;
        }

        updateLatLngBound(point);
        return this;
    }

    /**
     * 返回包含当前包围盒所有点和额外新增点的包围盒
     *
     * @param points 需要包围的额外新增点
     * @return 包含当前包围盒所有点和额外新增点的包围盒
     */
    public LatLngBounds include(List<LatLng> points) {
        buildLatLngBound(points);
        return this;
    }

    /**
     * 判断包围盒是否有效
     *
     * @return 包围盒有效返回true, 否则返回false
     */
    public boolean isValid() {
        // A box whose corners coincide, as after including one point into an empty box, is
        // reported invalid even though both corners exist.
        if (mNortheast != null && mSouthwest != null && !mNortheast.equals(mSouthwest)) {
            return true;
        }

        return false;
    }


    /**
     * 返回当前包围点的描述
     *
     * @return the string representation of this {@code LatLngBounds}
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("LatLngBounds: Northeast ");
        sb.append(mNortheast == null ? null : mNortheast.toString()).append("; Southwest ");
        sb.append(mSouthwest == null ? null : mSouthwest.toString());

        return sb.toString();
    }



    /**
     * 用一个点扩展包围盒的边界
     *
     * @param point geo(地理坐标系)坐标点
     */
    private void updateLatLngBound(LatLng point) {
        double pLatitude = point.getLatitude();
        double pLongitude = point.getLongitude();

        // Starting from the point itself means that when either corner is null, the box becomes
        // exactly that point.
        double nLatitude = pLatitude;
        double nLongitude = pLongitude;
        double sLatitude = pLatitude;
        double sLongitude = pLongitude;

        if (mNortheast != null && mSouthwest != null) {
            nLatitude = mNortheast.getLatitude();
            nLongitude = mNortheast.getLongitude();
            sLatitude = mSouthwest.getLatitude();
            sLongitude = mSouthwest.getLongitude();
        }

        // Each edge widens to the point if the point lies outside it. Example: NE (10, 20), SW (0,
        // 0) and point (15, -5) give NE (15, 20) and SW (0, -5).
        nLatitude = nLatitude > pLatitude ? nLatitude : pLatitude;
        sLatitude = sLatitude < pLatitude ? sLatitude : pLatitude;
        nLongitude = nLongitude > pLongitude ? nLongitude : pLongitude;
        sLongitude = sLongitude < pLongitude ? sLongitude : pLongitude;

        mNortheast = new LatLng(nLatitude, nLongitude);
        mSouthwest = new LatLng(sLatitude, sLongitude);

        if (null != mNortheast) {
            latitudeNorth = mNortheast.getLatitude();
            longitudeEast = mNortheast.getLongitude();
        }

        if (null != mSouthwest) {
            latitudeSouth = mSouthwest.getLatitude();
            longitudeWest = mSouthwest.getLongitude();
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the Parcel constructor, which reads the corners first
        // and then the four doubles.
        out.writeParcelable(mNortheast, flags);
        out.writeParcelable(mSouthwest, flags);
        out.writeDouble(latitudeNorth);
        out.writeDouble(longitudeEast);
        out.writeDouble(latitudeSouth);
        out.writeDouble(longitudeWest);
    }

    public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {

        @Override
        public LatLngBounds createFromParcel(Parcel in) {
            return new LatLngBounds(in);
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }

    };

    public LatLngBounds(Parcel in) {
        mNortheast = in.readParcelable(LatLng.class.getClassLoader());
        mSouthwest = in.readParcelable(LatLng.class.getClassLoader());
        // The four doubles are read only to consume them in the written order. The fields are
        // recomputed from the corners below and stay 0 for a null corner.
        in.readDouble();
        in.readDouble();
        in.readDouble();
        in.readDouble();

        if (mNortheast != null) {
            latitudeNorth = mNortheast.getLatitude();
            longitudeEast = mNortheast.getLongitude();
        }

        if (mSouthwest != null) {
            latitudeSouth = mSouthwest.getLatitude();
            longitudeWest = mSouthwest.getLongitude();
        }
    }

}
