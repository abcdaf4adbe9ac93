/*
 * Hosts a MapView inside a framework Fragment and forwards each lifecycle callback to it. The view
 * is created in onCreateView from the options given at construction. The view exists only between
 * onCreateView and onDestroyView. onViewCreated hands the saved bundle to MapView.onCreate, and
 * onDestroyView releases the view's map resources. Low-memory and save-state calls are forwarded
 * only while the view exists and is not yet destroyed. Start, resume, pause and stop call the view
 * without such a check.
 */
package com.lk.mapsdk.map.mapapi.map;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 地图界面碎片
 *
 * <p>
 * 持有一个 MapView，并将 Fragment 的生命周期同步转发给该 MapView。
 * </p>
 */
public final class MapFragment extends Fragment {

    public MapView mapView;
    /**
     * Set only by the options constructor. With the no-argument constructor it stays null, and
     * MapView then builds its options from the context instead.
     */
    public LKMapOptions options;

    public MapFragment() {
    }

    /**
     * 实例化一个MapFragment。
     *
     * @param options LKMapOptions对象，包含MapFragment启动前的地图配置信息。
     */
    public MapFragment(LKMapOptions options) {
        this.options = options;
    }

    /**
     * 实例化MapFragment对象。
     *
     * @param options LKMapOptions对象，包含地图配置信息。
     * @return MapFragment 地图 Fragment 对象。
     */
    public static MapFragment newInstance(LKMapOptions options) {
        return new MapFragment(options);
    }

    /**
     * 获取LKMap对象。
     *
     * <p>
     * <strong>注意：</strong>请在 MapView 创建后调用
     * </p>
     *
     * @return 地图的总控制器LKMap。
     */
    public LKMap getLKMap() {
        // mapView is assigned only in onCreateView, so this works from then on. After
        // onDestroyView the view has nulled its map, and this returns null.
        return this.mapView.getMap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is built in code with getActivity() as its context rather than inflated from a
        // layout. Returning it makes it the fragment's root view.
        this.mapView = new MapView(getActivity(), this.options);
        return this.mapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tying destruction to onDestroyView rather than onDestroy matches the map's lifetime to
        // the view's. Afterwards isMapViewDestroyed is true, which the guards in onLowMemory and
        // onSaveInstanceState check.
        this.mapView.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (this.mapView != null && !this.mapView.isMapViewDestroyed()) {
            this.mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mapView != null && !this.mapView.isMapViewDestroyed()) {
            this.mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.mapView.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.mapView.onCreate(savedInstanceState);
    }
}
