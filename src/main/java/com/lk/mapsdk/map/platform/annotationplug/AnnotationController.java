/*
 * Declares one entry point for map overlays. Through it, overlays are created from option objects
 * and updated or deleted singly, in lists or by option type. It also hit-tests a screen pixel for
 * an overlay. Click, long-click and drag listeners are registered here and can be read back for a
 * given overlay, and updateMapStyle passes a new map style on to whatever keeps the overlays
 * drawn.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.graphics.PointF;

import com.lk.mapsdk.map.platform.maps.Style;

import java.util.List;

/**
 * The caller picks the overlay type T at each create call, and nothing in these signatures ties an
 * Options subtype to the overlay type it produces, so the pairing is left to the implementation.
 */
public interface AnnotationController {

  /**
   * 创建
   */
  <T extends Overlay> T create(Options options);

  /**
   * 根据option列表批量创建
   */
  <T extends Overlay> List<T> create(List<? extends Options> options);

  /**
   * 删除
   */
  void delete(Overlay overlay);

  /**
   * 删除
   */
  void delete(List<? extends Overlay> overlay);


  /**
   * 删除类型的所有覆盖物
   */
  void deleteAll(Class<? extends Options> className);


  /**
   * 更新
   */
  void update(Overlay overlay);

  /**
   * 更新
   */
  void update(List<? extends Overlay> overlay);


  /**
   * 添加点击事件
   */
  void addClickListener(OnAnnotationClickListener clickListener);

  /**
   * 删除点击事件
   */
  void removeClickListener(OnAnnotationClickListener clickListener);

  /**
   * 添加拖动事件
   */
  void addDragListener(OnAnnotationDragListener dragListener);

  /**
   * 删除拖动事件
   */
  void removeDragListener(OnAnnotationDragListener dragListener);


  /**
   * 新增长按监听器
   */
  void addLongClickListener(OnAnnotationLongClickListener longClickListener);

  /**
   * 移除长按监听器
   */
  void removeLongClickListener(OnAnnotationLongClickListener longClickListener);


  /**
   * 更新地图样式
   */
  void updateMapStyle(Style mapStyle);


  /**
   * 清空
   */
  void destory();


  /**
   * 根据类型获得管理类
   */
  AnnotationManager getAnnotationManager(Overlay overlay);


  /**
   * 获取拖动事件
   */
  List<OnAnnotationDragListener> getOnAnnotationDragListener(Overlay overlay);


  /**
   * 获取点击事件
   */
  List<OnAnnotationClickListener> getOnAnnotationClickListener(Overlay overlay);

  /**
   * 获取长按事件
   */
  List<OnAnnotationLongClickListener> getOnAnnotationLongClickListener(Overlay overlay);


  /**
   * 返回在给定（x，y）坐标处的覆盖物，如果未找到，则返回null
   */
  Overlay queryRenderedFeatures(PointF pixel);


}
