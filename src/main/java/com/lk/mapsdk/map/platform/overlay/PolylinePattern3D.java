/*
 * Extends the 3D polyline overlay with bitmap patterns that can flow along a line. Pattern and
 * flow settings are kept per line id in patternParameters, separate from the inherited style map.
 * The setters call the native layer and then update that cache. The flow getters read the cache
 * once an entry exists and go to the native layer only to fill a missing entry. A reversed flow is
 * accepted only after a pattern is set and flow is enabled, so setLinePattern and
 * setFlowEnabled(true) must come before setFlowReversed.
 */
package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Bitmap;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class PolylinePattern3D extends Polyline3D {
    /** 存储线对象的操作参数  **/
    public ConcurrentHashMap patternParameters = new ConcurrentHashMap();

    public class PolylinePattern3DOperaParameter {
        public BitmapDescriptor pattern;
        public float flowRate = 1.0F;
        public boolean flowEnabled = false;
        public boolean flowReversed = false;
    }

    /**
     * When no entry exists, only flowEnabled is read from the native layer. The new entry keeps
     * the default flowRate of 1.0, so a later getFlowRate for that id returns 1.0 without asking
     * the native layer.
     */
    public boolean getFlowEnabled(int id) {
        checkThread();
        PolylinePattern3DOperaParameter parameter;
        if (patternParameters.containsKey(id)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
            parameter.flowEnabled = nativeFlowEnabled(id);
            patternParameters.put(id, parameter);
        }
        return parameter.flowEnabled;
    }

    /**
     * Mirrors getFlowEnabled. An entry created here keeps flowEnabled false, and later
     * getFlowEnabled calls return that cached false.
     */
    public float getFlowRate(int id) {
        checkThread();
        PolylinePattern3DOperaParameter parameter;
        if (patternParameters.containsKey(id)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
            parameter.flowRate = nativeFlowRate(id);
            patternParameters.put(id, parameter);
        }
        return parameter.flowRate;
    }

    public boolean getFlowReversed(int id) {
        checkThread();
        if (patternParameters.containsKey(id)) {
            PolylinePattern3DOperaParameter parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);

            // The cached flag is used only under the same condition on which setFlowReversed
            // stores it, a pattern set and flow enabled; otherwise the native value is returned.
            if (parameter.pattern == null || !parameter.flowEnabled) {
                return nativeFlowReversed(id);
            } else {
                return parameter.flowReversed;
            }
        } else {
            return nativeFlowReversed(id);
        }
    }

    public BitmapDescriptor getOverlay3dLinePattern(int id) {
        checkThread();
        BitmapDescriptor result = null;

        // Returns null both for an id with no entry, which is logged, and for an entry whose
        // pattern was never set.
        if (patternParameters.containsKey(id)) {
            PolylinePattern3DOperaParameter parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);
            if (parameter != null) {
                result = parameter.pattern;
            }
        } else {
            LKMapSDKLog.d(PolylinePattern3D.class.getSimpleName(), "lineId is not exist");
        }
        return result;
    }

    /**
     * 设置线条是否动态流动，默认为否
     * @param id 线 Id
     * @param state 是否流动
     */
    public PolylinePattern3D setFlowEnabled(int id, boolean state) {
        checkThread();

        // The native call is made even for ids with no cache entry, and a new entry is then
        // created for them.
        nativeSetFlowEnabled(id, state);
        PolylinePattern3DOperaParameter parameter = null;

        if (patternParameters.containsKey(id)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
        }

        parameter.flowEnabled = state;
        patternParameters.put(id, parameter);

        return this;
    }

    public PolylinePattern3D setFlowRate(int id, float rate) {
        checkThread();

        nativeSetFlowRate(id, rate);
        PolylinePattern3DOperaParameter parameter = null;
        if (patternParameters.containsKey(id)) {
            parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);
        } else {
            parameter = new PolylinePattern3DOperaParameter();
        }

        parameter.flowRate = rate;
        patternParameters.put(id, parameter);

        return this;
    }

    public PolylinePattern3D setFlowReversed(int id, boolean reversed) {
        checkThread();

        if (patternParameters.containsKey(id)) {
            PolylinePattern3DOperaParameter parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);

            // Without both a pattern and enabled flow, the request is dropped: nothing reaches the
            // native layer and the cache keeps its old value.
            if (parameter.pattern != null && parameter.flowEnabled) {
                nativeSetFlowReversed(id, reversed);
                parameter.flowReversed = reversed;
            }
        }
        return this;
    }

    public PolylinePattern3D setLinePattern(int id, BitmapDescriptor pattern) {
        checkThread();

        // A null descriptor or one without a bitmap is only logged, leaving any earlier pattern in
        // place.
        if (pattern == null || pattern.getBitmap() == null) {
            LKMapSDKLog.d(PolylinePattern3D.class.getSimpleName(), "mLinePattern is null or mLinePattern.getBitmap is null");
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Encodes as PNG, which is lossless, so the quality argument of 100 has no effect; the
            // byte count is passed alongside the array.
            pattern.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] imageData = outputStream.toByteArray();

            nativeSetLinePattern(id, imageData, imageData.length);

            PolylinePattern3DOperaParameter parameter = null;
            if (patternParameters.containsKey(id)) {
                parameter = (PolylinePattern3DOperaParameter) patternParameters.get(id);
            } else {
                parameter = new PolylinePattern3DOperaParameter();
            }

            // The descriptor itself is cached, not the encoded bytes, and getOverlay3dLinePattern
            // returns it.
            parameter.pattern = pattern;
            patternParameters.put(id, parameter);
        }

        return this;
    }

    public PolylinePattern3D() {
        super();
        // super() has already run Polyline3D's constructor, which through dynamic dispatch called
        // this class's initialize with a line-prefixed guid. This call initializes again with the
        // pattern prefix.
        checkThread();
        String guid = getOverlayId("OVERLAY_3D_LINE_PATTERN_ID_");
        this.initialize(guid);
    }

    public PolylinePattern3D(long ptr) {
        super(ptr);
    }

    @Override
    public native void finalize() throws Throwable;

    @Override
    public native void initialize(String guid);

    /**
     * Redeclaring each native method binds it to this class's own JNI entry points instead of
     * Polyline3D's.
     */
    @Override
    public native int nativeAddLine(double[] coordinate3Ds);

    @Override
    public native LinePropertyInfo nativeGetLinePropertyInfo(int id);

    @Override
    public native SelectedLineInfo[] nativeSelectedLineInfo();

    @Override
    public native void nativeRemoveAllLine();

    @Override
    public native void nativeRemoveLine(int id);

    @Override
    public native void nativeSetLineColor(int id, String color);

    @Override
    public native void nativeSetLineJoin(int id, String lineJoin, float miterLimit, float roundLimit);

    @Override
    public native void nativeSetLineLineCap(int id, String beginLineCap, String endLineCap);

    @Override
    public native void nativeSetLineWidth(int id, float lineWidth);

    public native boolean nativeFlowEnabled(int id);

    public native float nativeFlowRate(int id);

    public native boolean nativeFlowReversed(int id);

    public native void nativeSetFlowEnabled(int id, boolean state);

    public native void nativeSetFlowRate(int id, float rate);

    public native void nativeSetFlowReversed(int id, boolean reversed);

    public native void nativeSetLinePattern(int id, byte[] pattern, int patternSize);
}
