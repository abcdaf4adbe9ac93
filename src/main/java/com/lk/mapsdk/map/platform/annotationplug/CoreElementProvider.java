package com.lk.mapsdk.map.platform.annotationplug;

import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

/**
 * Provides the layer and source used by an annotation manager.
 */
public interface CoreElementProvider<T extends Layer> {

  /**
   * Each provider instance must return the same ids on every call so the source and layer stay
   * linked.
   */
  String getLayerId();

  GeoJsonSource getSource(GeoJsonOptions geoJsonOptions);

  String getSourceId();

  T getLayer();
}
