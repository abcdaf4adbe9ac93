/*
 * Shows a map by stacking a GL surface at child index 0 under an inflated overlay of compass,
 * logo, scale bar and zoom controls. Touch, key and lifecycle events go to an LKMap built over a
 * GLSurfaceViewMapRenderer. Every constructor funnels into initialize, which also registers an
 * authorization broadcast receiver when no permission token exists yet. The host must forward
 * lifecycle calls: onCreate restores saved state, onStart and onStop toggle the shared
 * connectivity receiver, file source and renderer, onPause and onResume drive the renderer, and
 * onDestroy marks the view destroyed and releases its parts. The static setters write static
 * fields of LKMap, so they are not tied to one MapView.
 */
package com.lk.mapsdk.map.mapapi.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.lk.mapsdk.base.platform.mapapi.MapStrictMode;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.R;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.platform.LKMapInitializer;
import com.lk.mapsdk.map.platform.maps.EngineManager;
import com.lk.mapsdk.map.platform.maps.MapGestureDetector;
import com.lk.mapsdk.map.platform.maps.MapKeyListener;
import com.lk.mapsdk.map.platform.maps.renderer.MapRenderer;
import com.lk.mapsdk.map.platform.maps.renderer.glsurfaceview.GLSurfaceViewMapRenderer;
import com.lk.mapsdk.map.platform.maps.renderer.glsurfaceview.MapGLSurfaceView;
import com.lk.mapsdk.map.platform.maps.widgets.CompassView;
import com.lk.mapsdk.map.platform.maps.widgets.ZoomContainer;
import com.lk.mapsdk.map.platform.maps.widgets.scalebar.ScaleBarOptions;
import com.lk.mapsdk.map.platform.maps.widgets.scalebar.ScaleBarWidget;
import com.lk.mapsdk.map.platform.net.ConnectivityReceiver;
import com.lk.mapsdk.map.platform.storage.FileSource;
import com.lk.mapsdk.map.platform.utils.BitmapUtils;

/**
 * 地图View。
 *
 * <p>
 * 继承自
 * <pre>
 * android.widget.FrameLayout
 * </pre>
 * <br/>
 * 地图View，在应用程序中展示地图。
 * </p>
 */
public final class MapView extends FrameLayout {
    public MapRenderer renderer;
    public CompassView compassView;
    public ImageView logoView;
    public ScaleBarWidget scaleBarWidget;
    public ZoomContainer zoomContainer;
    /**
     * Records the last value applied by showZoomControls. While it is true, each ACTION_DOWN in
     * onTouchEvent makes the zoom container visible again.
     */
    public boolean zoomControlsVisible = false;
    public LKMapOptions options;
    public MapGestureDetector gestureDetector;
    public MapKeyListener keyListener;
    public LKMap map;
    public LKMapInitializer initializer;
    /**
     * Holds a bundle that onCreate kept because it carried the lkmap_savedState flag.
     */
    public Bundle savedState;
    /**
     * True between onStart and onStop. It makes sure the shared ConnectivityReceiver and
     * FileSource are activated and deactivated only once per start/stop pair, even if a lifecycle
     * call repeats.
     */
    public boolean connectivityActive;
    /**
     * Set at the start of onDestroy and not reset anywhere in this class. MapFragment reads it
     * through isMapViewDestroyed to skip low-memory and save-state forwarding.
     */
    public boolean mapViewDestroyed;

    /**
     * Non-null only when initialize found no permission token. onDestroy unregisters it and then
     * clears the field.
     */
    public LocalPermissionReceiver permissionReceiver = null;

    /**
     * 设置地图类型，取值不为 0、1、2 时使用类型 0。
     */
    public static final void setMapType(int type) {
        // Types 0, 1 and 2 are stored as given. Any other value, for example 5 or -1, reaches the
        // default branch and stores 0.
        switch (type) {
            case 0:
            case 1:
            case 2:
                LKMap.mCurrentMapType = type;
                break;
            default:
                LKMap.mCurrentMapType = 0;
                break;
        }
    }

    /**
     * 设置自定义地图样式 id，为空时使用默认样式。
     */
    public static final void setCustomMapStyleId(String styleId) {
        // TextUtils.isEmpty treats both null and "" as empty. Either case logs an error and stores
        // the built-in default style id.
        if (TextUtils.isEmpty(styleId)) {
            LKMapSDKLog.e("MapView", "Map style id null, please check. Now using default style");
            LKMap.customMapStyleId = "9ac34e200d3e4c168748509270f86002";
        } else {
            LKMap.customMapStyleId = styleId;
        }
    }

    /**
     * 设置自定义地图样式文件路径，为空时不使用样式文件。
     */
    public static final void setCustomMapStyleFilePath(String filePath) {
        // A null or empty path turns the style-file flag off but leaves the previously stored path
        // unchanged. A non-empty path sets both the flag and the path.
        if (TextUtils.isEmpty(filePath)) {
            LKMapSDKLog.e("MapView", "Style file path is null, please check!");
            LKMap.useCustomMapStyleFile = false;
        } else {
            LKMap.useCustomMapStyleFile = true;
            LKMap.customMapStyleFilePath = filePath;
        }
    }

    /**
     * 设置地图严格模式是否开启
     */
    public static void setMapStrictModeEnabled(boolean enable) {
        MapStrictMode.setStrictModeEnabled(enable);
    }

    /**
     * 构造一个MapView对象，此函数会初始化MapView。
     *
     * @param context 需要传入MapView所在的Activity。
     */
    public MapView(Context context) {
        super(context);
        // Options here come from the context alone. The two attribute constructors below read them
        // from XML attrs instead, and all constructors delegate to initialize.
        LKMapOptions options = LKMapOptions.createFromAttributes(context);
        initialize(context, options);

    }

    /**
     * 构造一个含属性集的MapView对象，此函数会初始化MapView。
     *
     * @param context 需要传入MapView所在的Activity。
     * @param attrs   属性集
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LKMapOptions options = LKMapOptions.createFromAttributes(context, attrs);
        initialize(context, options);
    }

    /**
     * 构造一个含属性集的MapView对象，此函数会初始化MapView。
     *
     * @param context  需要传入MapView所在的Activity。
     * @param attrs    属性集
     * @param defStyle 风格属性
     */
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LKMapOptions options = LKMapOptions.createFromAttributes(context, attrs);
        initialize(context, options);
    }

    /**
     * 构造一个MapView对象，此函数会初始化MapView并传入启动MapView的配置参数。
     *
     * @param context 需要传入MapView所在的Activity。
     * @param options MapView配置，为 null 时使用默认配置。
     */
    public MapView(Context context, LKMapOptions options) {
        super(context);
        if (options == null) {
            // A null options argument falls back to defaults derived from the context.
            options = LKMapOptions.createFromAttributes(context);
        }
        initialize(context, options);

    }

    /**
     * 与生命周期方法onCreate同步，记录需要恢复的地图状态。
     */
    public void onCreate(Bundle savedInstanceState) {
        // A null bundle means a fresh start, so nothing is restored.
        if (savedInstanceState == null) {
            return;
        }
        // Only bundles written by this class's onSaveInstanceState carry this flag, and any other
        // bundle is ignored. A flagged bundle is kept in savedState and, if the map already
        // exists, applied to it at once.
        if (savedInstanceState.getBoolean("lkmap_savedState")) {
            this.savedState = savedInstanceState;
            if (map != null) {
                map.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    /**
     * Builds every internal part and is called once by each constructor. The order matters: native
     * libraries load first, and in edit mode the method stops there. The map must exist before the
     * gesture detector and key listener are taken from it at the end.
     */
    public void initialize(Context context, LKMapOptions options) {

        // 初始化native libs
        EngineManager.init();

        // In the layout editor only the native init runs. No renderer, map or widgets are created,
        // and gestureDetector and keyListener stay null.
        if (this.isInEditMode()) {
            return;
        }

        // 鉴权
        String permissionToken = PermissionManager.getInstance().getPermissionToken();
        // A null or empty token means authorization has not completed. The receiver listens for
        // both the success and the failure action, and on either one copies the current token into
        // FileSource.
        if ((permissionToken == null) || permissionToken.isEmpty()) {
            // 如果未获取到权限信息，则注册广播，监听鉴权动作
            permissionReceiver = new LocalPermissionReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("authorized success");
            filter.addAction("authorized failed");
            context.registerReceiver(permissionReceiver, filter);
        }
        // The token is read again here, so it may still be null or empty when the receiver was
        // just registered.
        this.initializer = LKMapInitializer.getInstance(context, PermissionManager.getInstance().getPermissionToken());

        this.options = options;
        String ideoFont = options.getLocalIdeographFontFamily();

        final MapGLSurfaceView glSurfaceView = new MapGLSurfaceView(getContext());
        boolean renderOnTop = options.getRenderSurfaceOnTop();
        // zorder in subsurface mode
        glSurfaceView.setZOrderMediaOverlay(renderOnTop);
        renderer = new GLSurfaceViewMapRenderer(getContext(), glSurfaceView, ideoFont);
        // Index 0 keeps the GL surface behind the overlay widgets, which are inflated after it.
        addView(glSurfaceView, 0);

        map = new LKMap(context, renderer, this.options, this);
        if (savedState != null) {
            map.onRestoreInstanceState(savedState);
        }

        setClickable(true);
        setLongClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestDisallowInterceptTouchEvent(true);

        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the overlay layout after the GL surface, so
        // the widgets draw above the map.
        View innerFrame = mInflater.inflate(R.layout.lk_map_mapview_internal, this);

        /* init the compassView */
        this.compassView = ((CompassView) innerFrame.findViewById(R.id.compassView));
        this.compassView.setOnClickListener(new OnCompassClickListener());

        int gravity = Gravity.TOP | Gravity.END;
        if (this.options != null) {
            gravity = this.options.getCompassGravity();
        }
        applyGravity(compassView, gravity);

        boolean compassEnabled = false;
        if (this.options != null) {
            compassEnabled = this.options.getCompassEnabled();
        }
        showCompassView(compassEnabled);
        // Margin arrays are read as index 0 left, 1 top, 2 right, 3 bottom. For example {8, 12,
        // 16, 20} gives left 8, top 12, right 16, bottom 20. Without an array the compass gets 4
        // on every side.
        boolean hasMargins = options != null && options.getCompassMargins() != null;
        int leftMargin = 4;
        int rightMargin = 4;
        int topMargin = 4;
        int bottomMargin = 4;
        if (hasMargins) {
            leftMargin = options.getCompassMargins()[0];
            rightMargin = options.getCompassMargins()[2];
            topMargin = options.getCompassMargins()[1];
            bottomMargin = options.getCompassMargins()[3];
        }
        applyMargins(compassView, leftMargin, topMargin, rightMargin, bottomMargin);
        compassView.setCompassImage(ResourcesCompat.getDrawable(getContext().getResources(),
                R.drawable.lk_map_compass_icon, null));


        /* logo */
        this.logoView = innerFrame.findViewById(R.id.logoView);
        // The logo is always made visible here. Only its gravity and margins come from the
        // options.
        this.logoView.setImageDrawable(BitmapUtils.getDrawableFromRes(getContext(),
                R.drawable.lk_map_logo_icon));
        logoView.setVisibility(VISIBLE);

        /* set the logo gravity params */
        gravity = Gravity.START | Gravity.BOTTOM;
        if (this.options != null) {
            gravity = this.options.getLogoGravity();
        }
        /* apply the gravity */
        applyGravity(this.logoView, gravity);

        // With no logo margin array the logo gets 6 on every side. An array uses the same left,
        // top, right, bottom indexing as the compass.
        hasMargins = this.options != null && this.options.getLogoMargins() != null;
        leftMargin = 6;
        rightMargin = 6;
        topMargin = 6;
        bottomMargin = 6;
        if (hasMargins) {
            leftMargin = this.options.getLogoMargins()[0];
            rightMargin = this.options.getLogoMargins()[2];
            topMargin = this.options.getLogoMargins()[1];
            bottomMargin = this.options.getLogoMargins()[3];
        }
        applyMargins(this.logoView, leftMargin, topMargin, rightMargin, bottomMargin);

        this.scaleBarWidget = innerFrame.findViewById(R.id.scalebar);
        // No layout pass has run during construction, so this width is 0. showScaleBarView later
        // supplies getMeasuredWidth().
        this.scaleBarWidget.setMapViewWidth(getWidth());

        ScaleBarOptions MZRScaleBarOptions = new ScaleBarOptions(context);

        // Scale-bar styling comes from ScaleBarOptions built from the context, not from
        // LKMapOptions.
        MZRScaleBarOptions.build(this.scaleBarWidget);

        // applying gravity
        gravity = Gravity.START | Gravity.BOTTOM;
        if (this.options != null) {
            gravity = this.options.getScaleWidgetGravity();
        }
        this.applyGravity(this.scaleBarWidget, gravity);

        // The scale-bar defaults differ from the other widgets: left 6, top 6, right 0, bottom 10.
        hasMargins = this.options != null && this.options.getScaleWigetMargins() != null;
        leftMargin = 6;
        rightMargin = 0;
        topMargin = 6;
        bottomMargin = 10;
        if (hasMargins) {
            leftMargin = this.options.getScaleWigetMargins()[0];
            rightMargin = this.options.getScaleWigetMargins()[2];
            topMargin = this.options.getScaleWigetMargins()[1];
            bottomMargin = this.options.getScaleWigetMargins()[3];
        }
        applyMargins(scaleBarWidget, leftMargin, topMargin, rightMargin, bottomMargin);

        /* 内部放大缩小控件 */
        this.zoomContainer = innerFrame.findViewById(R.id.zoomcontroller);

        // Listeners, gravity and margins are applied only after the container reports that its own
        // initialization is done. Otherwise the zoom controls keep their layout defaults, and the
        // zoom setters below ignore them.
        if (zoomContainer.isInitializeDone()) {
            this.zoomContainer.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a disabled zoom-out button does nothing. After animating one level
                    // out, zoom-in is re-enabled. updateZoomControls recomputes both flags from
                    // the actual zoom when it is called.
                    if (!zoomContainer.isIsZoomOutEnable()) {
                        return;
                    }
                    map.animateMapStatus(MapStatusUpdateFactory.buildUpdateByZoomOut());
                    if (!zoomContainer.isIsZoomInEnable()) {
                        zoomContainer.setIsZoomInEnabled(true);
                    }
                    // Sets bit 0x10 in the static change-reason mask with OR, so any other bits
                    // already set are kept. The compass click sets the same bit.
                    LKMap.mMapStatusChangeReason |= 0x10;
                }
            });

            this.zoomContainer.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When zoom-in is disabled, a click only re-enables zoom-out and returns
                    // without animating.
                    if (!zoomContainer.isIsZoomInEnable()) {
                        zoomContainer.setIsZoomOutEnabled(true);
                        return;
                    }
                    map.animateMapStatus(MapStatusUpdateFactory.buildUpdateByZoomIn());
                    if (!zoomContainer.isIsZoomOutEnable()) {
                        zoomContainer.setIsZoomOutEnabled(true);
                    }
                    LKMap.mMapStatusChangeReason |= 0x10;
                }
            });
            gravity = Gravity.END | Gravity.BOTTOM;
            if (this.options != null) {
                gravity = this.options.getZoomControlGravity();
            }
            applyGravity(this.zoomContainer, gravity);

            // With no margin array the zoom controls get left 4, top 4, right 4 and bottom 6.
            hasMargins = this.options != null && this.options.getZoomControlMargins() != null;
            leftMargin = 4;
            rightMargin = 4;
            topMargin = 4;
            bottomMargin = 6;
            if (hasMargins) {
                leftMargin = this.options.getZoomControlMargins()[0];
                rightMargin = this.options.getZoomControlMargins()[2];
                topMargin = this.options.getZoomControlMargins()[1];
                bottomMargin = this.options.getZoomControlMargins()[3];
            }
            applyMargins(this.zoomContainer, leftMargin, topMargin, rightMargin, bottomMargin);
        }

        setWillNotDraw(false);
        // Cached here so the touch and key handlers can dispatch without going through the map,
        // which onDestroy later nulls.
        this.gestureDetector = map.getGestureDetector();
        this.keyListener = map.getKeyListener();
    }


    /**
     * 返回此地图View的实例化LKMap对象。
     *
     * @return 一个实例化的LKMap对象。
     */
    public LKMap getMap() {
        return this.map;
    }

    public ScaleBarWidget getScaleBarWidget() {
        return scaleBarWidget;
    }

    /**
     * 判断 MapView 是否已被销毁。
     *
     * @return 返回 MapView 是否被销毁的标识。
     */
    public boolean isMapViewDestroyed() {
        return mapViewDestroyed;
    }

    /**
     * 与生命周期方法onSaveInstanceState同步，保存地图实例化状态。
     */
    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            // The flag lets onCreate tell this state apart from other entries in the host's
            // bundle. Nothing is written once the map has been released.
            outState.putBoolean("lkmap_savedState", true);
            map.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Skipped in the layout editor, where no map exists. Otherwise every size change,
        // including the first layout, passes the new pixel size to the map.
        if (!this.isInEditMode()) {
            if (map != null) {
                map.resizeView(w, h);
            }
        }
    }

    /**
     * 与生命周期方法onDestroy同步，自适应管理MapView资源，销毁地图资源。
     */
    public void onDestroy() {
        // Set destroyed before destroying the map instance
        mapViewDestroyed = true;
        // Clearing the field after unregistering stops a repeated onDestroy from unregistering
        // again, which Android rejects with IllegalArgumentException.
        if (permissionReceiver != null) {
            getContext().unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }

        if (compassView != null) {
            compassView.resetAnimation();
            // With compassView null, showCompassView and setOnCompassAnimationListener return
            // without doing anything.
            compassView = null;
        }

        if (logoView != null) {
            logoView = null;
        }
        if (this.zoomContainer != null) {
            this.zoomContainer.onDestroy();
        }

        if (scaleBarWidget != null) {
            scaleBarWidget = null;
        }

        if (this.initializer != null) {
            this.initializer.onDestroy();
        }

        // The widgets are released first, then the initializer and renderer. The map goes last and
        // is nulled, so getMap returns null and the map-guarded methods do nothing.
        if (renderer != null) {
            renderer.onDestroy();
        }

        if (map != null) {
            map.onDestroy();
            map = null;
        }
    }

    public void onLowMemory() {
        // Skipped before a map exists and once the view is destroyed.
        if (map != null && map != null && !mapViewDestroyed) {
            map.onLowMemory();
        }
    }

    /**
     * 与生命周期方法onPause同步，自适应管理MapView资源，暂停地图渲染。
     */
    public void onPause() {
        if (renderer != null) {
            renderer.onPause();
        }
    }

    /**
     * 与生命周期方法onResume同步，自适应管理MapView资源，重新渲染地图。
     */
    public void onResume() {
        if (renderer != null) {
            renderer.onResume();
        }
    }

    /**
     * 与生命周期方法onStart同步，自适应管理MapView资源，激活网络连接监听与文件源，启动渲染。
     */
    public void onStart() {
        // The flag makes this idempotent: a second onStart without an onStop between them does not
        // activate the shared receiver and file source twice.
        if (!connectivityActive) {
            ConnectivityReceiver.instance(getContext()).activate();
            FileSource.getInstance(getContext()).activate();
            connectivityActive = true;
        }

        if (renderer != null) {
            renderer.onStart();
        }
    }

    /**
     * 与生命周期方法onStop同步，自适应管理MapView资源，停止渲染并关闭网络连接监听与文件源。
     */
    public void onStop() {
        // map and gestureDetector are both set only when initialize runs past edit mode, so the
        // map check also covers the detector. After onDestroy the map is null and the cancel is
        // skipped.
        if (map != null) {
            // 消除进程中残留的动画
            this.gestureDetector.cancelAnimators();
        }
        if (renderer != null) {
            renderer.onStop();
        }
        if (connectivityActive) {
            ConnectivityReceiver.instance(getContext()).deactivate();
            FileSource.getInstance(getContext()).deactivate();
            connectivityActive = false;
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        boolean consumed = false;
        if (gestureDetector != null) {
            // The detector sees the event first. Because || short-circuits, the FrameLayout
            // handler runs only if the detector did not consume it.
            consumed =
                    gestureDetector.onGenericMotionEvent(event) || super.onGenericMotionEvent(event);
        } else {
            consumed = super.onGenericMotionEvent(event);
        }
        return consumed;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go to the map's key listener first and fall back to FrameLayout only if the
        // listener returns false.
        return keyListener.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return keyListener.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyListener.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        if (gestureDetector != null) {
            // On each ACTION_DOWN, if showZoomControls(true) was the last call applied, the
            // container is set visible again before the gesture is handled.
            if (event.getAction() == MotionEvent.ACTION_DOWN && this.zoomControlsVisible) {
                this.zoomContainer.setVisibility(View.VISIBLE);
            }
            consumed = gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Trackball events go through the key listener rather than the gesture detector.
        return keyListener.onTrackballEvent(event) || super.onTrackballEvent(event);
    }

    /**
     * 设置地图渲染的最大帧率。
     */
    public void setMaximumFps(int fps) {
        if (renderer != null) {
            renderer.setMaximumFps(fps);
        }
    }

    public final void applyGravity(View view, int gravity) {
        // Requires the view's params to be FrameLayout.LayoutParams. Calling setLayoutParams again
        // makes the next layout pass pick up the new gravity.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    public final void applyMargins(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // 处理 RTL
        params.setMarginStart(leftMargin);
        params.setMarginEnd(rightMargin);
        view.setLayoutParams(params);
    }

    public void setScaleBarViewMargins(int left, int top, int right, int bottom) {
        applyMargins(scaleBarWidget, left, top, right, bottom);
    }

    public void setScaleBarViewGravity(int gravity) {
        applyGravity(scaleBarWidget, gravity);
    }

    public void showScaleBarView(boolean show) {
        if (scaleBarWidget == null) {
            return;
        }
        scaleBarWidget.setEnabled(show);
        // Besides enabling or disabling the widget, this refreshes its map width with the measured
        // width, which is 0 before the first measure pass.
        scaleBarWidget.setMapViewWidth(getMeasuredWidth());
    }

    public void setLogoGravity(int gravity) {
        if (logoView == null) {
            return;
        }
        applyGravity(logoView, gravity);
    }

    public void setLogoMargins(int left, int top, int right, int bottom) {
        if (logoView == null) {
            return;
        }
        applyMargins(logoView, left, top, right, bottom);
    }

    public CompassView getCompassView() {
        return compassView;
    }

    public void setOnCompassAnimationListener(LKMap.OnCompassAnimationListener listener) {
        if (compassView != null) {
            compassView.injectCompassAnimationListener(listener);
        }
    }

    public class OnCompassClickListener implements OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (map != null && compassView != null) {
                LKMap.mMapStatusChangeReason |= 0x10;
                // Rotates to 0 around the view center. A 1080x1920 view, for example, pivots at
                // (540, 960).
                map.rotateMap(0, new Point(MapView.this.getWidth() / 2, MapView.this.getHeight() / 2),
                        0);
                // 一定要回正，否则会出现打开指南针再点击时，由于invalidate没被调用到，导致不再进入onAnimationEnd的bug。
                compassView.update(0);
                compassView.isAnimating(true);
                // The compass is posted as a Runnable that runs 650 ms later, after its rotation
                // is set back to 0 and isAnimating(true) is called.
                compassView.postDelayed(compassView, 650);
            }

        }

    }

    public void setCompassGravity(int gravity) {
        applyGravity(compassView, gravity);
    }

    public void setCompassMargins(int left, int top, int right, int bottom) {
        applyMargins(compassView, left, top, right, bottom);
    }

    public void setCompassViewWidthAndHeight(int widthPixels, int heightPixels) {
        View view = compassView;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // A compass with no layout params gets new FrameLayout params of the given size. Otherwise
        // only width and height change, and the existing gravity and margins are kept.
        if (params == null) {
            params = new FrameLayout.LayoutParams(widthPixels, heightPixels);
        } else {
            params.height = heightPixels;
            params.width = widthPixels;
        }
        view.setLayoutParams(params);
    }

    public void showCompassView(boolean visible) {
        if (compassView == null) {
            return;
        }

        // Shows or hides the compass through setEnabled rather than setVisibility. A call after
        // onDestroy is ignored.
        compassView.setEnabled(visible);
    }

    public void showZoomControls(boolean visible) {
        // Ignored until the container has initialized, and in that case zoomControlsVisible is
        // left unchanged too. GONE also removes the container from layout.
        if (zoomContainer.isInitializeDone()) {
            this.zoomContainer.setVisibility( visible ? View.VISIBLE : View.GONE);
            this.zoomControlsVisible = visible;
        }
    }

    public void setZoomControlGravity(int gravity) {
        if (zoomContainer == null || !zoomContainer.isInitializeDone()) {
            return;
        }

        applyGravity(this.zoomContainer, gravity);
    }

    public void setZoomControlMargins(int left, int top, int right, int bottom) {
        if (zoomContainer != null && zoomContainer.isInitializeDone()){
            applyMargins(this.zoomContainer, left, top, right, bottom);
        }
    }

    /**
     * Synchronized on this view. It truncates the current zoom to an int before comparing it with
     * LKMap's static bounds. With zoom 17.8 and a maximum of 18, 17 < 18 keeps zoom-in enabled; at
     * 18.0 zoom-in is disabled. Zoom-out stays enabled only while the truncated level is above the
     * minimum.
     */
    public synchronized void updateZoomControls() {

        if (zoomContainer == null || !zoomContainer.isInitializeDone()) {
            return;
        }

        double zoom = this.map.getMapStatus().zoom;
        this.zoomContainer.setIsZoomInEnabled((int) zoom < LKMap.maxZoomLevel);
        this.zoomContainer.setIsZoomOutEnabled((int) zoom > LKMap.minZoomLevel);
    }

    public class LocalPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for both the success and the failure action and copies whatever token
            // PermissionManager holds at that moment into FileSource.
            FileSource.getInstance(context).setAccessToken(PermissionManager.getInstance().getPermissionToken());
        }
    }
}
