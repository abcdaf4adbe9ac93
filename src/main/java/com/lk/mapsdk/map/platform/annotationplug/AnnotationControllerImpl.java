/*
 * Routes every overlay operation to one of six per-kind managers that share the native map and the
 * current style. Circles, polygons, markers and arcs are found through managerByType, keyed by the
 * exact runtime class of the options, the overlay or the listener interface. Polylines bypass the
 * map and go to one of two PolylineManager instances, chosen by the dotted-line flag. The
 * three-argument constructor must run first to build the managers and fill the map; destory tears
 * them down and nulls the map. Hit-testing asks the managers one at a time in a fixed order.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.graphics.PointF;

import com.lk.mapsdk.map.mapapi.annotation.Arc;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.Polygon;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.annotation.options.ArcOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.CircleOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolygonOptions;
import com.lk.mapsdk.map.mapapi.annotation.options.PolylineOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.mapapi.map.MapView;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The managers sit in public fields, so code holding this controller can reach a manager directly
 * without going through the routing below.
 */
public final class AnnotationControllerImpl implements AnnotationController {

  /**
   * Each manager field is filled by the three-argument constructor; the first four are also
   * registered in managerByType, while the two polyline managers are reached only through their
   * fields.
   */
  public CircleManager circleManager;
  public PolygonManager polygonManager;
  public SymbolManager symbolManager;
  public ArcLineManager arcLineManager;
  public PolylineManager polylineManager;
  /**
   * Second PolylineManager instance, used only for lines whose isDottedLine() is true, so solid
   * and dotted lines are kept apart.
   */
  public PolylineManager dottedPolylineManager;

  // 所有的类型管理器
  public Map<Class<?>, AnnotationManager> managerByType = new ConcurrentHashMap<>();
  /**
   * Style shared with every manager; updateMapStyle calls clear() on it before switching, so it
   * must already be set when that happens.
   */
  public com.lk.mapsdk.map.platform.maps.Style mapStyle;

  /**
   * Leaves every manager and the style null and the map empty; only the three-argument constructor
   * wires up the managers.
   */
  public AnnotationControllerImpl() {
  }

  @Override
  public void updateMapStyle(com.lk.mapsdk.map.platform.maps.Style mapStyle) {
    this.mapStyle.clear();
    this.mapStyle = mapStyle;
    if (managerByType != null && !managerByType.isEmpty()) {
      // Each manager is stored under several keys (circleManager under five: its options, overlay
      // and three listener classes), so each of the four mapped managers receives the new style
      // once per key.
      for (Map.Entry<Class<?>, AnnotationManager> entry : managerByType.entrySet()) {
        if (entry.getValue() != null && entry.getValue() instanceof AnnotationManager) {
          AnnotationManager an = entry.getValue();
          an.updateMapStyle(mapStyle);
        }
      }

      //线因为细分了两种所以需要主动去更新
      polylineManager.updateMapStyle(mapStyle);
      // Both line calls sit inside the emptiness check, so they run only while managerByType still
      // holds entries.
      dottedPolylineManager.updateMapStyle(mapStyle);
    }
  }

  @Override
  public void delete(Overlay overlay) {
    if (overlay == null) {
      return;
    }
    // Lines are routed by their dotted flag; any other overlay by its exact runtime class, which
    // must be Circle, Polygon, Marker or Arc as registered in the constructor, because a subclass
    // is not a key.
    if (overlay instanceof Polyline) {
      Polyline polyline = (Polyline) overlay;
      if (polyline.isDottedLine()) {
        dottedPolylineManager.delete(overlay);
      } else {
        polylineManager.delete(overlay);
      }
    } else {
      managerByType.get(overlay.getClass()).delete(overlay);
    }
  }


  @Override
  public void delete(List<? extends Overlay> overlay) {
    if (overlay == null || overlay.isEmpty()) {
      return;
    }

    // The routing branch is chosen from the first element only: a list that starts with a
    // polyline may hold other overlays too, while any other list should hold one overlay kind.
    Overlay firstOverlay = overlay.get(0);
    if (firstOverlay instanceof Polyline) {
      // 画线，画点阵线拆成2个manager来做了
      List<Overlay> polylines = new ArrayList<>();
      List<Overlay> dottedPolylines = new ArrayList<>();
      // The split works on a copy, so the caller's list (which may be fixed-size) is left as it is.
      List<Overlay> others = new ArrayList<>(overlay);

      // 将线的两种类型从集合中分拆
      Iterator<Overlay> iterator = others.iterator();
      while (iterator.hasNext()) {
        Overlay lineOverlay = iterator.next();
        if (lineOverlay instanceof Polyline) {
          if (((Polyline) lineOverlay).isDottedLine()) {
            dottedPolylines.add(lineOverlay);
          } else {
            polylines.add(lineOverlay);
          }
          // Polylines are stripped from the copy, so what remains holds only non-line overlays.
          iterator.remove();
        }
      }

      // For [solid, marker, dotted] this leaves polylines=[solid], dottedPolylines=[dotted] and
      // others=[marker]; once either line list has an entry, both line managers are called, one
      // possibly with an empty list.
      int polylinesSize = polylines.size();
      int dottedPolylinesSize = dottedPolylines.size();
      if (polylinesSize > 0 || dottedPolylinesSize > 0) {
        polylineManager.delete(polylines);
        dottedPolylineManager.delete(dottedPolylines);
      }
      if (!others.isEmpty()) {
        managerByType.get(others.get(0).getClass()).delete(others);
      }
    } else {
      // Here the whole list goes to the manager of the first element's class without splitting, so
      // a polyline later in such a list is handed to that manager as well.
      managerByType.get(overlay.get(0).getClass()).delete(overlay);
    }

  }

  @Override
  public void deleteAll(Class<? extends Options> className) {
    if (className == null) {
      return;
    }
    // PolylineOptions clears solid and dotted lines together; other option classes must match a
    // map key exactly, and a class with no entry is ignored.
    if (className == PolylineOptions.class) {
      polylineManager.deleteAll();
      dottedPolylineManager.deleteAll();
    } else if (className.getClass() != null && managerByType.containsKey(className)) {
      managerByType.get(className).deleteAll();
    }
  }

  @Override
  public void update(Overlay overlay) {
    if (overlay == null) {
      return;
    }
    // Same routing as delete(Overlay): dotted flag for lines, exact runtime class for everything
    // else.
    if (overlay instanceof Polyline) {
      Polyline polyline = (Polyline) overlay;
      if (polyline.isDottedLine()) {
        dottedPolylineManager.update(overlay);
      } else {
        polylineManager.update(overlay);
      }
    } else {
      managerByType.get(overlay.getClass()).update(overlay);
    }
  }

  @Override
  public void update(List<? extends Overlay> overlay) {
    // Unlike delete(List), the split below runs whatever the first element is, so lines anywhere
    // in the list reach a line manager.
    if (overlay == null || overlay.isEmpty()) {
      return;
    }

    // 画线，画点阵线拆成2个manager来做了
    List<Overlay> polylines = new ArrayList<>();
    List<Overlay> dottedPolylines = new ArrayList<>();
    // The split works on a copy, so the caller's list (which may be fixed-size) is left as it is.
    List<Overlay> others = new ArrayList<>(overlay);

    // 将线的两种类型从集合中分拆
    Iterator<Overlay> iterator = others.iterator();
    while (iterator.hasNext()) {
      Overlay lineOverlay = iterator.next();
      if (lineOverlay instanceof Polyline) {
        if (((Polyline) lineOverlay).isDottedLine()) {
          dottedPolylines.add(lineOverlay);
        } else {
          polylines.add(lineOverlay);
        }
        // Polylines are stripped from the copy here, so what remains holds only non-line
        // overlays.
        iterator.remove();
      }
    }

    // For [marker, dotted] this sends [marker] to symbolManager, then an empty list to
    // polylineManager and [dotted] to dottedPolylineManager.
    int polylinesSize = polylines.size();
    int dottedPolylinesSize = dottedPolylines.size();
    // The non-line overlays left go to the manager of the first of them (so they should be of one
    // kind), and the lines to the two line managers.
    if (!others.isEmpty()) {
      managerByType.get(others.get(0).getClass()).update(others);
    }
    if (polylinesSize > 0 || dottedPolylinesSize > 0) {
      polylineManager.update(polylines);
      dottedPolylineManager.update(dottedPolylines);
    }
  }

  @Override
  public void addClickListener(OnAnnotationClickListener clickListener) {
    if (clickListener == null) {
      return;
    }
    // Only the first matching branch runs, in the order marker, circle, polygon, arc, polyline, so
    // a listener implementing several of these interfaces is registered with one manager only;
    // other listener kinds are ignored.
    if (clickListener instanceof LKMap.OnMarkerClickListener) {
      managerByType.get(LKMap.OnMarkerClickListener.class).addClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnCircleClickListener) {
      managerByType.get(LKMap.OnCircleClickListener.class).addClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnPolygonClickListener) {
      managerByType.get(LKMap.OnPolygonClickListener.class).addClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnArcClickListener) {
      managerByType.get(LKMap.OnArcClickListener.class).addClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnPolylineClickListener) {
      // A polyline listener goes to both line managers so it fires for solid and dotted lines
      // alike.
      polylineManager.addClickListener(clickListener);
      dottedPolylineManager.addClickListener(clickListener);
    }
  }

  @Override
  public void removeClickListener(OnAnnotationClickListener clickListener) {
    if (clickListener == null) {
      return;
    }
    // The branch order mirrors addClickListener, so a listener is removed from the same manager it
    // was added to.
    if (clickListener instanceof LKMap.OnMarkerClickListener) {
      managerByType.get(LKMap.OnMarkerClickListener.class).removeClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnCircleClickListener) {
      managerByType.get(LKMap.OnCircleClickListener.class).removeClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnPolygonClickListener) {
      managerByType.get(LKMap.OnPolygonClickListener.class).removeClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnArcClickListener) {
      managerByType.get(LKMap.OnArcClickListener.class).removeClickListener(clickListener);
    } else if (clickListener instanceof LKMap.OnPolylineClickListener) {
      polylineManager.removeClickListener(clickListener);
      dottedPolylineManager.removeClickListener(clickListener);
    }
  }

  @Override
  public void addDragListener(OnAnnotationDragListener dragListener) {
    if (dragListener == null) {
      return;
    }
    // Marker and polygon return early, but the circle, arc and polyline checks are independent, so
    // a listener implementing several of those three interfaces is added to each matching manager.
    if (dragListener instanceof LKMap.OnMarkerDragListener) {
      managerByType.get(LKMap.OnMarkerDragListener.class).addDragListener(dragListener);
      return;
    }
    if (dragListener instanceof LKMap.OnPolygonDragListener) {
      managerByType.get(LKMap.OnPolygonDragListener.class).addDragListener(dragListener);
      return;
    }
    if (dragListener instanceof LKMap.OnCircleDragListener) {
      managerByType.get(LKMap.OnCircleDragListener.class).addDragListener(dragListener);
    }

    if (dragListener instanceof LKMap.OnArcDragListener) {
      managerByType.get(LKMap.OnArcDragListener.class).addDragListener(dragListener);
    }

    if (dragListener instanceof LKMap.OnPolylineDragListener) {
      polylineManager.addDragListener(dragListener);
      dottedPolylineManager.addDragListener(dragListener);
    }

  }

  @Override
  public void removeDragListener(OnAnnotationDragListener dragListener) {
    if (dragListener == null) {
      return;
    }
    // Uses the same early-return and fall-through pattern as addDragListener, so removal reaches
    // the managers the listener was added to.
    if (dragListener instanceof LKMap.OnMarkerDragListener) {
      managerByType.get(LKMap.OnMarkerDragListener.class).removeDragListener(dragListener);
      return;
    }
    if (dragListener instanceof LKMap.OnPolygonDragListener) {
      managerByType.get(LKMap.OnPolygonDragListener.class).removeDragListener(dragListener);
      return;
    }
    if (dragListener instanceof LKMap.OnCircleDragListener) {
      managerByType.get(LKMap.OnCircleDragListener.class).removeDragListener(dragListener);
    }

    if (dragListener instanceof LKMap.OnArcDragListener) {
      managerByType.get(LKMap.OnArcDragListener.class).removeDragListener(dragListener);
    }

    if (dragListener instanceof LKMap.OnPolylineDragListener) {
      polylineManager.removeDragListener(dragListener);
      dottedPolylineManager.removeDragListener(dragListener);
    }

  }

  @Override
  public void addLongClickListener(OnAnnotationLongClickListener longClickListener) {
    if (longClickListener == null) {
      return;
    }
    // Same first-match order and polyline fan-out to both line managers as addClickListener.
    if (longClickListener instanceof LKMap.OnMarkerLongClickListener) {
      managerByType.get(LKMap.OnMarkerLongClickListener.class)
          .addLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnCircleLongClickListener) {
      managerByType.get(LKMap.OnCircleLongClickListener.class)
          .addLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnPolygonLongClickListener) {
      managerByType.get(LKMap.OnPolygonLongClickListener.class)
          .addLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnArcLongClickListener) {
      managerByType.get(LKMap.OnArcLongClickListener.class).addLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnPolylineLongClickListener) {
      polylineManager.addLongClickListener(longClickListener);
      dottedPolylineManager.addLongClickListener(longClickListener);
    }
  }

  @Override
  public void removeLongClickListener(OnAnnotationLongClickListener longClickListener) {
    if (longClickListener == null) {
      return;
    }
    if (longClickListener instanceof LKMap.OnMarkerLongClickListener) {
      managerByType.get(LKMap.OnMarkerLongClickListener.class)
          .removeLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnCircleLongClickListener) {
      managerByType.get(LKMap.OnCircleLongClickListener.class)
          .removeLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnPolygonLongClickListener) {
      managerByType.get(LKMap.OnPolygonLongClickListener.class)
          .removeLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnArcLongClickListener) {
      managerByType.get(LKMap.OnArcLongClickListener.class)
          .removeLongClickListener(longClickListener);
    } else if (longClickListener instanceof LKMap.OnPolylineLongClickListener) {
      polylineManager.removeLongClickListener(longClickListener);
      dottedPolylineManager.removeLongClickListener(longClickListener);
    }
  }


  @Override
  public void destory() {

    // Keys are walked rather than distinct managers, and each of the four mapped managers sits
    // under five keys, so onDestroy runs five times on each of them here.
    if (!managerByType.isEmpty()) {
      Iterator<Class<?>> iterator = managerByType.keySet().iterator();
      while (null != iterator && iterator.hasNext()) {
        AnnotationManager mger = managerByType.get(iterator.next());
        mger.onDestroy();
      }
      managerByType.clear();
      // delete, update and the listener add and remove methods read the map without a null check,
      // so they need a controller that has not been destroyed; create and getAnnotationManager
      // check for null and return null instead.
      managerByType = null;

    }
    // circleManager, symbolManager and polygonManager were already destroyed in the loop and get
    // onDestroy again here; the line managers are destroyed only here, and arcLineManager only in
    // the loop, with its field left set.
    if (null != circleManager) {
      circleManager.onDestroy();
      circleManager = null;
    }
    if (null != symbolManager) {
      symbolManager.onDestroy();
      symbolManager = null;
    }
    if (null != polygonManager) {
      polygonManager.onDestroy();
      polygonManager = null;
    }
    if (null != polylineManager) {
      polylineManager.onDestroy();
      polylineManager = null;
    }
    if (null != dottedPolylineManager) {
      dottedPolylineManager.onDestroy();
      dottedPolylineManager = null;
    }
  }


  /**
   * Builds all six managers against the same native map and style, then registers the four
   * non-line managers under their options class, overlay class and three listener-interface
   * classes, twenty keys in all.
   */
  public AnnotationControllerImpl(MapView mapView, NativeMap mapPlatformProvider, Style mapStyle) {
    this.mapStyle = mapStyle;

    // 初始化各种管理器
    circleManager =
        new CircleManager(mapPlatformProvider, mapStyle);
    polygonManager =
        new PolygonManager(mapPlatformProvider, mapStyle);
    symbolManager =
        new SymbolManager(mapPlatformProvider, mapStyle);
    arcLineManager =
        new ArcLineManager(mapPlatformProvider, mapStyle);
    polylineManager =
        new PolylineManager(mapPlatformProvider, mapStyle);
    dottedPolylineManager =
        new PolylineManager(mapPlatformProvider, mapStyle);

    // 类型管理器都为了方便获取，集中放到map中
    managerByType.put(CircleOptions.class, circleManager);
    managerByType.put(PolygonOptions.class, polygonManager);
    managerByType.put(MarkerOptions.class, symbolManager);
    managerByType.put(ArcOptions.class, arcLineManager);
    managerByType.put(Circle.class, circleManager);
    managerByType.put(Polygon.class, polygonManager);
    managerByType.put(Marker.class, symbolManager);
    managerByType.put(Arc.class, arcLineManager);
    // Listener interfaces are keys too, so the listener methods can fetch a manager by the
    // interface class they matched with instanceof.
    managerByType.put(LKMap.OnCircleClickListener.class, circleManager);
    managerByType.put(LKMap.OnCircleLongClickListener.class, circleManager);
    managerByType.put(LKMap.OnCircleDragListener.class, circleManager);
    managerByType.put(LKMap.OnPolygonClickListener.class, polygonManager);
    managerByType.put(LKMap.OnPolygonLongClickListener.class, polygonManager);
    managerByType.put(LKMap.OnPolygonDragListener.class, polygonManager);
    managerByType.put(LKMap.OnMarkerClickListener.class, symbolManager);
    managerByType.put(LKMap.OnMarkerLongClickListener.class, symbolManager);
    managerByType.put(LKMap.OnMarkerDragListener.class, symbolManager);
    managerByType.put(LKMap.OnArcClickListener.class, arcLineManager);
    managerByType.put(LKMap.OnArcLongClickListener.class, arcLineManager);
    managerByType.put(LKMap.OnArcDragListener.class, arcLineManager);

    // 拖拽控制类负责拖拽功能的自己实现
    new DraggableAnnotationController(
        mapView,
        mapPlatformProvider,
        this);

  }


  @Override
  public <T extends Overlay> T create(Options options) {
    if (null == options) {
      return null;
    }

    // Line options pick the dotted or solid manager from their own isDottedLine flag; other
    // options are looked up by exact class and give null when unregistered or after destory.
    if (options instanceof PolylineOptions) {
      return ((PolylineOptions) options).isDottedLine() ? (T) dottedPolylineManager
          .create(options)
          : (T) polylineManager.create(options);
    }

    if (null != managerByType && null != managerByType.keySet() && !managerByType.keySet()
        .isEmpty()) {
      AnnotationManager annotationManager = managerByType.get(options.getClass());

      if (null == annotationManager) {
        return null;
      }
      // The cast to T is unchecked, so a caller naming the wrong overlay type gets a
      // ClassCastException where the result is assigned.
      return (T) annotationManager.create(options);
    }

    return null;
  }

  @Override
  public <T extends Overlay> List<T> create(List<? extends Options> options) {

    if (null == options || options.isEmpty()) {
      return null;
    }

    // 处理两种线
    if (options.get(0) instanceof PolylineOptions) {
      // With a line option first, each option is created singly through create(Options), so solid
      // and dotted ones still reach their own manager; null entries are skipped, so [a, null, b]
      // returns two lines, and each result is cast to Polyline, so the list must hold only line
      // options.
      List<Polyline> polylines = new ArrayList<>();
      for (Options option : options) {
        if (null == option) {
          continue;
        }
        polylines.add((Polyline) create(option));
      }
      return (List<T>) polylines;
    }

    if (null != managerByType && null != managerByType.keySet() && !managerByType.keySet()
        .isEmpty()) {
      // Otherwise the whole list goes in one call to the manager of the first option's class.
      return (List<T>) managerByType.get(options.get(0).getClass()).create(options);
    }
    return null;
  }


  @Override
  public AnnotationManager getAnnotationManager(Overlay overlay) {
    // Returns null once the map is nulled or empty; overlay must not be null, as its class is read
    // for the lookup.
    if (null != managerByType && null != managerByType.keySet() && !managerByType.keySet()
        .isEmpty()) {
      if (overlay instanceof Polyline) {
        // 处理两种线
        if (((Polyline) overlay).isDottedLine()) {
          return dottedPolylineManager;
        }
        return polylineManager;
      }
      return managerByType.get(overlay.getClass());
    }

    return null;
  }

  @Override
  public List<OnAnnotationDragListener> getOnAnnotationDragListener(Overlay overlay) {
    if (overlay == null) {
      return null;
    }
    // These three getters test with instanceof, so unlike the map lookups they also match
    // subclasses of Marker, Polygon, Arc, Circle and Polyline; any other overlay yields null.
    if (overlay instanceof Marker) {
      return symbolManager.getDragListeners();

    } else if (overlay instanceof Polygon) {
      return polygonManager.getDragListeners();

    } else if (overlay instanceof Arc) {
      return arcLineManager.getDragListeners();

    } else if (overlay instanceof Circle) {
      return circleManager.getDragListeners();

    } else if (overlay instanceof Polyline) {
      // 处理两种线
      if (((Polyline) overlay).isDottedLine()) {
        return dottedPolylineManager.getDragListeners();
      }
      return polylineManager.getDragListeners();
    }
    return null;
  }

  @Override
  public List<OnAnnotationClickListener> getOnAnnotationClickListener(Overlay overlay) {
    if (overlay == null) {
      return null;
    }

    if (overlay instanceof Marker) {
      return symbolManager.getClickListeners();

    } else if (overlay instanceof Polygon) {
      return polygonManager.getClickListeners();

    } else if (overlay instanceof Arc) {
      return arcLineManager.getClickListeners();

    } else if (overlay instanceof Circle) {
      return circleManager.getClickListeners();

    } else if (overlay instanceof Polyline) {
      // 处理两种线
      if (((Polyline) overlay).isDottedLine()) {
        return dottedPolylineManager.getClickListeners();
      }
      return polylineManager.getClickListeners();
    }
    return null;
  }

  @Override
  public List<OnAnnotationLongClickListener> getOnAnnotationLongClickListener(Overlay overlay) {
    if (overlay == null) {
      return null;
    }
    if (overlay instanceof Marker) {
      return symbolManager.getLongClickListeners();

    } else if (overlay instanceof Polygon) {
      return polygonManager.getLongClickListeners();

    } else if (overlay instanceof Arc) {
      return arcLineManager.getLongClickListeners();

    } else if (overlay instanceof Circle) {
      return circleManager.getLongClickListeners();

    } else if (overlay instanceof Polyline) {
      // 处理两种线
      if (((Polyline) overlay).isDottedLine()) {
        return dottedPolylineManager.getLongClickListeners();
      }
      return polylineManager.getLongClickListeners();
    }
    return null;
  }


  @Override
  public Overlay queryRenderedFeatures(PointF point) {
    // Managers are asked in a fixed priority order (markers, circles, polygons, arcs, solid lines,
    // dotted lines) and the first non-null hit wins, so where a marker is drawn over a polygon at
    // that pixel, the marker is returned.
    Overlay overlay = null;
    if (null != symbolManager) {
      overlay = symbolManager.queryRenderedFeatures(point);
    }
    if (null != overlay) {
      return overlay;
    }

    if (null != circleManager) {
      overlay = circleManager.queryRenderedFeatures(point);
    }

    if (null != overlay) {
      return overlay;
    }

    if (null != polygonManager) {
      overlay = polygonManager.queryRenderedFeatures(point);
    }

    if (null != overlay) {
      return overlay;
    }

    if (null != arcLineManager) {
      overlay = arcLineManager.queryRenderedFeatures(point);
    }

    if (null != overlay) {
      return overlay;
    }

    if (null != polylineManager) {
      overlay = polylineManager.queryRenderedFeatures(point);
    }

    if (null != overlay) {
      return overlay;
    }

    if (null != dottedPolylineManager) {
      overlay = dottedPolylineManager.queryRenderedFeatures(point);
    }

    if (null != overlay) {
      return overlay;
    }

    return overlay;
  }
}
