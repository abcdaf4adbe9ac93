/*
 * Collects the settings for one marker through chained setters that each assign a public field and
 * return this; getOverlay then copies most of them onto a new Marker. The position is held as a
 * geojson Point in geometry: position() builds it from a LatLng with longitude first, and
 * getPosition() turns it back into a LatLng. A few setters normalise their input. icon and
 * position reject null, the two opacity setters reset out-of-range values to 1, and both rotation
 * setters wrap angles into [0, 360). The offsets are stored as float arrays but are set and read
 * as ints. Because the fields are public, code that writes them directly skips all of these
 * checks.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import android.graphics.Color;
import android.view.View;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.InfoWindow;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.annotationplug.Options;
import com.lk.mapsdk.map.platform.geojson.Point;

/**
 * 标记覆盖物参数类
 */
public final class MarkerOptions extends Options {

    // 拖拽动画种类
    public String animType;
    // 标记覆盖物的经纬度位置
    public Point geometry;
    // 标记覆盖物图标
    public BitmapDescriptor icon;
    // icon的x,y偏移量
    public float[] iconOffset = new float[]{0.0f, 0.0f};
    // icon的显示位置
    public String iconGravity = "bottom";
    // icon的颜色值
    public int iconColor;
    // icon光晕宽度
    public float iconHaloWidth;
    // icon光晕模糊度
    public float iconHaloBlur;
    // icon光晕颜色
    public int iconHaloColor;
    // icon的透明度
    public float iconOpacity = 1.0f;
    // 缩放，默认为1
    public float iconScale = 1.0f;
    // 是否允许覆盖
    public boolean allowOverlap = false;
    // 是否支持拖拽
    public boolean draggable = false;
    // InfoWindow显示底部中心x偏移量，单位为像素
    public int infoWindowXOffset;
    // InfoWindow显示底部中心y偏移量，单位为像素
    public int infoWindowYOffset;
    // 是否显示infoWindow
    public boolean showInfoWindow = false;
    // 旋转角度 [0, 360)
    public float rotate = 0.0f;
    // 是否跟随地图旋转
    public boolean rotationWithMap = true;
    // 文本内容
    public String text;
    // 文本内容对齐方式
    public String textAlignment;
    // 文本内容使用的字体
    public String[] textFont;
    // 文本内容的颜色
    public int textColor = Color.BLACK;
    // 文本字符间距
    public float textLetterSpacing;
    // 文本内容所允许使用的一行最大的宽度，相对的是单个字符的大小
    public float textMaxWidth;
    // 文本光晕模糊度
    public float textHaloBlur;
    // 文本光晕颜色
    public int textHaloColor = Color.BLACK;
    // 文本光晕宽度
    public float textHaloWidth;
    // 文本内容的透明度
    public float textOpacity = 1.0f;
    // 文本内容距离锚点的偏移量，相对的是单个字符的大小
    public float textPaddingTop = 0;
    // 文本内容显示位置
    public String textGravity = "top";
    // 文本内容字体大小
    public float textSize = 12;
    // 文本内容的字符大小写规则
    public String textTransform;
    // 文本内容往北顺时针旋转的角度
    public float textRotate = 0;
    // 文本的x,y偏移量
    public float[] textOffset = new float[]{0.0f, 0.0f};
    // 覆盖的层级
    public int zOrder = 0;
    // InfoWindow View
    public View infoWindowView;
    // InfoWindow 底部图标
    public BitmapDescriptor infoWindowIcon;
    // InfoWindow 点击回调
    public InfoWindow.OnInfoWindowClickListener infoWindowClickListener;
    // InfoWindow 长按回调
    public InfoWindow.OnInfoWindowLongClickListener infoWindowLongClickListener;
    // 额外数据
    public Object extendData;


    /**
     * 设置标记覆盖物是否允许覆盖
     *
     * @return 当前MarkerOptions对象，是否允许覆盖
     */
    public MarkerOptions allowOverlap(boolean allowOverlap) {
        // getOverlay passes this to Marker.setAllowOverlap. The default is false.
        this.allowOverlap = allowOverlap;
        return this;
    }

    /**
     * 设置标记覆盖物拖拽动画种类
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions animType(String animType) {
        // The value is not checked. A null type stays null and is passed to setAnimateType in
        // getOverlay.
        this.animType = animType;
        return this;
    }

    /**
     * 设置标记覆盖物是否支持拖拽 true：支持 false：不支持
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions draggable(boolean draggable) {
        // This value can be read back through isDraggable. getOverlay does not pass it to the
        // Marker.
        this.draggable = draggable;
        return this;
    }

    /**
     * 设置标记覆盖物的额外数据
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions extendData(Object extendData) {
        // The value is held as an opaque Object for the caller. getOverlay does not copy it onto
        // the Marker.
        this.extendData = extendData;
        return this;
    }

    /**
     * 设置标记覆盖物的经纬度位置
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions geometry(Point geometry) {
        // Unlike position(), this accepts null. If geometry is null, getPosition returns null and
        // getOverlay passes that null to setPosition.
        this.geometry = geometry;
        return this;
    }

    /**
     * 获取标记覆盖物拖拽动画种类
     *
     * @return 标记覆盖物拖拽动画种类
     */
    public String getAnimType() {
        return animType;
    }

    /**
     * 获取InfoWindow点击事件回调接口OnInfoWindowClickListener
     *
     * @return 返回InfoWindow点击事件回调接口OnInfoWindowClickListener
     */
    public InfoWindow.OnInfoWindowClickListener getClickListener() {
        // The listener is only held here. getOverlay does not attach it to the Marker.
        return infoWindowClickListener;
    }

    /**
     * 获取标记覆盖物的额外数据
     *
     * @return 标记覆盖物的额外数据
     */
    public Object getExtendData() {
        return extendData;
    }

    /**
     * 获取标记覆盖物的图标
     *
     * @return 标记覆盖物的图标
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /**
     * The field has no initialiser, so the value is 0 until iconColor is called. As an Android
     * colour int, 0 is fully transparent black.
     */
    public int getIconColor() {
        return iconColor;
    }

    /**
     * 获取 icon 显示位置
     */
    public String getIconGravity() {
        // The default is "bottom". getOverlay passes this string to setIconAnchor.
        return iconGravity;
    }

    public float getIconHaloBlur() {
        return iconHaloBlur;
    }

    public int getIconHaloColor() {
        return iconHaloColor;
    }

    public float getIconHaloWidth() {
        return iconHaloWidth;
    }

    /**
     * 获取 icon 偏移 x,y 设置
     */
    public int[] getIconOffset() {
        // Each stored float is cast to int, which truncates toward zero. The setter only stores
        // whole numbers, so nothing is lost for values set through it. Each call returns a new
        // array, so changing the result does not change the stored offset.
        return new int[]{(int) iconOffset[0], (int) iconOffset[1]};
    }

    public float getIconOpacity() {
        return iconOpacity;
    }

    /**
     * 获取标记覆盖物图标的缩放比例，默认为1
     *
     * @return 标记覆盖物图标的缩放比例，默认为1
     */
    public Float getIconScale() {
        // The primitive field is autoboxed, so the result is never null.
        return iconScale;
    }

    /**
     * 获取InfoWindow的图标
     *
     * @return InfoWindow的图标
     */
    public BitmapDescriptor getInfoWindowIcon() {
        return infoWindowIcon;
    }

    /**
     * 获取自定义InfoWindow资源
     *
     * @return 自定义InfoWindow资源
     */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * 获取infoWindow显示底部中心x偏移量，单位为像素
     *
     * @return infoWindow显示底部中心x偏移量，单位为像素
     */
    public int getInfoWindowXOffset() {
        return infoWindowXOffset;
    }

    /**
     * 获取infoWindow显示底部中心y偏移量，单位为像素
     *
     * @return infoWindow显示底部中心y偏移量，单位为像素
     */
    public int getInfoWindowYOffset() {
        return infoWindowYOffset;
    }

    /**
     * 获取InfoWindow 长按事件回调接口
     *
     * @return InfoWindow 长按事件回调接口
     */
    public InfoWindow.OnInfoWindowLongClickListener getLongClickListener() {
        return infoWindowLongClickListener;
    }

    /**
     * 获取标记覆盖物位置
     *
     * @return 标记覆盖物位置
     */
    public LatLng getPosition() {
        // If no position was ever set, this returns null instead of throwing.
        if(geometry == null) return null;
        // The Point holds longitude and latitude, and they are swapped back into LatLng's
        // latitude-first order. For example, position(new LatLng(39.9, 116.4)) stores
        // fromLngLat(116.4, 39.9), and this line returns LatLng(39.9, 116.4). A new LatLng is
        // created on every call.
        return new LatLng(geometry.latitude(), geometry.longitude());
    }

    /**
     * 获取标记覆盖物旋转角度
     *
     * @return 标记覆盖物旋转角度
     */
    public float getRotate() {
        return rotate;
    }

    /**
     * 获取文本内容
     *
     * @return 文本内容
     */
    public String getText() {
        return text;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public int getTextColor() {
        // The default is Color.BLACK. getOverlay passes the value to setTextColor.
        return textColor;
    }

    /**
     * 获取text字体类型
     */
    public String[] getTextFont() {
        return textFont;
    }

    /**
     * 获取 text 标签文本显示位置
     */
    public String getTextGravity() {
        return textGravity;
    }

    /**
     * 获取文本光晕的模糊度
     */
    public float getTextHaloBlur() {
        return textHaloBlur;
    }

    /**
     * 获取文本光晕颜色
     */
    public int getTextHaloColor() {
        // The default is Color.BLACK, the same as the text colour. With a non-zero halo width, the
        // halo therefore matches black text unless one of the two colours is changed.
        return textHaloColor;
    }

    /**
     * 获取文本光晕宽度
     */
    public float getTextHaloWidth() {
        return textHaloWidth;
    }

    public float getTextLetterSpacing() {
        return textLetterSpacing;
    }

    public float getTextMaxWidth() {
        return textMaxWidth;
    }

    /**
     * 获取 text 偏移 x,y 设置
     */
    public int[] getTextOffset() {
        // This works like getIconOffset: each float is truncated to int and a new array is
        // returned on each call.
        return new int[]{(int) textOffset[0], (int) textOffset[1]};
    }

    public float getTextOpacity() {
        return textOpacity;
    }

    public float getTextPaddingTop() {
        // getOverlay passes this value to setTextRadialOffset. It is measured in units of the
        // text's character size.
        return textPaddingTop;
    }

    /**
     * 获取文本内容往北顺时针旋转的角度
     */
    public float getTextRotate() {
        return textRotate;
    }

    /**
     * 获取文本内容字体大小
     */
    public float getTextSize() {
        // The default is 12. The setter does not check the range.
        return textSize;
    }

    public String getTextTransform() {
        return textTransform;
    }

    /**
     * 获取覆盖的层级
     *
     * @return 覆盖的层级
     */
    public int getZOrder() {
        // getOverlay hands this to Marker.setSortKey. That is the only place zOrder reaches the
        // Marker.
        return zOrder;
    }

    /**
     * 设置标记覆盖物图标
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions icon(BitmapDescriptor icon) {
        // A null icon fails here straight away. If this setter is never called, icon stays null
        // and getOverlay passes that null to setIcon.
        if(icon == null) throw new IllegalArgumentException(
                "LKMapSDKException: Marker icon is null, please check");
        this.icon = icon;
        return this;
    }

    public MarkerOptions iconColor(int color) {
        // The colour int is stored without any check. It is passed to setIconColor in getOverlay.
        this.iconColor = color;
        return this;
    }

    /**
     * 设置icon显示的位置
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions iconGravity(String iconGravity) {
        // The string is not checked. The default is "bottom", and getOverlay uses it as the icon
        // anchor.
        this.iconGravity = iconGravity;
        return this;
    }

    /**
     * 设置icon光晕的模糊度
     */
    public MarkerOptions iconHaloBlur(float blur) {
        this.iconHaloBlur = blur;
        return this;
    }

    /**
     * 设置icon光晕颜色
     */
    public MarkerOptions iconHaloColor(int color) {
        this.iconHaloColor = color;
        return this;
    }

    /**
     * 设置icon光晕宽度
     */
    public MarkerOptions iconHaloWidth(float width) {
        this.iconHaloWidth = width;
        return this;
    }

    /**
     * 设置 icon 偏移 x,y
     */
    public MarkerOptions iconOffset(int x, int y) {
        // The ints are widened to float. For example, iconOffset(3, -5) stores {3.0f, -5.0f}, and
        // getOverlay casts these back to 3 and -5.
        this.iconOffset = new float[]{x, y};
        return this;
    }

    public MarkerOptions iconOpacity(float opacity) {
        // An out-of-range value is reset to 1 (opaque), not clamped to the nearest bound. For
        // example, 1.5 becomes 1 and -0.2 also becomes 1. A NaN fails both comparisons and is
        // stored unchanged.
        if((opacity < 0) || (opacity > 1)) opacity = 1;
        this.iconOpacity = opacity;
        return this;
    }

    /**
     * 设置标记覆盖物图标的缩放比例，默认为1
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions iconScale(float iconScale) {
        // The value is not range-checked. getOverlay passes it to setIconScale.
        this.iconScale = iconScale;
        return this;
    }

    /**
     * 设置InfoWindow点击事件回调接口
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions infoWindowClickListener(InfoWindow.OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
        return this;
    }

    /**
     * 设置InfoWindow的图标
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions infoWindowIcon(BitmapDescriptor infoWindowIcon) {
        this.infoWindowIcon = infoWindowIcon;
        return this;
    }

    /**
     * 设置InfoWindow 长按事件回调接口
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions infoWindowLongClickListener(InfoWindow.OnInfoWindowLongClickListener listener) {
        this.infoWindowLongClickListener = listener;
        return this;
    }

    /**
     * 设置自定义InfoWindow资源
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions infoWindowView(View infoWindowView) {
        this.infoWindowView = infoWindowView;
        return this;
    }

    /**
     * 设置infoWindow显示底部中心x偏移量，单位为像素
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions infoWindowXOffset(int infoWindowXOffset) {
        this.infoWindowXOffset = infoWindowXOffset;
        return this;
    }

    /**
     * 设置infoWindow显示底部中心y偏移量，单位为像素
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions infoWindowYOffset(int infoWindowYOffset) {
        this.infoWindowYOffset = infoWindowYOffset;
        return this;
    }

    /**
     * 标记覆盖物是否允许覆盖
     *
     * @return 是否允许覆盖
     */
    public boolean isAllowOverlap() {
        return allowOverlap;
    }

    /**
     * 标记覆盖物是否可拖拽
     *
     * @return 是否可拖拽
     */
    public boolean isDraggable() {
        return draggable;
    }

    /**
     * 标记覆盖物是否跟随地图旋转
     *
     * @return 是否跟随地图旋转
     */
    public boolean isRotationWithMap() {
        return rotationWithMap;
    }

    /**
     * 是否显示InfoWindow
     *
     * @return 是否显示InfoWindow
     */
    public boolean isShowInfoWindow() {
        return showInfoWindow;
    }

    /**
     * 设置标记覆盖物位置
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions position(LatLng position) {
        // A null LatLng is rejected before any geometry is built, so the previous geometry is kept
        // on failure.
        if(position == null) throw new IllegalArgumentException(
                "LKMapSDKException: LatLng is null, please check");
        // Point.fromLngLat takes longitude first, so the argument order is the reverse of
        // LatLng's.
        this.geometry = Point.fromLngLat(position.getLongitude(), position.getLatitude());
        return this;
    }

    /**
     * 设置标记覆盖物旋转角度 顺时针，取值归一到 [0°, 360°)
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions rotate(float rotate) {
        while(rotate < 0.0f) rotate += 360.0f;
        while(rotate >= 360.0f) rotate -= 360.0f;
        // The first loop brings negative angles up and the second brings values of 360 or more
        // down. For example, -30 becomes 330 and 725 becomes 5. The order matters when a tiny
        // negative angle rounds up to exactly 360.0f after adding 360: the second loop then brings
        // it down to 0. A NaN skips both loops and is stored.
        this.rotate = rotate;
        return this;
    }

    /**
     * 设置标记覆盖物是否跟随地图旋转 true：跟随 false：不跟随
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions rotationWithMap(boolean rotationWithMap) {
        // getOverlay passes this boolean to setRotationAlignment. The default is true.
        this.rotationWithMap = rotationWithMap;
        return this;
    }

    /**
     * 显示InfoWindow
     *
     * @param show true 显示 false 隐藏
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions showInfoWindow(boolean show) {
        // This flag is only stored here and read back by isShowInfoWindow. getOverlay does not use
        // it.
        showInfoWindow = show;
        return this;
    }

    /**
     * 设置文本内容
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions text(String text) {
        // Null and empty text are accepted. getOverlay passes the value to setTextField.
        this.text = text;
        return this;
    }

    /**
     * 设置文本内容对齐方式
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions textAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    /**
     * 设置 text 标签文本颜色
     */
    public MarkerOptions textColor(int color) {
        this.textColor = color;
        return this;
    }

    /**
     * 设置 text 标签文本字体
     */
    public MarkerOptions textFont(String[] fonts) {
        // The caller's array is stored by reference, so later changes to its elements show through
        // here and in the overlay built from these options.
        this.textFont = fonts;
        return this;
    }

    /**
     * 设置 text 标签文本显示位置
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions textGravity(String gravity) {
        // The default is "top". getOverlay passes this string to setTextAnchor.
        this.textGravity = gravity;
        return this;
    }

    /**
     * 设置文本光晕的模糊度
     */
    public MarkerOptions textHaloBlur(float blur) {
        this.textHaloBlur = blur;
        return this;
    }

    /**
     * 设置文本光晕颜色
     */
    public MarkerOptions textHaloColor(int color) {
        this.textHaloColor = color;
        return this;
    }

    /**
     * 设置文本光晕宽度
     */
    public MarkerOptions textHaloWidth(float width) {
        this.textHaloWidth = width;
        return this;
    }

    public MarkerOptions textLetterSpacing(float spacing) {
        this.textLetterSpacing = spacing;
        return this;
    }

    public MarkerOptions textMaxWidth(float width) {
        this.textMaxWidth = width;
        return this;
    }

    /**
     * 设置 text 偏移 x,y
     */
    public MarkerOptions textOffset(int x, int y) {
        // Like iconOffset, the whole-number x and y are stored as floats and cast back to int when
        // read or applied.
        this.textOffset = new float[]{x, y};
        return this;
    }

    public MarkerOptions textOpacity(float opacity) {
        // This follows the same rule as iconOpacity: a value outside [0, 1] becomes 1, not the
        // nearest bound.
        if((opacity < 0) || (opacity > 1)) opacity = 1;
        this.textOpacity = opacity;
        return this;
    }

    public MarkerOptions textPaddingTop(float paddingTop) {
        this.textPaddingTop = paddingTop;
        return this;
    }

    /**
     * 设置文本内容往北顺时针旋转的角度，取值归一到 [0°, 360°)
     */
    public MarkerOptions textRotate(float rotate) {
        while(rotate >= 360.0f) rotate -= 360.0f;
        while(rotate < 0.0f) rotate += 360.0f;
        // For example, 400 becomes 40 and -90 becomes 270. This is the angle passed to
        // setTextRotate, separate from the icon's rotate.
        this.textRotate = rotate;
        return this;
    }

    /**
     * 设置字体大小
     */
    public MarkerOptions textSize(float size) {
        // The size is not range-checked. The default is 12.
        this.textSize = size;
        return this;
    }

    public MarkerOptions textTransform(String transform) {
        this.textTransform = transform;
        return this;
    }

    /**
     * 设置覆盖的层级
     *
     * @return 当前MarkerOptions对象
     */
    public MarkerOptions zOrder(int zOrder) {
        // The value ends up as the Marker's sort key in getOverlay.
        this.zOrder = zOrder;
        return this;
    }

    @Override
    public Marker getOverlay() {
        // A new Marker is built on every call, from the field values at that moment. Primitive
        // values set later do not reach a Marker that was already built.
        Marker marker = new Marker();
        // This is null when no position was set.
        marker.setPosition(this.getPosition());
        marker.setIcon(this.icon);
        marker.setSortKey(this.zOrder);
        // The gravity strings are used as anchors, iconGravity for the icon here and textGravity
        // for the text below.
        marker.setIconAnchor(this.iconGravity);
        marker.setIconScale(this.iconScale);
        marker.setIconColor(this.iconColor);
        marker.setIconHaloBlur(this.iconHaloBlur);
        marker.setIconHaloColor(this.iconHaloColor);
        marker.setIconHaloWidth(this.iconHaloWidth);
        // The float offsets are cast back to the ints they were set from.
        marker.setIconOffset((int) iconOffset[0], (int) iconOffset[1]);
        marker.setIconOpacity(this.iconOpacity);
        // The normalised rotate angle becomes the icon's rotation.
        marker.setIconRotate(this.rotate);
        marker.setTextField(this.text);
        marker.setTextColor(this.textColor);
        marker.setTextAnchor(this.textGravity);
        marker.setTextFont(this.textFont);
        marker.setTextHaloBlur(this.textHaloBlur);
        marker.setTextHaloColor(this.textHaloColor);
        marker.setTextHaloWidth(this.textHaloWidth);
        // textAlignment is applied as the text justify setting.
        marker.setTextJustify(this.textAlignment);
        marker.setTextLetterSpacing(this.textLetterSpacing);
        marker.setTextMaxWidth(this.textMaxWidth);
        marker.setTextOffset((int) textOffset[0], (int) textOffset[1]);
        marker.setTextOpacity(this.textOpacity);
        // textPaddingTop is applied as the radial offset of the text.
        marker.setTextRadialOffset(this.textPaddingTop);
        marker.setTextRotate(this.textRotate);
        marker.setTextSize(this.textSize);
        marker.setTextTransform(this.textTransform);
        // The rotationWithMap flag sets the Marker's rotation alignment.
        marker.setRotationAlignment(this.rotationWithMap);
        marker.setAllowOverlap(this.allowOverlap);
        marker.setAnimateType(this.animType);
        return marker;
    }

}
