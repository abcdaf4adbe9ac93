/*
 * Wraps a native 3D wall overlay: a wall along latitude, longitude, altitude points with
 * per-vertex base heights. The wall has wall and base colors and opacities, a bitmap texture with
 * vertical repeat, and flow animation settings. Nothing is cached on the Java side. Each getter
 * asks the native layer, and each setter forwards its value right after checkThread and returns
 * this for chaining. Colors cross the boundary as RGBA strings through ColorUtils, coordinates as
 * flat double triples and textures as PNG bytes.
 */
package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Bitmap;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WallOverLay extends Overlay3d {
    /**
     * 添加墙体的经纬度高度坐标
     *
     * @param coordinate3Ds 坐标列表
     */
    public WallOverLay addCoordinate3Ds(List<LatLng> coordinate3Ds) {
        checkThread();
        // Flattens each point into three doubles in latitude, longitude, altitude order, so three
        // points give a nine-element array.
        double[] coordinateArray = new double[coordinate3Ds.size() * 3];
        int index = 0;

        for (LatLng pos : coordinate3Ds) {
            coordinateArray[index] = pos.getLatitude();
            coordinateArray[index + 1] = pos.getLongitude();
            coordinateArray[index + 2] = pos.getAltitude();
            index += 3;
        }

        nativeAddCoordinate3Ds(coordinateArray);
        return this;
    }

    /**
     * 获取墙体底色
     */
    public int baseColor() {
        checkThread();
        // The native side returns an RGBA string, which ColorUtils turns back into an Android
        // color int.
        return  ColorUtils.rgbaToColor(nativeBaseColor());
    }

    /**
     * 获取底色不透明度
     */
    public float baseOpacity() {
        checkThread();
        return nativeBaseOpacity();
    }

    /**
     * 返回墙体各折点的底部高度数组
     */
    public List<Double> bases() {
        checkThread();
        // Each native double is boxed into the list in native order; an empty array gives an empty
        // list.
        double[] result = nativeBases();
        List<Double> heights = new ArrayList<>();

        for (int i = 0; i < result.length; i++) {
            heights.add(result[i]);
        }
        return heights;
    }

    /**
     * 获取墙体颜色
     */
    public int color() {
        checkThread();
        // Same string-to-int conversion as baseColor, applied to the wall color.
        return ColorUtils.rgbaToColor(nativeColor());
    }

    /**
     * 返回墙体的经纬度高度坐标
     */
    public List<LatLng> coordinate3Ds() {
        checkThread();
        List<LatLng> retultPos = new ArrayList<>();
        double[] pos = nativeCoordinate3Ds();

        // Reads the native array in triples, the layout addCoordinate3Ds writes, creating one
        // LatLng per triple; e.g. six doubles give two points.
        for (int i = 0; i < pos.length; i += 3) {
            LatLng latLng = new LatLng();
            latLng.setLatitude(pos[i]);
            latLng.setLongitude(pos[i + 1]);
            latLng.setAltitude(pos[i + 2]);
            retultPos.add(latLng);
        }
        return retultPos;
    }

    /**
     * 获取墙体是否动态流动
     */
    public boolean flowEnabled() {
        checkThread();
        return nativeFlowEnabled();
    }

    /**
     * 获取墙体流动速率
     */
    public float flowRate() {
        checkThread();
        return nativeFlowRate();
    }

    /**
     * 获取墙体流动是否反向
     */
    public boolean flowReversed() {
        checkThread();
        return nativeFlowReversed();
    }

    /**
     * 获取墙体是否竖直流动
     */
    public boolean flowVertical() {
        checkThread();
        return nativeFlowVertical();
    }

    /**
     * 获取墙体不透明度
     */
    public float opacity() {
        checkThread();
        return nativeOpacity();
    }

    /**
     * 删除墙体的经纬度高度坐标
     */
    public void removeCoordinate3Ds() {
        checkThread();
        // Removal is done only on the native side; this object holds no coordinate copy to clear.
        nativeRemoveCoordinate3Ds();
    }

    /**
     * 设置墙体底色
     *
     * @param baseColor 底色
     */
    public WallOverLay setBaseColor(int baseColor) {
        checkThread();
        // The int color is sent as an RGBA string, the form nativeBaseColor returns.
        nativeSetBaseColor(ColorUtils.colorToRgbaString(baseColor));
        return this;
    }

    /**
     * 设置底色不透明度
     *
     * @param baseOpacity 不透明度
     */
    public WallOverLay setBaseOpacity(float baseOpacity) {
        checkThread();
        nativeSetBaseOpacity(baseOpacity);
        return this;
    }

    /**
     * 设置墙体各折点的底部高度数组
     *
     * @param bases 高度列表
     */
    public WallOverLay setBases(List<Double> bases) {
        checkThread();
        // Unboxes each element into a primitive array of the same length; a null element throws
        // NullPointerException while unboxing.
        double[] result = new double[bases.size()];

        for (int i = 0; i < bases.size(); i++) {
            result[i] = bases.get(i);
        }
        nativeSetBases(result);
        return this;
    }

    /**
     * 设置墙体颜色
     *
     * @param color 颜色
     */
    public WallOverLay setColor(int color) {
        checkThread();
        // Sent as an RGBA string, the same form color() converts back from.
        nativeSetColor(ColorUtils.colorToRgbaString(color));
        return this;
    }

    /**
     * 设置墙体是否动态流动
     *
     * @param state 是否流动
     */
    public WallOverLay setFlowEnabled(boolean state) {
        checkThread();
        nativeSetFlowEnabled(state);
        return this;
    }

    /**
     * 设置墙体流动速度
     *
     * @param flowRate 流动速度
     */
    public WallOverLay setFlowRate(float flowRate) {
        checkThread();
        nativeSetFlowRate(flowRate);
        return this;
    }

    /**
     * 设置墙体流动是否反向
     *
     * @param isReversed 是否反向
     */
    public WallOverLay setFlowReversed(boolean isReversed) {
        checkThread();
        nativeSetFlowReversed(isReversed);
        return this;
    }

    /**
     * 设置墙体是否竖直流动
     *
     * @param isVertical 是否竖直
     */
    public WallOverLay setFlowVertical(boolean isVertical) {
        checkThread();
        nativeSetFlowVertical(isVertical);
        return this;
    }

    /**
     * 设置墙体不透明度
     *
     * @param opacity 不透明度
     */
    public WallOverLay setOpacity(float opacity) {
        checkThread();
        nativeSetOpacity(opacity);
        return this;
    }

    /**
     * 设置墙体纹理
     *
     * @param wallPattern 纹理
     */
    public WallOverLay setPattern(BitmapDescriptor wallPattern) {
        checkThread();

        // A null descriptor or one without a bitmap is only logged, and the native texture is left
        // unchanged.
        if (wallPattern == null || wallPattern.getBitmap() == null) {
            LKMapSDKLog.d(WallOverLay.class.getSimpleName(), "mWallPattern is null or mWallPattern.getBitmap is null");
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Encoded as PNG, where the quality argument has no effect; the byte count is passed
            // with the array.
            wallPattern.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageData = outputStream.toByteArray();

            nativeSetPattern(imageData, imageData.length);
        }
        return this;
    }

    /**
     * 设置墙体竖直方向的纹理重复次数
     *
     * @param count 重复次数
     */
    public WallOverLay setVerticalRepeatCount(int count) {
        checkThread();
        nativeSetVerticalRepeatCount(count);
        return this;
    }

    /**
     * 获取墙体竖直方向的纹理重复次数
     */
    public int verticalRepeatCount() {
        checkThread();
        return nativeVerticalRepeatCount();
    }

    /**
     * 获取墙体纹理
     */
    public BitmapDescriptor wallPattern() {
        checkThread();


        // Wraps the Bitmap returned by the native layer in a new descriptor on each call, so it is
        // not the descriptor passed to setPattern.
        return BitmapDescriptorFactory.fromBitmap(nativePattern());
    }


    public WallOverLay() {
        super();
        // Creates the native wall from a guid built by getOverlayId with the wall prefix.
        String guid = getOverlayId("OVERLAY_3D_WALL_ID_");
        this.initialize(guid);
    }

    public WallOverLay(long ptr) {
        // Adopts an existing native wall by pointer and skips initialize.
        super(ptr);
    }

    @Override
    public native void finalize() throws Throwable;

    public native void initialize(String guid);

    /**
     * Receives the flat triples built by addCoordinate3Ds.
     */
    public native void nativeAddCoordinate3Ds(double[] coordinate3Ds);

    public native String nativeBaseColor();

    public native float nativeBaseOpacity();

    public native double[] nativeBases();

    public native String nativeColor();

    /**
     * Returns triples in the same latitude, longitude, altitude order that coordinate3Ds unpacks.
     */
    public native double[] nativeCoordinate3Ds();

    public native boolean nativeFlowEnabled();

    public native float nativeFlowRate();

    public native boolean nativeFlowReversed();

    public native boolean nativeFlowVertical();

    public native float nativeOpacity();

    public native Bitmap nativePattern();

    public native void nativeRemoveCoordinate3Ds();

    public native void nativeSetBaseColor(String baseColor);

    public native void nativeSetBaseOpacity(float opacity);

    public native void nativeSetBases(double[] bases);

    public native void nativeSetColor(String color);

    public native void nativeSetFlowEnabled(boolean state);

    public native void nativeSetFlowRate(float rate);

    public native void nativeSetFlowReversed(boolean state);

    public native void nativeSetFlowVertical(boolean state);

    public native void nativeSetOpacity(float opacity);

    /**
     * Receives the PNG bytes and their length from setPattern.
     */
    public native void nativeSetPattern(byte[] pattern, int patternSize);

    public native void nativeSetVerticalRepeatCount(int repeatCount);

    public native int nativeVerticalRepeatCount();
}
