/*
 * Manages a set of 3D polylines held by a native overlay. Each line has an int id that the native
 * layer returns from addLine. Every setter first pushes a style to the native side and then
 * mirrors it into the parameters map. Most getters read only that Java-side mirror and never ask
 * the native layer. Setters act only on ids already in the map, so addLine must come before
 * styling. removeLine and removeAllLine drop both the native line and its cached entry, after
 * which getters log the id as missing.
 */
package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Color;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class Polyline3D extends Overlay3d {

    /** 存储线对象的操作参数  **/
    public ConcurrentHashMap parameters = new ConcurrentHashMap();

    /**
     * Java-side copy of one line's style. The field defaults are what the getters report until the
     * matching setter runs, e.g. getMiterLimit gives 10 and getLineWidth 0.0 for a freshly added
     * line.
     */
    public class Polyline3DOperaParameter {
        public float lineWidth;
        public int lineColor = Color.WHITE;
        public String beginLineCapType = "round";
        public String endLineCapType = "round";
        public String joinStyle = "round";
        public float miterLimit = 10;
        public float roundLimit;
        public List<LatLng> points;
    }

    /**
     * Flattens the points into three doubles each, in latitude, longitude, altitude order, so two
     * points become [lat0, lon0, alt0, lat1, lon1, alt1]. It hands them to the native layer and
     * caches the returned id with default styles.
     */
    public int addLine(List<LatLng> points) {
        checkThread();
        double[] coordinate3Ds = new double[points.size() * 3];
        int index = 0;

        for (LatLng pos : points) {
            coordinate3Ds[index] = pos.getLatitude();
            coordinate3Ds[index + 1] = pos.getLongitude();
            coordinate3Ds[index + 2] = pos.getAltitude();
            index += 3;
        }
        int lineId = nativeAddLine(coordinate3Ds);

        Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
        // The caller's list itself is stored, so getPoints later returns that same list object.
        parameter.points = points;
        // Registering the id here is what lets the setters reach the native layer for this line.
        parameters.put(lineId, parameter);
        return lineId;
    }

    public String getBeginLineCapType(int lineId) {
        checkThread();
        // ConcurrentHashMap holds no null values, so the null branch is reached only if the entry
        // is removed between containsKey and get. It then stores a fresh default parameter and
        // returns that default.
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.beginLineCapType;
        } else {
            // An unknown id is only logged, and the method falls through to return null.
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return null;
    }

    public String getEndLineCapType(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.endLineCapType;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return null;
    }

    public String getJoinStyle(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.joinStyle;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return null;
    }

    /**
     * Returns the cached color int, Color.WHITE until setLineColor runs; an unknown id logs and
     * returns 0.
     */
    public int getLineColor(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.lineColor;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return 0;
    }

    /**
     * Unlike the other getters, this one asks the native layer directly and does not consult the
     * parameters cache.
     */
    public LinePropertyInfo getLinePropertyInfo(int lineId) {
        checkThread();
        return nativeGetLinePropertyInfo(lineId);
    }

    /**
     * 获取线条宽度, 默认为0.0
     * @param lineId 线 Id
     * @return 线条宽度
     */
    public float getLineWidth(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.lineWidth;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return 0;
    }

    public float getMiterLimit(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.miterLimit;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return 0;
    }

    /**
     * Returns the very list passed to addLine, so later edits a caller makes to it show here but
     * are never sent to the native line.
     */
    public List<LatLng> getPoints(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.points;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return null;
    }

    public float getRoundLimit(int lineId) {
        if (parameters.containsKey(lineId)) {
            Polyline3DOperaParameter parameter = null;
            if (parameters.get(lineId) == null) {
                parameter = new Polyline3DOperaParameter();
                parameters.put(lineId, parameter);
            } else {
                parameter = (Polyline3DOperaParameter) parameters.get(lineId);
            }
            return parameter.roundLimit;
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return 0;
    }

    /**
     * 获取选中线条的信息
     */
    public SelectedLineInfo[] getSelectedLineInformation() {
        checkThread();
        // Queried from the native layer on each call; nothing is cached on this side.
        return nativeSelectedLineInfo();
    }

    /**
     * 移除所有线条
     */
    public void removeAllLine() {
        checkThread();
        // The native lines are cleared first and the cache second. Afterwards every getter logs
        // ids as missing and every setter ignores them until new lines are added.
        nativeRemoveAllLine();
        parameters.clear();
    }

    /**
     * 移除指定线条
     * @param lineId 线 Id
     */
    public void removeLine(int lineId) {
        checkThread();
        // After this, the id is gone from the map, so its getters log it as missing and its
        // setters do nothing.
        nativeRemoveLine(lineId);
        parameters.remove(lineId);
    }

    /**
     * 设置线条颜色，默认为纯白色
     * @param lineId 线 Id
     * @param lineColor 线颜色
     */
    public Polyline3D setLineColor(int lineId, int lineColor) {
        checkThread();

        // Only ids already in the map reach the native layer; any other id is just logged, but
        // this is still returned for chaining.
        if (parameters.containsKey(lineId)) {
            // The native layer receives an RGBA string built by ColorUtils, while the cache keeps
            // the original int, so getLineColor returns exactly what was passed.
            nativeSetLineColor(lineId, ColorUtils.colorToRgbaString(lineColor));

            if (parameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.lineColor = lineColor;
                parameters.put(lineId, parameter);
            } else {
                Polyline3DOperaParameter parameter = (Polyline3DOperaParameter) parameters.get(lineId);
                parameter.lineColor = lineColor;
            }

        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return this;
    }

    /**
     * 设置线拐角，用于线连接处的类型
     * @param lineId 线 Id
     * @param joinStyle 线折弯处的连接类型
     * @param miterLimit 斜接拐角限制
     * @param roundLimit 圆角拐角限制
     */
    public Polyline3D setLineJoin(int lineId, String joinStyle, float miterLimit, float roundLimit) {
        checkThread();

        if (parameters.containsKey(lineId)) {
            // All three join values are sent and cached together, so each call overwrites the
            // earlier miter and round limits as well as the style.
            nativeSetLineJoin(lineId, joinStyle, miterLimit, roundLimit);

            if (parameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.joinStyle = joinStyle;
                parameter.miterLimit = miterLimit;
                parameter.roundLimit = roundLimit;
                parameters.put(lineId, parameter);
            } else {
                Polyline3DOperaParameter parameter = (Polyline3DOperaParameter) parameters.get(lineId);
                parameter.joinStyle = joinStyle;
                parameter.miterLimit = miterLimit;
                parameter.roundLimit = roundLimit;
            }
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return this;
    }

    /**
     * 设置线两端类型
     * @param lineId 线 Id
     * @param beginLineCapType 起始端形状字段
     * @param endLineCapType 末尾端形状字段
     */
    public Polyline3D setLineLineCap(int lineId, String beginLineCapType, String endLineCapType) {
        checkThread();
        if (parameters.containsKey(lineId)) {
            // Both caps are replaced at once; to change one end only, pass the current value of
            // the other from getBeginLineCapType or getEndLineCapType.
            nativeSetLineLineCap(lineId, beginLineCapType, endLineCapType);

            if (parameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.beginLineCapType = beginLineCapType;
                parameter.endLineCapType = endLineCapType;
                parameters.put(lineId, parameter);
            } else {
                Polyline3DOperaParameter parameter = (Polyline3DOperaParameter) parameters.get(lineId);
                parameter.beginLineCapType = beginLineCapType;
                parameter.endLineCapType = endLineCapType;
            }
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }

        return this;
    }

    /**
     * 设置线条宽度
     * @param lineId 线 Id
     * @param lineWidth 线条宽度
     * @return Polyline3D 类
     */
    public Polyline3D setLineWidth(int lineId, float lineWidth) {
        checkThread();

        if (parameters.containsKey(lineId)) {
            // The width goes to the native layer first and is then cached for getLineWidth.
            nativeSetLineWidth(lineId, lineWidth);

            if (parameters.get(lineId) == null) {
                Polyline3DOperaParameter parameter = new Polyline3DOperaParameter();
                parameter.lineWidth = lineWidth;
                parameters.put(lineId, parameter);
            } else {
                Polyline3DOperaParameter parameter = (Polyline3DOperaParameter) parameters.get(lineId);
                parameter.lineWidth = lineWidth;
            }
        } else {
            LKMapSDKLog.d(Polyline3D.class.getSimpleName(), "lineId is not exist");
        }
        return this;
    }

    /**
     * Builds a guid from the line prefix via getOverlayId and passes it to initialize. The call
     * dispatches dynamically, so in a subclass the subclass's own initialize runs here.
     */
    public Polyline3D() {
        super();
        String guid = getOverlayId("OVERLAY_3D_LINE_ID_");
        this.initialize(guid);
    }

    /**
     * Adopts an existing native object by pointer and skips initialize. The parameters map starts
     * empty, so setters ignore every id until addLine is called on this instance.
     */
    public Polyline3D(long ptr) {
        super(ptr);
    }

    /**
     * Implemented natively and invoked by the garbage collector before this object is reclaimed.
     */
    @Override
    public native void finalize() throws Throwable;

    public native void initialize(String guid);

    /**
     * Takes the flat latitude, longitude, altitude triples built by addLine and returns the new
     * line's id.
     */
    public native int nativeAddLine(double[] coordinate3Ds);

    public native LinePropertyInfo nativeGetLinePropertyInfo(int id);

    public native SelectedLineInfo[] nativeSelectedLineInfo();

    public native void nativeRemoveAllLine();

    public native void nativeRemoveLine(int id);

    public native void nativeSetLineColor(int id, String color);

    public native void nativeSetLineJoin(int id, String lineJoin, float miterLimit, float roundLimit);

    public native void nativeSetLineLineCap(int id, String beginLineCap, String endLineCap);

    public native void nativeSetLineWidth(int id, float lineWidth);
}
