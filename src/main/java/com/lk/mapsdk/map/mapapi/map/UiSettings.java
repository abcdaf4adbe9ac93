/*
 * Holds the map's gesture switches, velocity-animation switches, a zoom rate and the screen pixel
 * ratio as public fields with matching getters and setters. applyOptions copies six gesture
 * switches from an LKMapOptions. saveState and restoreState round-trip every field except
 * pixelRatio through a Bundle under shared "lkmap_" keys, so the two key lists must stay in step.
 * Every boolean starts true and zoomRate starts at 1.
 */
package com.lk.mapsdk.map.mapapi.map;

import android.os.Bundle;

/**
 * 地图UI设置
 */
public final class UiSettings {
    /**
     * Set only from the density passed to the constructor; it has no setter and is neither saved
     * nor restored, so it keeps the value the instance was constructed with.
     */
    public float pixelRatio;
    public boolean rotateGesturesEnabled = true;
    public boolean overlookingGesturesEnabled = true;
    public boolean zoomGesturesEnabled = true;
    public boolean scrollGesturesEnabled = true;
    public boolean doubleTapGesturesEnabled = true;
    public boolean quickZoomGesturesEnabled = true;
    /**
     * The three velocity-animation switches are saved and restored but are not touched by
     * applyOptions or setAllGesturesEnabled.
     */
    public boolean scaleVelocityAnimationEnabled = true;
    public boolean rotateVelocityAnimationEnabled = true;
    public boolean flingVelocityAnimationEnabled = true;
    public boolean disableRotateWhenScaling = true;
    /**
     * Like disableRotateWhenScaling, this switch is not part of applyOptions or
     * setAllGesturesEnabled; it changes only through its setter, a direct field write or
     * restoreState.
     */
    public boolean increaseScaleThresholdWhenRotating = true;
    /**
     * Multiplier that starts at 1; setZoomRate accepts any float, and restoreState falls back to 1
     * when the key is missing.
     */
    public float zoomRate = 1F;

    /**
     * UiSettings构造器
     *
     * @param density 屏幕密度
     */
    public UiSettings(float density) {
        // Only the pixel ratio comes from the caller; all switches keep their true defaults until
        // applyOptions, a setter or restoreState changes them.
        pixelRatio = density;
    }

    /**
     * 根据参数类设置UI设置
     *
     * @param options 参数类
     */
    public void applyOptions(LKMapOptions options) {
        // Only the six gesture switches come from the options; the animation switches, the two
        // rotate/scale interplay switches and zoomRate keep their current values. A null options
        // throws NullPointerException.
        zoomGesturesEnabled = options.getZoomGesturesEnabled();
        scrollGesturesEnabled = options.getScrollGesturesEnabled();
        rotateGesturesEnabled = options.getRotateGesturesEnabled();
        // The options call this gesture tilt; here it is stored as the overlooking switch, and
        // saveState writes it under the "lkmap_tiltEnabled" key.
        overlookingGesturesEnabled = options.getTiltGesturesEnabled();
        doubleTapGesturesEnabled = options.getDoubleTapGesturesEnabled();
        quickZoomGesturesEnabled = options.getQuickZoomGesturesEnabled();
    }

    /**
     * 保存所有UI设置
     *
     * @param outState Bundle
     */
    public void saveState(Bundle outState) {
        // Writes eleven booleans and one float, and restoreState reads back exactly these keys.
        // Renaming a key here without changing it there loses that setting on restore.
        outState.putBoolean("lkmap_zoomEnabled", isZoomGesturesEnabled());
        outState.putBoolean("lkmap_scrollEnabled", isScrollGesturesEnabled());
        outState.putBoolean("lkmap_rotateEnabled", isRotateGesturesEnabled());
        outState.putBoolean("lkmap_tiltEnabled", isOverlookingGesturesEnabled());
        outState.putBoolean("lkmap_doubleTapEnabled", isDoubleTapGesturesEnabled());
        outState.putBoolean("lkmap_scaleAnimationEnabled", isScaleVelocityAnimationEnabled());
        outState.putBoolean("lkmap_rotateAnimationEnabled", isRotateVelocityAnimationEnabled());
        outState.putBoolean("lkmap_flingAnimationEnabled", isFlingVelocityAnimationEnabled());
        outState.putBoolean("lkmap_disableRotateWhenScaling", isDisableRotateWhenScaling());
        outState.putBoolean("lkmap_increaseScaleThreshold", isIncreaseScaleThresholdWhenRotating());
        outState.putBoolean("lkmap_quickZoom", isQuickZoomGesturesEnabled());
        outState.putFloat("lkmap_zoomRate", getZoomRate());
    }

    /**
     * 获取屏幕像素缩放比
     *
     * @return 屏幕像素缩放比
     */
    public float getPixelRatio() {
        return pixelRatio;
    }

    /**
     * 获取 Zoom Rate
     *
     * @return Zoom Rate
     */
    public float getZoomRate() {
        return zoomRate;
    }

    /**
     * 获取多指操作时是否禁止旋转地图
     *
     * @return 多指操作时是否禁止旋转地图
     */
    public boolean isDisableRotateWhenScaling() {
        return disableRotateWhenScaling;
    }

    /**
     * 获取双击手势是否可用
     *
     * @return 双击手势是否可用
     */
    public boolean isDoubleTapGesturesEnabled() {
        return doubleTapGesturesEnabled;
    }

    /**
     * 获取fling动画速度是否动态控制
     *
     * @return fling动画速度是否动态控制
     */
    public boolean isFlingVelocityAnimationEnabled() {
        return flingVelocityAnimationEnabled;
    }

    /**
     * 获取旋转地图时是否提高缩放阀值
     *
     * @return 旋转地图时是否提高缩放阀值
     */
    public boolean isIncreaseScaleThresholdWhenRotating() {
        return increaseScaleThresholdWhenRotating;
    }

    /**
     * 获取地图倾斜手势是否可用
     *
     * @return 地图倾斜手势是否可用
     */
    public boolean isOverlookingGesturesEnabled() {
        return overlookingGesturesEnabled;
    }

    /**
     * 获取快速双击缩放功能是否开启
     *
     * @return 快速双击缩放功能是否开启
     */
    public boolean isQuickZoomGesturesEnabled() {
        return quickZoomGesturesEnabled;
    }

    /**
     * 获取旋转手势是否可用
     *
     * @return 旋转手势是否可用
     */
    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    /**
     * 获取地图旋转动画动时速度是否动态控制
     *
     * @return 地图旋转动画动时速度是否动态控制
     */
    public boolean isRotateVelocityAnimationEnabled() {
        return rotateVelocityAnimationEnabled;
    }

    /**
     * 获取地图缩放动画速度是否动态控制
     *
     * @return 地图缩放动画速度是否动态控制
     */
    public boolean isScaleVelocityAnimationEnabled() {
        return scaleVelocityAnimationEnabled;
    }

    /**
     * 获取拖拽手势是否可用
     *
     * @return 拖拽手势是否可用
     */
    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    /**
     * 获取缩放手势是否可用
     *
     * @return 缩放手势是否可用
     */
    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    /**
     * 设置所有手势是否可用
     *
     * @param allGesturesEnabled 所有手势是否可用
     */
    public void setAllGesturesEnabled(boolean allGesturesEnabled) {
        // Touches the same six gesture switches that applyOptions sets, and nothing else. For
        // example, setAllGesturesEnabled(false) leaves isFlingVelocityAnimationEnabled() and
        // isDisableRotateWhenScaling() at their previous values, which are true by default.
        setScrollGesturesEnabled(allGesturesEnabled);
        setRotateGesturesEnabled(allGesturesEnabled);
        setOverlookingGesturesEnabled(allGesturesEnabled);
        setZoomGesturesEnabled(allGesturesEnabled);
        setDoubleTapGesturesEnabled(allGesturesEnabled);
        setQuickZoomGesturesEnabled(allGesturesEnabled);
    }

    /**
     * 设置多指操作时，是否禁止旋转地图
     *
     * @param disableRotateWhenScaling 多指操作时，是否禁止旋转地图
     */
    public void setDisableRotateWhenScaling(boolean disableRotateWhenScaling) {
        this.disableRotateWhenScaling = disableRotateWhenScaling;
    }

    /**
     * 设置双击手势是否可用
     *
     * @param doubleTapGesturesEnabled 双击手势是否可用
     */
    public void setDoubleTapGesturesEnabled(boolean doubleTapGesturesEnabled) {
        this.doubleTapGesturesEnabled = doubleTapGesturesEnabled;
    }

    /**
     * 设置fling动画速度是否动态控制
     *
     * @param flingVelocityAnimationEnabled fling动画速度是否动态控制
     */
    public void setFlingVelocityAnimationEnabled(boolean flingVelocityAnimationEnabled) {
        this.flingVelocityAnimationEnabled = flingVelocityAnimationEnabled;
    }

    /**
     * 设置旋转地图时是否提高缩放阀值
     *
     * @param increaseScaleThresholdWhenRotating 旋转地图时是否提高缩放阀值
     */
    public void setIncreaseScaleThresholdWhenRotating(boolean increaseScaleThresholdWhenRotating) {
        this.increaseScaleThresholdWhenRotating = increaseScaleThresholdWhenRotating;
    }

    /**
     * 设置地图倾斜手势是否可用
     *
     * @param overlookingGesturesEnabled 地图倾斜手势是否可用
     */
    public void setOverlookingGesturesEnabled(boolean overlookingGesturesEnabled) {
        this.overlookingGesturesEnabled = overlookingGesturesEnabled;
    }

    /**
     * 设置快速双击缩放功能是否开启
     *
     * @param quickZoomGesturesEnabled 快速双击缩放功能是否开启
     */
    public void setQuickZoomGesturesEnabled(boolean quickZoomGesturesEnabled) {
        this.quickZoomGesturesEnabled = quickZoomGesturesEnabled;
    }

    /**
     * 设置旋转手势是否可用
     *
     * @param rotateGesturesEnabled 旋转手势是否可用
     */
    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.rotateGesturesEnabled = rotateGesturesEnabled;
    }

    /**
     * 设置地图旋转动画动时速度是否动态控制
     *
     * @param rotateVelocityAnimationEnabled 地图旋转动画动时速度是否动态控制
     */
    public void setRotateVelocityAnimationEnabled(boolean rotateVelocityAnimationEnabled) {
        this.rotateVelocityAnimationEnabled = rotateVelocityAnimationEnabled;
    }


    /**
     * 设置地图缩放动画是否动态控制
     *
     * @param scaleVelocityAnimationEnabled 地图缩放动画是否动态控制
     */
    public void setScaleVelocityAnimationEnabled(boolean scaleVelocityAnimationEnabled) {
        this.scaleVelocityAnimationEnabled = scaleVelocityAnimationEnabled;
    }

    /**
     * 设置拖拽手势是否可用
     *
     * @param scrollGesturesEnabled 拖拽手势是否可用
     */
    public void setScrollGesturesEnabled(boolean scrollGesturesEnabled) {
        this.scrollGesturesEnabled = scrollGesturesEnabled;
    }

    /**
     * 设置缩放手势是否可用
     *
     * @param zoomGesturesEnabled 缩放手势是否可用
     */
    public void setZoomGesturesEnabled(boolean zoomGesturesEnabled) {
        this.zoomGesturesEnabled = zoomGesturesEnabled;
    }

    /**
     * 设置 Zoom Rate
     *
     * @param zoomRate Zoom Rate
     */
    public void setZoomRate(float zoomRate) {
        // No clamping is applied: zero or negative values are stored as given.
        this.zoomRate = zoomRate;
    }

    /**
     * 从Bundle中获取所有设置
     *
     * @param inState Bundle
     */
    public void restoreState(Bundle inState) {
        // Bundle.getBoolean returns false for a missing key, so restoring from a Bundle that
        // saveState never filled turns every switch off, even though the field defaults are true.
        // Only zoomRate has an explicit fallback.
        this.zoomGesturesEnabled = inState.getBoolean("lkmap_zoomEnabled");
        this.scrollGesturesEnabled = inState.getBoolean("lkmap_scrollEnabled");
        this.rotateGesturesEnabled = inState.getBoolean("lkmap_rotateEnabled");
        this.overlookingGesturesEnabled = inState.getBoolean("lkmap_tiltEnabled");
        this.doubleTapGesturesEnabled = inState.getBoolean("lkmap_doubleTapEnabled");
        // Some flags are assigned directly and some through setters; the setters only assign the
        // field, so both routes give the same result.
        this.setScaleVelocityAnimationEnabled(inState.getBoolean("lkmap_scaleAnimationEnabled"));
        this.setRotateVelocityAnimationEnabled(inState.getBoolean("lkmap_rotateAnimationEnabled"));
        this.setFlingVelocityAnimationEnabled(inState.getBoolean("lkmap_flingAnimationEnabled"));
        this.setDisableRotateWhenScaling(inState.getBoolean("lkmap_disableRotateWhenScaling"));
        this.setIncreaseScaleThresholdWhenRotating(inState.getBoolean("lkmap_increaseScaleThreshold"));
        this.quickZoomGesturesEnabled = inState.getBoolean("lkmap_quickZoom");
        // The 1F fallback matches the field's initial value, so a missing key leaves the default
        // zoom rate in place.
        this.setZoomRate(inState.getFloat("lkmap_zoomRate", 1F));
    }
}
