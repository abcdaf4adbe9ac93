/*
 * Draws 3D extruded polygons on the map. Each FillExtrusionOptions is identified by its options
 * key and gets a freshly generated GeoJSON source plus a fill-extrusion layer that reads from it.
 * The per-key maps record which source and layer ids belong to which key, so a later remove can
 * find them and removeAllVisualizations can clear every id recorded. The generic add and remove
 * overrides cast the base options and delegate. Nothing is touched unless the map reports ready.
 */
package com.lk.mapsdk.map.platform.visualization.fillextrusion;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lk.mapsdk.map.mapapi.annotation.options.FillExtrusionOptions;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.FillExtrusionLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationOptions;

import java.lang.ref.WeakReference;

public class FillExtrusionManager extends BaseVisualizationAnnotationManager {

  /**
   * These hold only the ids created by the most recent add; per-key lookups go through the maps
   * below.
   */
  public String sourceId;
  public String layerId;
  /**
   * These map an options key to its generated id; a second add with the same key overwrites the
   * earlier entry.
   */
  public final ArrayMap<String, String> layerIdMap = new ArrayMap<>();
  public final ArrayMap<String, String> sourceIdMap = new ArrayMap<>();

  public FillExtrusionManager(WeakReference baseMapWrapperWeakReference) {
    super(baseMapWrapperWeakReference);
  }

  @Override
  public void addVisualization(BaseVisualizationOptions visualizationOptions) {
    // The cast throws ClassCastException if options of another visualization kind are passed in.
    addFillExtrusion((FillExtrusionOptions) visualizationOptions);
  }

  @Override
  public void removeVisualization(BaseVisualizationOptions visualizationOptions) {
    removeFillExtrusion((FillExtrusionOptions) visualizationOptions);
  }

  @Override
  public void releaseVisualization(BaseVisualizationOptions visualizationOptions) {
    FillExtrusionOptions fillExtrusionOptions = (FillExtrusionOptions) visualizationOptions;
    release();
  }

  public void addFillExtrusion(FillExtrusionOptions fillExtrusionOptions) {
    if (fillExtrusionOptions == null) {
      return;
    }
    if (!isMapReady()) {
      return;
    }
    if (TextUtils.isEmpty(fillExtrusionOptions.getOptionsKeyID())) {
      return;
    }
    sourceId = MapIdCreator.createId("FILL_EXTRUSION_SOURCE_ID");
    sourceIdMap.put(fillExtrusionOptions.getOptionsKeyID(), sourceId);
    GeoJsonSource geoJsonSource;
    // Inline GeoJSON text takes precedence over a URI; the URI is used only when the text is
    // empty, and a null URI then ends the add.
    if (!TextUtils.isEmpty(fillExtrusionOptions.getGeoJson())) {
      geoJsonSource = new GeoJsonSource(sourceId, fillExtrusionOptions.getGeoJson());
    } else {
      if (fillExtrusionOptions.getURI() == null) {
        return;
      }
      geoJsonSource = new GeoJsonSource(sourceId, fillExtrusionOptions.getURI());
    }
    sourceIdMap.put(fillExtrusionOptions.getOptionsKeyID(), sourceId);
    addSource(geoJsonSource);
    layerId = MapIdCreator.createId("FILL_EXTRUSION_LAYER_ID");
    layerIdMap.put(fillExtrusionOptions.getOptionsKeyID(), layerId);
    // Color is read per feature from the property named by the fill color key, while opacity and
    // height are single values shared by every feature in the layer.
    addLayer(new FillExtrusionLayer(layerId, sourceId).withProperties(
        PropertyFactory.fillExtrusionColor(
            Expression.get(fillExtrusionOptions.getFillColorKey())),
        PropertyFactory.fillExtrusionOpacity(fillExtrusionOptions.getOpacity()),
        PropertyFactory.fillExtrusionHeight(fillExtrusionOptions.getHeight())
    ));
  }


  public void removeFillExtrusion(FillExtrusionOptions fillExtrusionOptions) {
    if (fillExtrusionOptions == null) {
      return;
    }
    if (!isMapReady()) {
      return;
    }
    final String optionsKeyID = fillExtrusionOptions.getOptionsKeyID();
    if (TextUtils.isEmpty(optionsKeyID)) {
      return;
    }
    String layerId = this.layerIdMap.get(optionsKeyID);
    String sourceId = this.sourceIdMap.get(optionsKeyID);
    // The layer is removed before the source it draws from.
    removeLayer(layerId);
    removeSource(sourceId);
  }


  @Override
  public void removeAllVisualizations() {
    if (!isMapReady()) {
      return;
    }
    removeLayers(layerIdMap);
    removeSources(sourceIdMap);
  }

  public void release() {

  }
}
