package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.base.mapapi.model.LatLng;

/**
 * Create stereoscopic corner options
 * <p>
 */

public class StereoscopicCornerOptions {

    /**
     * 路口类型--箭头型
     */
    public static final int CORNER_TYPE_ARROW = 2;

    /**
     * Has no default and stays null until cornerPoint() is called, which rejects null.
     */
    public LatLng cornerPoint;
    /**
     * The setter fallbacks match these defaults: height 10, width 5, length 40. The fields are
     * public, so direct assignment skips those fallbacks.
     */
    public double cornerHeight = 10;
    public double cornerWidth = 5;
    public double cornerLength = 40;
    public int beforeAngle;
    public int afterAngle;
    /**
     * Only CORNER_TYPE_ARROW is named. Any type outside 0..2 is forced back to it.
     */
    public int cornerType = CORNER_TYPE_ARROW;
    /**
     * Colors default to 0 and are not validated.
     */
    public int topSurfaceColor;
    public int sideColor;

    /**
     * The arrow defaults to length 10 and width 8. The arrow setters accept any value, including
     * zero or negative.
     */
    public double arrowLength = 10;
    public double arrowWidth = 8;

    public StereoscopicCornerOptions() {

    }

    /**
     * Set the shape of the afterwards lane
     * @param afterAngle afterAngle
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions afterAngle(int afterAngle) {
        // Angles are stored as given, with no range or unit check.
        this.afterAngle = afterAngle;
        return this;
    }

    /**
     * Set the length of arrow
     * @param arrowLength Arrow length
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions arrowLength(double arrowLength) {
        this.arrowLength= arrowLength;
        return this;
    }

    /**
     * Set the width of arrow
     * @param arrowWidth Arrow width
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions arrowWidth(double arrowWidth) {
        this.arrowWidth= arrowWidth;
        return this;
    }

    /**
     * Set the angle of beforehand lane represents
     * @param beforeAngle BeforeHandLane
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions beforeAngle(int beforeAngle) {
        this.beforeAngle = beforeAngle;
        return this;
    }

    /**
     * Set the height of stereoscopic corner
     * @param cornerHeight Corner height
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions cornerHeight(double cornerHeight) {
        // A zero or negative height falls back to 10. For example, -3 gives 10 and 2.5 stays 2.5.
        this.cornerHeight = cornerHeight <= 0 ? 10 : cornerHeight;
        return this;
    }

    /**
     * Set the length of the stereoscopic corner extends
     * @param cornerLength Length of the stereoscopic corner extends
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions cornerLength(double cornerLength) {
        // Same rule as height, with 40 as the fallback.
        this.cornerLength = cornerLength <= 0 ? 40 : cornerLength;
        return this;
    }

    /**
     * Set the coordinates of the stereoscopic corner
     * @param cornerPoint The coordinates of the stereoscopic corner
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions cornerPoint(LatLng cornerPoint) {
        // Fails at once on null instead of storing it.
        if(null==cornerPoint){
            throw new IllegalArgumentException("LKMapSDKException: Corner point must not be null, please check!");
        }
        this.cornerPoint = cornerPoint;
        return this;
    }

    /**
     * Set the type of the stereoscopic corner
     * @param cornerType Type of stereoscopic corner
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions cornerType(int cornerType) {
        // Only out-of-range values are clamped to the arrow type. For example, 5 or -1 become 2,
        // while 0 and 1 are kept.
        this.cornerType = cornerType < 0 || cornerType > CORNER_TYPE_ARROW ? CORNER_TYPE_ARROW : cornerType;
        return this;
    }

    /**
     * Set the width of the stereoscope corner
     * @param cornerWidth Width of the stereoscope corner
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions cornerWidth(double cornerWidth) {
        // A zero or negative width falls back to 5.
        this.cornerWidth = cornerWidth <= 0 ? 5 : cornerWidth;
        return this;
    }

    /**
     * Get the angle of the after hand
     * @return The angle of the after hand
     */
    public int getAfterAngle() {
        return afterAngle;
    }

    /**
     * Get the arrow length
     * @return Arrow length
     */
    public double getArrowLength() {
        return arrowLength;
    }

    /**
     * Get the arrow width
     * @return Arrow width
     */
    public double getArrowWidth() {
        return arrowWidth;
    }

    /**
     * Get the angle of the before hand
     * @return The angle of the before hand
     */
    public int getBeforeAngle() {
        return beforeAngle;
    }

    /**
     * Get the height of the corner
     * @return Corner height
     */
    public double getCornerHeight() {
        return cornerHeight;
    }

    /**
     * Get the length of the corner extends
     * @return Corner extends length
     */
    public double getCornerLength() {
        return cornerLength;
    }

    /**
     * Get the stereoscopic corner coordinates
     * @return Stereoscopic corner coordinates
     */
    public LatLng getCornerPoint() {
        return cornerPoint;
    }

    /**
     * Get the type of the stereoscopic corner
     * @return Stereoscopic corner type
     */
    public int getCornerType() {
        return cornerType;
    }

    /**
     * Get the width of the corner
     * @return Corner width
     */
    public double getCornerWidth() {
        return cornerWidth;
    }

    /**
     * Get corner side plane color
     * @return Corner side plane color
     */
    public int getSideColor() {
        return sideColor;
    }

    /**
     * Get corner top plane color
     * @return Corner top plane color
     */
    public int getTopSurfaceColor() {
        return topSurfaceColor;
    }

    /**
     * Set the color of the corner side plane
     * @param sideColor Corner side plane color
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions sideColor(int sideColor) {
        this.sideColor = sideColor;
        return this;
    }

    /**
     * Set the color of the corner top plane
     * @param topSurfaceColor Corner top plane color
     * @return StereoscopicCornerOptions
     */
    public StereoscopicCornerOptions topSurfaceColor(int topSurfaceColor) {
        this.topSurfaceColor = topSurfaceColor;
        return this;
    }

}
