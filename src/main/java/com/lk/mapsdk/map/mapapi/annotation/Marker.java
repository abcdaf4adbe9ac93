/*
 * Represents a point annotation on the map: a Point geometry in the inherited mGeometry, style
 * properties in the inherited mJsonObject under keys such as icon-size, text-field and
 * icon-offset, and the icon bitmap, extend data and an optional info window in plain fields.
 * Setters write one or more keys and getters read them back; Gson's get returns null for an absent
 * key, so a getter whose key was never set throws NullPointerException. Colours pass through
 * ColorUtils as RGBA strings, rotations are normalised into [0, 360), and text opacity falls back
 * to 1 when out of range. The info-window methods create, update and remove an InfoWindow tied to
 * this marker and notify an OnInfoWindowListener, which must be set before show or remove can
 * reach anyone. getOffsetGeometry turns the current drag touch point into a new position.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import android.graphics.PointF;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.annotationplug.Overlay;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.gestures.MoveDistancesObject;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

public final class Marker extends Overlay {
    /**
     * Icon bitmap held outside mJsonObject; setIcon refuses null.
     */
    public BitmapDescriptor icon;
    public String animateType;
    /**
     * Last InfoWindow built by a show call; it is stored even when no listener was notified, and
     * removeAssociatedInfoWindow does not clear it, so the update methods still reach it after
     * removal.
     */
    public InfoWindow associatedInfoWindow;
    public Object extendData;
    /**
     * Becomes true only when a show call reaches a non-null infoWindowListener and false only when
     * remove reaches one, so it can disagree with whether associatedInfoWindow is null.
     */
    public boolean associatedInfoWindowEnabled = false;
    /**
     * Receives onInfoWindowUpdate and onInfoWindowRemove; while null, show still stores the window
     * but leaves the enabled flag false, and remove does nothing at all.
     */
    public LKMap.OnInfoWindowListener infoWindowListener;

    /**
     * Hands existing properties and a Point geometry to Overlay; the no-argument form below leaves
     * setup to Overlay's own default constructor.
     */
    public Marker(JsonObject jsonObject, Point geometry) {
        super(jsonObject, geometry);
    }

    public Marker() {
    }


    /**
     * Marker associated infowindow listener
     *
     * @param infoWindowListener
     */
    public void setInfoWindowListener(LKMap.OnInfoWindowListener infoWindowListener) {
        this.infoWindowListener = infoWindowListener;
    }

    /**
     * Marker extend data
     *
     * @param value
     */
    public void setExtendData(Object value) {
        this.extendData = value;
    }


    /**
     * Marker  show animate type
     *
     * @param animateType
     */
    public void setAnimateType(String animateType) {
        this.animateType = animateType;
    }

    /**
     * Marker 按住移动
     *
     * @param isDraggable
     * - [是，否] 是否可以拖动
     */
    @Override
    public void setDraggable(boolean isDraggable) {
        mJsonObject.addProperty("is-draggable", isDraggable);
    }

    /**
     * marker 是否可拖动
     *
     * @return
     * - [是，否] 是否可以拖动
     */
    @Override
    public boolean isDraggable() {
        return mJsonObject.get("is-draggable").getAsBoolean();
    }

    /**
     * 设置标记符位置
     *
     * @param latLng
     */
    public void setPosition(LatLng latLng) {
        if (latLng == null) {
            // A null position is thrown here, whereas updateAssociatedInfoWindowPosition only logs
            // and returns on null.
            throw new IllegalArgumentException("LKMapSDKException: LatLng is null, please check");
        }
        // Point.fromLngLat takes longitude first, so LatLng(30.5, 114.3) becomes a Point with
        // longitude 114.3 and latitude 30.5; getPosition swaps the order back.
        mGeometry = Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
    }

    /**
     * 获取标记符位置
     *
     * @return
     */
    public LatLng getPosition() {
        // Returns null when no geometry is set; otherwise the cast assumes mGeometry holds a
        // Point, which setPosition ensures.
        if (mGeometry == null) {
            return null;
        }
        // A new LatLng is built on each call from the Point's latitude and longitude.
        return new LatLng(((Point) mGeometry).latitude(), ((Point) mGeometry).longitude());
    }

    /**
     * 控制图标与文本是否允许叠加
     *
     * @param isAllowOverlap * - [是，否]
     */
    public void setAllowOverlap(boolean isAllowOverlap) {
        // One flag drives four keys, so icon and text overlap and placement always share one
        // setting; isAllowOverlap reads back only icon-allow-overlap.
        mJsonObject.addProperty("icon-allow-overlap", isAllowOverlap);
        mJsonObject.addProperty("text-allow-overlap", isAllowOverlap);
        mJsonObject.addProperty("icon-ignore-placement", isAllowOverlap);
        mJsonObject.addProperty("text-ignore-placement", isAllowOverlap);
    }

    /**
     * 获取是否允许叠加
     *
     * @return
     * - [是，否]
     */
    public boolean isAllowOverlap() {
        return mJsonObject.get("icon-allow-overlap").getAsBoolean();
    }

    /**
     * 设置图标与文本的旋转对齐方式
     *
     * @param alignment
     */
    public void setRotationAlignment(boolean alignment) {
        // The boolean goes under both the icon and text rotation-alignment keys;
        // getRotationAlignment reads the icon key only.
        mJsonObject.addProperty("icon-rotation-alignment", alignment);
        mJsonObject.addProperty("text-rotation-alignment", alignment);
    }

    /**
     * 获取图标的旋转对齐方式
     *
     * @return
     */
    public boolean getRotationAlignment() {
        return mJsonObject.get("icon-rotation-alignment").getAsBoolean();
    }

    /**
     * 设置图标旋转的角度，取值归一到0-360度
     *
     * @param rotate
     */
    public void setIconRotate(float rotate) {

        // Normalises into [0, 360): -30 becomes 330 after one pass of this loop, 725 becomes 5
        // after two passes of the next; NaN satisfies neither condition and is stored unchanged.
        while (rotate < 0.0f) {
            rotate = rotate + 360.0f;
        }
        while (rotate >= 360.0f) {
            rotate = rotate - 360.0f;
        }
        mJsonObject.addProperty("icon-rotate", rotate);
    }

    /**
     * 获取图标旋转的角度
     *
     * @return
     * - 范围是0-360度
     */
    public float getIconRotate() {
        // Returns the normalised value, so setIconRotate(370) then reading gives 10.
        return mJsonObject.get("icon-rotate").getAsFloat();
    }

    /**
     * 设置图标缩放比例
     *
     * @param scale
     */
    public void setIconScale(float scale) {
        // Stored as given under icon-size with no range check.
        mJsonObject.addProperty("icon-size", scale);
    }

    /**
     * 获取图标缩放比例
     *
     * @return
     */
    public float getIconScale() {
        return mJsonObject.get("icon-size").getAsFloat();
    }

    /**
     * 设置图标
     *
     * @param icon
     */
    public void setIcon(BitmapDescriptor icon) {
        // Unlike the pattern setters on Polygon and Polyline, a null icon is refused.
        if (icon == null) {
            throw new IllegalArgumentException("LKMapSDKException: Icon is null， please check");
        }
        this.icon = icon;
    }

    /**
     * 获取图标
     *
     * @return
     */
    public BitmapDescriptor getIcon() {
        return this.icon;
    }

    /**
     * 设置图标偏移
     *
     * @param offsetX 中心X坐标偏移量
     * @param offsetY 中心Y坐标偏移量
     */
    public void setIconOffset(int offsetX, int offsetY) {
        // Stored as a two-element JSON array [x, y]; setIconOffset(4, -8) writes [4, -8].
        JsonArray offset = new JsonArray();
        offset.add(offsetX);
        offset.add(offsetY);
        mJsonObject.add("icon-offset", offset);
    }

    /**
     * 获取图标偏移
     *
     * @return
     */
    public int[] getIconOffset() {
        int[] offsetArrays = new int[2];
        JsonArray offsetJson = mJsonObject.getAsJsonArray("icon-offset");
        // Elements are read as floats and cast, so a fractional 2.7 under the key truncates to 2;
        // integers written by setIconOffset come back unchanged.
        offsetArrays[0] = (int) offsetJson.get(0).getAsFloat();
        offsetArrays[1] = (int) offsetJson.get(1).getAsFloat();
        return offsetArrays;
    }

    /**
     * 设置图标的不透明度
     *
     * @param opacity
     */
    public void setIconOpacity(float opacity) {
        mJsonObject.addProperty("icon-opacity", opacity);
    }

    /**
     * 读取图标的不透明度
     *
     * @return
     */
    public float getIconOpacity() {
        return mJsonObject.get("icon-opacity").getAsFloat();
    }

    /**
     * 设置图标光环的颜色
     *
     * @param color
     */
    public void setIconHaloColor(int color) {
        // Stores the RGBA string ColorUtils produces; getIconHaloColor parses that string back
        // into an int.
        mJsonObject.addProperty("icon-halo-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * 获取图标光环的颜色
     *
     * @return
     */
    public int getIconHaloColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("icon-halo-color").getAsString());
    }

    /**
     * 设置图标光环的宽度
     *
     * @param width
     */
    public void setIconHaloWidth(float width) {
        mJsonObject.addProperty("icon-halo-width", width);
    }

    /**
     * 获取图标光环的宽度
     *
     * @return
     */
    public float getIconHaloWidth() {
        return mJsonObject.get("icon-halo-width").getAsFloat();
    }

    /**
     * 设置图标光环的模糊值
     *
     * @param blur
     */
    public void setIconHaloBlur(float blur) {
        mJsonObject.addProperty("icon-halo-blur", blur);
    }

    /**
     * 获取图标光环的模糊值
     *
     * @return
     */
    public float getIconHaloBlur() {
        return mJsonObject.get("icon-halo-blur").getAsFloat();
    }

    /**
     * Same RGBA-string storage as the halo colour, under icon-color.
     */
    public void setIconColor(int color) {
        mJsonObject.addProperty("icon-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * 获取icon颜色
     *
     * @return
     */
    public int getIconColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("icon-color").getAsString());
    }

    /**
     * 定义图标锚点位置。
     *
     * @param anchorPosition 锚点位置
     */
    public void setIconAnchor(String anchorPosition) {
        // The anchor string is stored as given, with no check of its value.
        mJsonObject.addProperty("icon-anchor", anchorPosition);
    }

    /**
     * 获取 图标锚点位置。
     *
     * @return anchor 类似'center, top,bottom-left'
     */
    public String getIconAnchor() {
        return mJsonObject.get("icon-anchor").getAsString();
    }

    /**
     * 关联的icon  显示信息框
     *
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAssociatedInfoWindow(BitmapDescriptor view, int xOffset, int yOffset, InfoWindow.OnInfoWindowClickListener clickListener, InfoWindow.OnInfoWindowLongClickListener longClickListener) {
        // A null bitmap is logged and ignored rather than thrown, leaving any earlier window and
        // the enabled flag as they were.
        if (view == null) {
            LKMapSDKLog.e("Marker", "The infowindow icon is null, please check");
            return;
        }
        // The window is anchored at the marker's current position, null if no geometry is set; a
        // later setPosition does not move it, only updateAssociatedInfoWindowPosition does.
        InfoWindow infoWindow = new InfoWindow(view, getPosition(), xOffset, yOffset, clickListener, longClickListener);
        // Only with a listener is the window handed on and marked enabled; without one it is still
        // stored below, and a listener set later sees nothing until show is called again.
        if (infoWindowListener != null) {
            infoWindowListener.onInfoWindowUpdate(infoWindow);
            associatedInfoWindowEnabled = true;
        }
        associatedInfoWindow = infoWindow;
    }

    /**
     * 关联的icon  显示信息框
     *
     * @param view
     * @param xOffset
     * @param yOffset
     */
    public void showAssociatedInfoWindow(View view, int xOffset, int yOffset) {
        if (view == null) {
            LKMapSDKLog.e("Marker", "The infowindow icon is null, please check");
            return;
        }
        // Same flow as the bitmap variant, built from a View and without click listeners.
        InfoWindow infoWindow = new InfoWindow(view, getPosition(), xOffset, yOffset);
        if (infoWindowListener != null) {
            infoWindowListener.onInfoWindowUpdate(infoWindow);
            associatedInfoWindowEnabled = true;
        }
        associatedInfoWindow = infoWindow;
    }

    /**
     * Marker extend data
     *
     * @return
     */
    public Object getExtendData() {
        return extendData;
    }

    /**
     * 关联的信息框是否显示中
     *
     * @return
     */
    public boolean isAssociatedInfoWindowEnabled() {
        return associatedInfoWindowEnabled;
    }

    /**
     * 更新信息框 icon
     *
     * @param icon
     */
    public void updateAssociatedInfoWindowIcon(BitmapDescriptor icon) {
        // Does nothing when no window has been shown; the icon is passed on unchecked.
        if (associatedInfoWindow != null) {
            associatedInfoWindow.updateIcon(icon);
        }
    }

    /**
     * 更新信息框 icon
     *
     * @param view
     */
    public void updateAssociatedInfoWindowIcon(View view) {
        if (associatedInfoWindow != null) {
            associatedInfoWindow.updateView(view);
        }
    }


    /**
     * 更新信息框 position
     *
     * @param latLng
     */
    public void updateAssociatedInfoWindowPosition(LatLng latLng) {
        // Null is logged and dropped before the window check, so the window keeps its old
        // position.
        if (latLng == null) {
            LKMapSDKLog.e("Marker", "The position is null, please check");
            return;
        }
        if (associatedInfoWindow != null) {
            // Moves only the info window; the marker's own geometry stays put.
            associatedInfoWindow.updatePosition(latLng);
        }
    }

    /**
     * 更新信息框 xOffset
     *
     * @param xOffset
     */
    public void updateAssociatedInfoWindowXOffset(int xOffset) {
        if (associatedInfoWindow != null) {
            associatedInfoWindow.updateXOffset(xOffset);
        }
    }

    /**
     * 更新信息框 yOffset
     *
     * @param yOffset
     */
    public void updateAssociatedInfoWindowYOffset(int yOffset) {
        if (associatedInfoWindow != null) {
            associatedInfoWindow.updateYOffset(yOffset);
        }
    }

    /**
     * 获取当前关联的信息框
     *
     * @return
     */
    public InfoWindow getAssociatedInfoWindow() {
        return associatedInfoWindow;
    }

    /**
     * 移除当前关联的信息框
     */
    public void removeAssociatedInfoWindow() {
        // Without a listener nothing happens, not even the flag reset; with one, the listener gets
        // the current window, which is null if none was shown, and the reference stays in
        // associatedInfoWindow.
        if (infoWindowListener != null) {
            infoWindowListener.onInfoWindowRemove(associatedInfoWindow);
            associatedInfoWindowEnabled = false;
        }
    }

    /**
     * 设置文本字段的值。
     *
     * @param textField
     */
    public void setTextField(String textField) {
        // The text is stored as given under text-field.
        mJsonObject.addProperty("text-field", textField);
    }

    /**
     * 获取文本
     *
     * @return
     */
    public String getTextField() {
        return mJsonObject.get("text-field").getAsString();
    }

    /**
     * @param fontNames ['font1','font2'] 要显示的文字字体的值
     */
    public void setTextFont(String[] fontNames) {
        // Builds the array in argument order, so {"A", "B"} becomes ["A", "B"]; a null array
        // throws NullPointerException in this loop.
        JsonArray fontArray = new JsonArray();
        for (String fontName : fontNames) {
            fontArray.add(fontName);
        }
        mJsonObject.add("text-font", fontArray);
    }

    /**
     * @return 标志字体获取
     */
    public String[] getTextFont() {
        JsonArray fonts = mJsonObject.getAsJsonArray("text-font");
        // Copies each element in stored order into a new array; an empty stored array gives length
        // 0.
        String[] font = new String[fonts.size()];
        for (int i = 0; i < fonts.size(); i++) {
            font[i] = fonts.get(i).getAsString();
        }
        return font;
    }

    /**
     * 设置文字锚点位置。
     *
     * @param textAnchor
     */
    public void setTextAnchor(String textAnchor) {
        mJsonObject.addProperty("text-anchor", textAnchor);
    }

    /**
     * 获取文本锚点位置。
     *
     * @return
     */
    public String getTextAnchor() {
        return mJsonObject.get("text-anchor").getAsString();
    }

    /**
     * 设置文字偏移
     *
     * @param offsetX
     * @param offsetY
     */
    public void setTextOffset(int offsetX, int offsetY) {
        // Same [x, y] array format as icon-offset.
        JsonArray textOffsetArray = new JsonArray();
        textOffsetArray.add(offsetX);
        textOffsetArray.add(offsetY);
        mJsonObject.add("text-offset", textOffsetArray);
    }

    /**
     * 获取文字偏移属性
     */
    public int[] getTextOffset() {
        // The only getter here that checks mJsonObject for null, returning null instead of
        // throwing; an absent text-offset key still throws.
        if (mJsonObject == null) {
            return null;
        }
        int[] textOffsetArrays = new int[2];
        JsonArray textOffsetJson = mJsonObject.getAsJsonArray("text-offset");
        textOffsetArrays[0] = (int) textOffsetJson.get(0).getAsFloat();
        textOffsetArrays[1] = (int) textOffsetJson.get(1).getAsFloat();
        return textOffsetArrays;
    }

    /**
     * 文字大小
     *
     * @param size
     */
    public void setTextSize(float size) {
        mJsonObject.addProperty("text-size", size);
    }

    /**
     * 获取文字大小
     *
     * @return
     */
    public float getTextSize() {
        return mJsonObject.get("text-size").getAsFloat();
    }

    /**
     * @return 获取文字最大宽度
     */
    public float getTextMaxWidth() {
        return mJsonObject.get("text-max-width").getAsFloat();
    }

    /**
     * 设置文字最大宽度
     *
     * @param maxWidth
     */
    public void setTextMaxWidth(float maxWidth) {
        mJsonObject.addProperty("text-max-width", maxWidth);
    }

    /**
     * @return 获取文字颜色
     */
    public int getTextColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("text-color").getAsString());
    }

    /**
     * 修改文本颜色。
     *
     * @param color
     */
    public void setTextColor(int color) {
        mJsonObject.addProperty("text-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * @return 获取文字晕颜色
     */
    public int getTextHaloColor() {
        return ColorUtils.rgbaToColor(mJsonObject.get("text-halo-color").getAsString());
    }

    /**
     * 设置文字光环的颜色
     *
     * @param color
     */
    public void setTextHaloColor(int color) {
        mJsonObject.addProperty("text-halo-color", ColorUtils.colorToRgbaString(color));
    }

    /**
     * @return 获取文字外晕宽度
     */
    public float getTextHaloWidth() {
        return mJsonObject.get("text-halo-width").getAsFloat();
    }

    /**
     * 设置文字光环的宽度
     *
     * @param width
     */
    public void setTextHaloWidth(float width) {
        mJsonObject.addProperty("text-halo-width", width);
    }

    /**
     * @return 获取文字晕模糊属性
     */
    public float getTextHaloBlur() {
        return mJsonObject.get("text-halo-blur").getAsFloat();
    }

    /**
     * 设置文字光环的模糊值
     *
     * @param blur
     */
    public void setTextHaloBlur(float blur) {
        mJsonObject.addProperty("text-halo-blur", blur);
    }

    /**
     * @return 获取文字透明度
     */
    public float getTextOpacity() {
        return mJsonObject.get("text-opacity").getAsFloat();
    }

    /**
     * 文本的不透明度，超出0-1范围时取1。
     *
     * @param opacity
     */
    public void setTextOpacity(float opacity) {
        // Out-of-range values fall back to 1 rather than to the nearest bound, so -0.2 and 1.5
        // both store 1.0; setIconOpacity has no such check.
        if (opacity < 0.0f || opacity > 1.0f) {
            opacity = 1.0f;
        }
        mJsonObject.addProperty("text-opacity", opacity);
    }

    /**
     * @return 获取文字旋转角度
     */
    public float getTextRotate() {
        return mJsonObject.get("text-rotate").getAsFloat();
    }

    /**
     * 设置文本旋转的角度，取值归一到0-360度
     *
     * @param rotate
     */
    public void setTextRotate(float rotate) {
        // Same [0, 360) normalisation as setIconRotate with the loops swapped, which gives the
        // same result: 400 becomes 40, -90 becomes 270.
        while (rotate >= 360.0f) {
            rotate = rotate - 360.0f;
        }
        while (rotate < 0.0f) {
            rotate = rotate + 360.0f;
        }
        mJsonObject.addProperty("text-rotate", rotate);
    }

    /**
     * @return 获取文字间距
     */
    public float getTextLetterSpacing() {
        return mJsonObject.get("text-letter-spacing").getAsFloat();
    }

    /**
     * 文本字符间距。
     *
     * @param spacing
     */
    public void setTextLetterSpacing(float spacing) {
        mJsonObject.addProperty("text-letter-spacing", spacing);
    }

    /**
     * @return 获取文字对齐方式
     */
    public String getTextJustify() {
        return mJsonObject.get("text-justify").getAsString();
    }

    /**
     * 文本的水平对齐方式。
     *
     * @param justify
     */
    public void setTextJustify(String justify) {
        mJsonObject.addProperty("text-justify", justify);
    }

    /**
     * @return 获取文本转换类型值
     */
    public String getTextTransform() {
        return mJsonObject.get("text-transform").getAsString();
    }

    /**
     * 设置文本转换类型
     *
     * @param transform
     */
    public void setTextTransform(String transform) {
        mJsonObject.addProperty("text-transform", transform);
    }

    /**
     * @return 获取文本径向偏移
     */
    public float getTextRadialOffset() {
        return mJsonObject.get("text-radial-offset").getAsFloat();
    }

    /**
     * 设置文本径向偏移
     *
     * @param offset
     */
    public void setTextRadialOffset(float offset) {
        mJsonObject.addProperty("text-radial-offset", offset);
    }

    /**
     * 按Icon的SortKey进行绘制
     *
     * @param sortKey
     */
    public void setSortKey(float sortKey) {
        // Stored as given under symbol-sort-key.
        mJsonObject.addProperty("symbol-sort-key", sortKey);
    }

    /**
     * 获取排序键
     *
     * @return
     */
    public float getSortKey() {
        return mJsonObject.get("symbol-sort-key").getAsFloat();
    }

    @Override
    public String getName() {
        return "Marker";
    }

    @Override
    public Geometry getOffsetGeometry(NativeMap nativeMap, MoveDistancesObject moveDistancesObject,
                                      float left, float top) {
        // Uses the absolute current touch position shifted by left and top, not a per-event delta
        // as Polygon and Polyline do, so the new position depends only on where the touch is now.
        PointF pointF = new PointF((float) moveDistancesObject.getCurrentX() - left, (float) moveDistancesObject.getCurrentY() - top);
        LatLng newCenter = nativeMap.latLngForPixel(pointF);
        // 85.05112877980659 degrees is the Web Mercator latitude limit; a point beyond it yields
        // null instead of a geometry.
        if (newCenter.getLatitude() > 85.05112877980659 || newCenter.getLatitude() < -85.05112877980659) {
            return null;
        }
        return Point.fromLngLat(newCenter.getLongitude(), newCenter.getLatitude());
    }

}
