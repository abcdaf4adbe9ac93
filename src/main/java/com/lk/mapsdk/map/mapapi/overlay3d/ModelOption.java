/*
 * Collects the parameters of a 3D model overlay and turns them into a ModelOverlay in build().
 * Fields are public with plain getters and setters. build reads them through the getters and
 * pushes data, position, alpha, scale, rotation and anchor into a new overlay. That overlay
 * carries the id fixed by the superclass constructor.
 */
package com.lk.mapsdk.map.mapapi.overlay3d;

import com.lk.mapsdk.map.platform.overlay.ModelOverlay;
import com.lk.mapsdk.map.platform.overlay.Overlay3d;

/**
 * 模型覆盖物参数设置
 */
public class ModelOption extends Overlay3dOption {
    /**
     * Raw model bytes; these must be set before build, since build reads the array's length and a
     * null array throws NullPointerException.
     */
    public byte[] data;
    public double positionX;
    public double positionY;
    public double positionZ;
    /**
     * Defaults are anchor (0.5, 0.5, 0), scale (1, 1, 1) and alpha 1; position and rotation start
     * at 0.
     */
    public float anchorPointX = 0.5F;
    public float anchorPointY = 0.5F;
    public float anchorPointZ = 0F;
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;
    public float scaleZ = 1.0F;
    public float rotateX;
    public float rotateY;
    public float rotateZ;
    public float alpha = 1F;

    public ModelOption() {
        // The prefix is passed to MapIdCreator, so each ModelOption gets its id here, once.
        super("OVERLAY_MODEL_ID_");
    }

    @Override
    public Overlay3d build() {
        // Each call makes a new overlay, but all of them use this option's single id, so building
        // twice yields two overlays that share one id.
        ModelOverlay overlay = new ModelOverlay(getOverlayId());
        // The whole array length is passed as the size, so the overlay receives every byte; an
        // empty array gives a length of 0.
        overlay.setData(getData(), getData().length);
        overlay.setPosition(getPositionX(), getPositionY(), getPositionZ());
        overlay.setAlpha(getAlpha());
        overlay.setScale(getScaleX(), getScaleY(), getScaleZ());
        overlay.setRotation(getRotateX(), getRotateY(), getRotateZ());
        overlay.setAnchorPoint(getAnchorPointX(), getAnchorPointY(), getAnchorPointZ());
        return overlay;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getAnchorPointX() {
        return anchorPointX;
    }

    public float getAnchorPointY() {
        return anchorPointY;
    }

    public float getAnchorPointZ() {
        return anchorPointZ;
    }

    public byte[] getData() {
        return data;
    }

    public double getPositionX() {
        return positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public double getPositionZ() {
        return positionZ;
    }

    public float getRotateX() {
        return rotateX;
    }

    public float getRotateY() {
        return rotateY;
    }

    public float getRotateZ() {
        return rotateZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnchorPointX(float anchorPointX) {
        this.anchorPointX = anchorPointX;
    }

    public void setAnchorPointY(float anchorPointY) {
        this.anchorPointY = anchorPointY;
    }

    public void setAnchorPointZ(float anchorPointZ) {
        this.anchorPointZ = anchorPointZ;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public void setPositionZ(double positionZ) {
        this.positionZ = positionZ;
    }

    public void setRotateX(float rotateX) {
        this.rotateX = rotateX;
    }

    public void setRotateY(float rotateY) {
        this.rotateY = rotateY;
    }

    public void setRotateZ(float rotateZ) {
        this.rotateZ = rotateZ;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }
}
