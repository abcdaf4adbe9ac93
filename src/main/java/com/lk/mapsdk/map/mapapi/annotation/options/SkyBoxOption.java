/*
 * Holds sky rendering settings as public fields with getters and setters, adding to what
 * BaseVisualizationOptions provides. The type defaults to "gradient", opacity to 1.0 and both
 * atmosphere colors to white, while the other numbers start at 0 and the references at null.
 * Setters store values unchecked, except the gradient center, which is converted from LatLng to a
 * geojson Point.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.util.ArrayList;

public class SkyBoxOption extends BaseVisualizationOptions {
    public String skyType = "gradient";
    /**
     * Held as a Point, so getSkyGradientCenter returns a different type from the LatLng its setter
     * takes.
     */
    public Point skyGradientCenter;
    public float skyGradientRadius;
    public float skyOpacity = 1.0f;
    public int skyAtmosphereColor = Color.WHITE;
    public int skyAtmosphereHaloColor = Color.WHITE;
    public float skyAtmosphereIntensity;
    /**
     * setSkyAtmosphereSun accepts an array of any length, or null.
     */
    public float[] skyAtmosphereSun;
    /**
     * gradientColors, gradientProgress and skyAtmosphereSun keep the very objects passed to their
     * setters, so later edits the caller makes to them appear here too.
     */
    public ArrayList<Integer> gradientColors;
    public ArrayList<Float> gradientProgress;

    public ArrayList<Integer> getGradientColors() {
        return gradientColors;
    }

    public ArrayList<Float> getGradientProgress() {
        return gradientProgress;
    }

    public int getSkyAtmosphereColor() {
        return skyAtmosphereColor;
    }

    public int getSkyAtmosphereHaloColor() {
        return skyAtmosphereHaloColor;
    }

    public float getSkyAtmosphereIntensity() {
        return skyAtmosphereIntensity;
    }

    public float[] getSkyAtmosphereSun() {
        return skyAtmosphereSun;
    }

    public Point getSkyGradientCenter() {
        return skyGradientCenter;
    }

    public float getSkyGradientRadius() {
        return skyGradientRadius;
    }

    public float getSkyOpacity() {
        return skyOpacity;
    }

    public String getSkyType() {
        return skyType;
    }

    /**
     * 渐变颜色
     * @param gradientColors
     */
    public void setGradientColors(ArrayList<Integer> gradientColors) {
        this.gradientColors = gradientColors;
    }


    /**
     * 进度
     * @param gradientProgress
     */
    public void setGradientProgress(ArrayList<Float> gradientProgress) {
        this.gradientProgress = gradientProgress;
    }

    /**
     * color
     * @param skyAtmosphereColor
     */
    public void setSkyAtmosphereColor(int skyAtmosphereColor) {
        this.skyAtmosphereColor = skyAtmosphereColor;
    }

    public void setSkyAtmosphereHaloColor(int skyAtmosphereHaloColor) {
        this.skyAtmosphereHaloColor = skyAtmosphereHaloColor;
    }

    public void setSkyAtmosphereIntensity(float skyAtmosphereIntensity) {
        this.skyAtmosphereIntensity = skyAtmosphereIntensity;
    }

    public void setSkyAtmosphereSun(float[] skyAtmosphereSun) {
        this.skyAtmosphereSun = skyAtmosphereSun;
    }

    public void setSkyGradientCenter(LatLng skyGradientCenter) {
        // Puts longitude first for Point.fromLngLat, so latitude 30 with longitude 120 becomes
        // fromLngLat(120, 30). A null argument throws NullPointerException at this line.
        this.skyGradientCenter = Point.fromLngLat(skyGradientCenter.getLongitude(),skyGradientCenter.getLatitude());
    }

    public void setSkyGradientRadius(float skyGradientRadius) {
        this.skyGradientRadius = skyGradientRadius;
    }

    public void setSkyOpacity(float skyOpacity) {
        this.skyOpacity = skyOpacity;
    }

    public void setSkyType(String skyType) {
        this.skyType = skyType;
    }
}
