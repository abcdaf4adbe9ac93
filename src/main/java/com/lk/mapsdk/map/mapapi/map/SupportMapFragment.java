/*
 * Hosts a MapView inside an androidx Fragment and forwards the fragment's lifecycle callbacks to
 * it. The view is built in onCreateView from the options given at construction. onViewCreated then
 * hands the saved state to the view's onCreate. Later callbacks relay start, resume, pause, stop,
 * low-memory, save-state and destroy events. The mapView field is shared by all these callbacks
 * and stays null until onCreateView runs.
 */
package com.lk.mapsdk.map.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * 继承自androidx的Fragment类，用于在页面中附加一个地图的组件
 * 地图开发者可根据实际需求选择 {@link MapFragment} 或 {@link SupportMapFragment} 类
 */
public class SupportMapFragment extends Fragment {

    public LKMapOptions mapOptions;
    /**
     * Null until onCreateView runs; getLKMap and the start, resume, pause, stop and destroy-view
     * relays assume it is already set.
     */
    public MapView mapView;

    /**
     * SupportMapFragment 默认构造器
     */
    public SupportMapFragment() {
    }

    /**
     * SupportMapFragment 构造器
     *
     * @param mapOptions 地图参数设置对象
     */
    public SupportMapFragment(LKMapOptions mapOptions) {
        this.mapOptions = mapOptions;
    }

    public static SupportMapFragment newInstance(LKMapOptions mapOptions) {
        return new SupportMapFragment(mapOptions);
    }

    /**
     * 获取Fragment依赖的地图对象
     *
     * @return 地图对象
     */
    public LKMap getLKMap() {
        return mapView.getMap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getActivity() supplies the context; mapOptions is null when the no-argument constructor
        // was used.
        mapView = new MapView(getActivity(), mapOptions);
        return mapView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map is torn down with the fragment's view rather than in onDestroy, and onCreateView
        // builds a new MapView each time a view is recreated.
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so mapView already exists when the saved state is passed on.
        mapView.onCreate(savedInstanceState);
    }
}
