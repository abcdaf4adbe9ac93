/*
 * Enumerates the map feature categories that a custom map style can target, pairing each Java
 * constant with a fixed lowercase key string. Callers pick a constant and read its key through
 * getFeatureName. A constant's name() and its key never match: for example, LKFeatureAreaWater has
 * the key "area_water". Keys fall into groups with prefixes such as "poi_", "area_", "road_" and
 * "railway_", next to the broad keys "area", "poi", "road" and "railway".
 */
package com.lk.mapsdk.map.mapapi.customstyle;

/**
 * 自定义地图样式 "地图要素" 名称枚举类
 */
public enum FeatureName {

    /**
     * 区域样式地图要素
     */
    LKFeatureArea("area"),

    /**
     * 兴趣点样式地图要素
     */
    LKFeaturePoi("poi"),

    /**
     * 行政名称标注样式地图要素
     */
    LKFeatureAdministrativeLabel("administrative_label"),

    /**
     * 其他名称标注样式地图要素
     */
    LKFeatureOtherLabel("other_label"),

    /**
     * 道路样式地图要素
     */
    LKFeatureRoad("road"),

    /**
     * 铁路样式地图要素
     */
    LKFeatureRailway("railway"),

    /**
     * 区域水域样式地图要素
     */
    LKFeatureAreaWater("area_water"),

    /**
     * 区域草地样式地图要素
     */
    LKFeatureAreaGrass("area_grass"),

    /**
     * 区域建筑圈地样式地图要素
     */
    LKFeatureAreaBuildingLand("area_buildingland"),

    /**
     * 区域河流样式地图要素
     */
    LKFeatureAreaWaterRiverlines("area_water_riverlines"),

    /**
     * 区域建筑轮廓样式地图要素
     */
    LKFeatureAreaBuildingOutline("area_building_outline"),

    /**
     * 区域建筑3D样式地图要素
     */
    LKFeatureAreaBuilding3d("area_building_3d"),

    /**
     * 生活服务样式地图要素
     */
    LKFeaturePoiLivingService("poi_livingservice"),

    /**
     * 企业样式地图要素
     */
    LKFeaturePoiEnterprise("poi_enterprise"),

    /**
     * 购物样式地图要素
     */
    LKFeaturePoiShopping("poi_shopping"),

    /**
     * 交通设施样式地图要素
     */
    LKFeaturePoiTransportation("poi_transportation"),

    /**
     * 金融机构样式地图要素
     */
    LKFeaturePoiFinancial("poi_financial"),

    /**
     * 住宿样式地图要素
     */
    LKFeaturePoiHotel("poi_hotel"),

    /**
     * 教育机构样式地图要素
     */
    LKFeaturePoiEducation("poi_education"),

    /**
     * 旅游景点样式地图要素
     */
    LKFeaturePoiScenicSpot("poi_scenic_spot"),

    /**
     * 汽车服务样式地图要素
     */
    LKFeaturePoiCarservice("poi_carservice"),

    /**
     * 商务大厦样式地图要素
     */
    LKFeaturePoiBusinessBuilding("poi_businessbuilding"),

    /**
     * 文化场馆样式地图要素
     */
    LKFeaturePoiCulture("poi_culture"),

    /**
     * 娱乐场所样式地图要素
     */
    LKFeaturePoiEntertainment("poi_entertainment"),

    /**
     * 医疗保健样式地图要素
     */
    LKFeaturePoiHealthcare("poi_healthcare"),

    /**
     * 住宅区样式地图要素
     */
    LKFeaturePoiResidential("poi_residential"),

    /**
     * 体育运动样式地图要素
     */
    LKFeaturePoiSports("poi_sports"),

    /**
     * 餐饮服务样式地图要素
     */
    LKFeaturePoiFood("poi_food"),

    /**
     * 山峰样式地图要素
     */
    LKFeaturePoiMountain("poi_mountain"),

    /**
     * 地铁出入口样式地图要素
     */
    LKFeaturePoiMetroEntrance("poi_metro_entrance"),

    /**
     * 地铁样式地图要素
     */
    LKFeaturePoiMetro("poi_metro"),

    /**
     * 火车站样式地图要素
     */
    LKFeaturePoiRailstation("poi_railstation"),

    /**
     * 地点标注样式地图要素
     */
    LKFeaturePlaceLabel("place_label"),

    /**
     * 道路标注样式地图要素
     */
    LKFeatureRoadLabel("road_label"),

    /**
     * 铁路地铁标注样式地图要素
     */
    LKFeatureRailSubwayLabel("rail_subway_label"),

    /**
     * 水域标注样式地图要素
     */
    LKFeatureWaterLabel("water_label"),

    /**
     * 国道样式地图要素
     */
    LKFeatureRoadNationHighway("road_nation_highway"),

    /**
     * 省道样式地图要素
     */
    LKFeatureRoadProvHighway("road_prov_highway"),

    /**
     * 高速样式地图要素
     */
    LKFeatureRoadExpressway("road_expressway"),

    /**
     * 主干次干道路样式地图要素
     */
    LKFeatureRoadMainSecondary("road_main_secondary"),

    /**
     * 普通街道样式地图要素
     */
    LKFeatureRoadStreet("road_street"),

    /**
     * 行车小路样式地图要素
     */
    LKFeatureRoadDriveSmall("road_drive_small"),

    /**
     * 普通道路样式地图要素
     */
    LKFeatureRoadPath("road_path"),

    /**
     * 普通铁路样式地图要素
     */
    LKFeatureRailwayNormalSpeed("railway_normalspeed"),

    /**
     * 高速铁路样式地图要素
     */
    LKFeatureRailwayHighSpeed("railway_highspeed"),

    /**
     * 地铁样式地图要素
     */
    LKFeatureRailwaySubway("railway_subway");

    /**
     * Key string for this constant, set by the constructor. It is public and not final, so code
     * outside the enum can reassign it. Each constant is a single shared instance, so such a
     * change would be seen by every later reader of that constant.
     */
    public String mFeatureName;

    /**
     * Enum constructors are implicitly private, so only the constant list above calls this. It
     * runs once per constant when the enum class is initialized, and stores the argument as given.
     */
    FeatureName(String featureName) {
        this.mFeatureName = featureName;
    }

    /**
     * Returns the key, not the constant identifier. Going from a key back to a constant needs a
     * loop over values(), because valueOf matches identifiers: valueOf("area_water") throws
     * IllegalArgumentException, while valueOf("LKFeatureAreaWater") succeeds.
     */
    public String getFeatureName() {
        return mFeatureName;
    }
}
