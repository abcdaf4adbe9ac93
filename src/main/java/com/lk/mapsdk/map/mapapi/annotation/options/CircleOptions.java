package com.lk.mapsdk.map.mapapi.annotation.options;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.geojson.Point;

/**
 * <p>为地图添加圆形覆盖层。</p>
 * <p>圆形覆盖层是钉在地图上的圆，不会随着地图的平移和缩放而变化大小或位置。</p>
 */
public final class CircleOptions extends Options {
    /**
     * 几何点面对象
     */
    public Point geometry;

    /**
     * The default is 0, meaning no blur unless blur(...) is called.
     */
    public float blur;

    /**
     * 可拖拽参数
     */
    public boolean draggable = false;

    /**
     * 圆角半径参数，单位：像素
     */
    public float radius = 10.0f;

    /**
     * 圆填充颜色参数
     */
    public @ColorInt
    int fillColor = 0xff4a90e2;

    /**
     * 圆轮廓颜色参数
     */
    public @ColorInt
    int strokeColor = 0xff000000;

    /**
     * The default is 0, so no outline shows until strokeWidth(...) sets a positive value.
     */
    public float strokeWidth;

    /**
     * 填充透明度
     */
    public float fillOpacity = 1f;

    /**
     * 线条透明度
     */
    public float strokeOpacity = 1f;

    /**
     * 设置模糊
     *
     * @param blur The new blur to set for <code>map-blur</code>.
     * @return This class, for calls chaining.
     */
    public CircleOptions blur(float blur) {
        this.blur = blur;
        return this;
    }

    /**
     * <p>设置圆心坐标。</p>
     * <pre>
     * 用法：
     * <code>
     * LatLng mCenter = new LatLng(39.90403, 116.407525);
     *
     * CircleOptions circleOptions = new CircleOptions()
     * .center(mCenter)
     * .radius(1000f)
     * .fillColor(0xAA0000FF)
     * .strokeColor(0xAA00FF00)
     * .strokeWidth(5);
     * </code>
     * </pre>
     *
     * @param center 圆心坐标
     * @return 圆形覆盖物的构造器
     */
    public CircleOptions center(LatLng center) {
        // A null center throws before geometry is touched. The LatLng is converted to a Point in
        // longitude-then-latitude order, which is the reverse of LatLng's constructor order.
        if (center == null) {
            throw new IllegalArgumentException("LKMapSDKException: Circle center must not be null, please check");
        } else {
            this.geometry = Point.fromLngLat(center.getLongitude(), center.getLatitude());
            return this;
        }
    }

    /**
     * 设置可拖拽参数
     *
     */
    public CircleOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    /**
     * <p>设置圆的填充颜色。</p>
     * <pre>
     * 用法：
     * <code>
     * LatLng mCenter = new LatLng(39.90403, 116.407525);
     *
     * CircleOptions circleOptions = new CircleOptions()
     * .center(mCenter)
     * .radius(1000f)
     * .fillColor(0xAA0000FF)
     * .strokeColor(0xAA00FF00)
     * .strokeWidth(5);
     * </code>
     * </pre>
     *
     * @param color 圆的填充颜色
     *              以两个十六进制字符记录的透明度值
     *              以6个十六进制字符记录的RGB值
     *              如，0x000000表示黑色
     * @see android.graphics.Color
     */
    public CircleOptions fillColor(@ColorInt int color) {
        this.fillColor = color;
        return this;
    }

    /**
     * <p>设置圆的填充透明度。</p>
     *
     * @param opacity 圆的填充透明度
     */
    public CircleOptions fillOpacity(float opacity) {
        this.fillOpacity = opacity;
        return this;
    }

    /**
     * 设置几何点面对象
     *
     */
    public CircleOptions geometry(Point geometry) {
        this.geometry = geometry;
        return this;
    }

    public float getBlur() {
        return blur;
    }

    /**
     * <p>获取圆心坐标。</p>
     * <pre>
     * 用法：
     * <code>
     * mCircle.getCenter();
     * </code>
     * </pre>
     *
     */
    public LatLng getCenter() {
        // This returns null until center(...) or geometry(...) has set a point. Otherwise it
        // builds a new LatLng each call, swapping the order back to latitude-then-longitude.
        if (geometry == null) {
            return null;
        } else {
            return new LatLng(geometry.latitude(), geometry.longitude());
        }
    }

    /**
     * <p>获取圆的填充颜色。</p>
     * <pre>
     * 用法：
     * <code>
     * mCircle.getFillColor();
     * </code>
     * </pre>
     *
     * @see android.graphics.Color
     */
    @ColorInt
    public int getFillColor() {
        return fillColor;
    }

    public float getFillOpacity() {
        return fillOpacity;
    }

    public Point getGeometry() {
        return geometry;
    }

    /**
     * <p>获取圆形覆盖物半径。</p>
     * <pre>
     * 用法：
     * <code>
     * mCircle.getRadius();
     * </code>
     * </pre>
     *
     */
    public float getRadius() {
        return radius;
    }

    /**
     * <p>获取圆的轮廓颜色。</p>
     * <pre>
     * 用法：
     * <code>
     * mCircle.getStrokeColor();
     * </code>
     * </pre>
     *
     * @see android.graphics.Color
     */
    @ColorInt
    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeOpacity() {
        return strokeOpacity;
    }

    /**
     * <p>获取圆轮廓宽度。</p>
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * 获取可拖拽参数
     *
     */
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * The center goes through getCenter(), so the Circle receives a null center when no geometry
     * was set. The fields copied are fill color and opacity, blur, radius, stroke color, opacity
     * and width, and draggable.
     */
    @Override
    public Circle getOverlay() {
        Circle circle = new Circle();
        circle.setCenter(getCenter());
        circle.setFillColor(fillColor);
        circle.setFillOpacity(fillOpacity);
        circle.setBlur(blur);
        circle.setRadius(radius);
        circle.setStrokeColor(strokeColor);
        circle.setStrokeOpacity(strokeOpacity);
        circle.setStrokeWidth(strokeWidth);
        circle.setDraggable(draggable);
        return circle;
    }

    /**
     * <p>设置圆形覆盖层的半径。</p>
     * <pre>
     * 用法：
     * <code>
     * LatLng mCenter = new LatLng(39.90403, 116.407525);
     *
     * CircleOptions circleOptions = new CircleOptions()
     * .center(mCenter)
     * .radius(1000f)
     * .fillColor(0xAA0000FF)
     * .strokeColor(0xAA00FF00)
     * .strokeWidth(5);
     * </code>
     * </pre>
     *
     * @param radius 半径
     */
    public CircleOptions radius(@NonNull Float radius) {
        // This takes a boxed Float that is unboxed on assignment, so passing null throws
        // NullPointerException.
        this.radius = radius;
        return this;
    }

    /**
     * <p>设置圆的轮廓颜色。</p>
     * <pre>
     * 用法：
     * <code>
     * LatLng mCenter = new LatLng(39.90403, 116.407525);
     *
     * CircleOptions circleOptions = new CircleOptions()
     * .center(mCenter)
     * .radius(1000f)
     * .fillColor(0xAA0000FF)
     * .strokeColor(0xAA00FF00)
     * .strokeWidth(5);
     * </code>
     * </pre>
     *
     * @param color 轮廓颜色
     *              以两个十六进制字符记录的透明度值
     *              以6个十六进制字符记录的RGB值
     *              如，0x000000表示黑色
     * @see android.graphics.Color
     */
    public CircleOptions strokeColor(@ColorInt int color) {
        this.strokeColor = color;
        return this;
    }

    /**
     * 设置圆的线条透明度
     *
     */
    public CircleOptions strokeOpacity(float opacity) {
        this.strokeOpacity = opacity;
        return this;
    }

    /**
     * <p>设置圆的轮廓宽度。</p>
     * <p>单位：像素</p>
     * <pre>
     * 用法：
     * <code>
     * LatLng mCenter = new LatLng(39.90403, 116.407525);
     *
     * CircleOptions circleOptions = new CircleOptions()
     * .center(mCenter)
     * .radius(1000f)
     * .fillColor(0xAA0000FF)
     * .strokeColor(0xAA00FF00)
     * .strokeWidth(5);
     * </code>
     * </pre>
     *
     * @param width 圆的轮廓宽度，单位：像素
     */
    public CircleOptions strokeWidth(@FloatRange(from = 0) float width) {
        this.strokeWidth = width;
        return this;
    }

}
