package com.lk.mapsdk.map.platform.annotationplug;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Polyline;
import com.lk.mapsdk.map.mapapi.annotation.options.PolylineOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Geometry;
import com.lk.mapsdk.map.platform.geojson.LineString;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.LineLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.utils.ColorUtils;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manager for parsing StandAlone(line) layer JSON object and applying them to a map.
 * <p>
 * StandAlone(Line) use GeoJSON {@link LineString} as source data. This class wraps
 * StandAlone(Line) data with a geometry type identifier and parses its values to updates
 * for StandAlone(Line) paint and layout properties.
 */
public class PolylineManager extends AnnotationManager {

  /**
   * Maps a polyline feature id to the style image id added for its pattern, so that deleting the
   * line can remove its image. Concurrent because create, delete and update all touch it.
   */
  public Map<Long, String> imageIdsByLineId = new ConcurrentHashMap<>();
  /**
   * Id of the pattern image added for the line being built. It is reset before each line, so a line
   * built without its own pattern gets no pattern image id.
   */
  public String patternImageId;

  public static final String PROPERTY_LINE_JOIN = "line-join";
  public static final String PROPERTY_LINE_COLOR = "line-color";
  public static final String PROPERTY_LINE_OPACITY = "line-opacity";
  public static final String PROPERTY_LINE_WIDTH = "line-width";
  public static final String PROPERTY_LINE_GAP_WIDTH = "line-gap-width";
  public static final String PROPERTY_LINE_OFFSET = "line-offset";
  public static final String PROPERTY_LINE_BLUR = "line-blur";
  public static final String PROPERTY_LINE_PATTERN = "line-pattern";
  public static final String PROPERTY_LINE_DASHARRAY = "line-dasharray";
  public static final String PROPERTY_IS_DRAGGABLE = "is-draggable";

  /**
   * Create the manager used to parse StandAlone(line) JSON objects.
   *
   * @param nativeMap  the native map the manager works on
   * @param layer      the style the line layer and pattern images are added to
   */
  public PolylineManager(
    NativeMap nativeMap, Style layer) {
    // The two trailing nulls are passed to AnnotationManager as they stand; this manager only
    // supplies the line element provider.
    super(nativeMap, layer, new LineElementProvider() ,null, null);
  }

  @Override
  public String getAnnotationIdKey() {
    // Feature property key that holds each line's id inside the GeoJSON source.
    return "id";
  }


  /**
   * Every key starts as false, meaning the layer still uses its constant value.
   * setDataDrivenPropertiesUsed flips a key to true on first sight, so a key missing here makes
   * that lookup throw a NullPointerException.
   */
  @Override
  public void initializeDataDrivenPropertyMap() {
    // No data-driven property is in use yet
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_JOIN, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_OPACITY, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_COLOR, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_WIDTH, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_GAP_WIDTH, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_OFFSET, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_BLUR, false);
    dataDrivenPropertyUsageMap.put(PROPERTY_LINE_PATTERN, false);
  }

  /**
   * Turns options into a Polyline whose JSON properties mirror the layer property names, so the
   * data-driven expressions set on the layer can read them per feature. Returns null when there is
   * no geometry.
   */
  public final Polyline buildPolyline(PolylineOptions options) {
    if (options.getGeometry() == null) {
      LKMapSDKLog.e("LineManager", "geometry field is required");
      return null;
    }
    JsonObject jsonObject = new JsonObject();
    jsonObject.addProperty(PROPERTY_LINE_JOIN, options.getJoinStyle());
    jsonObject.addProperty(PROPERTY_LINE_COLOR, ColorUtils.colorToRgbaString(options.getColor()));
    jsonObject.addProperty(PROPERTY_LINE_OPACITY, options.getOpacity());
    jsonObject.addProperty(PROPERTY_LINE_WIDTH, options.getWidth());
    jsonObject.addProperty(PROPERTY_LINE_GAP_WIDTH, options.getGapWidth());
    jsonObject.addProperty(PROPERTY_LINE_OFFSET, options.getOffset());
    jsonObject.addProperty(PROPERTY_LINE_BLUR, options.getBlur());
    // line-dasharray is stored as a boolean flag here; the actual dash lengths are set on the
    // whole layer through setLineDasharray.
    jsonObject.addProperty(PROPERTY_LINE_DASHARRAY, options.isDottedLine());
    // Uses the manager-wide patternImageId, so create must add the pattern image before calling
    // this method.
    jsonObject.addProperty(PROPERTY_LINE_PATTERN, patternImageId);


    Polyline polyline = new Polyline(jsonObject, options.getGeometry());
    polyline.setDraggable(options.isDraggable());

    return polyline;
  }

  /**
   * Create StandAlone(Line) from a FeatureCollection JSON string.
   * <p>
   * The properties of each feature are optional.
   *
   * @param json a FeatureCollection in form of JSON string
   * @return a list of created StandAlone(Line)
   */
  public List<Polyline> create(String json) {
    // Parses the string and hands the result to the FeatureCollection overload.
    return create(FeatureCollection.fromJson(json));
  }

  /**
   * Create StandAlone(Line)s from the {@link LineString} features of a FeatureCollection.
   *
   * @param featureCollection the features to create StandAlone(Line)s from
   * @return a list of created StandAlone(Line)
   */
  public List<Polyline> create(FeatureCollection featureCollection) {
    // The layer has to exist before any options are turned into overlays.
    ensureLayerInitialized();
    List<Feature> features = featureCollection.features();
    List<PolylineOptions> optionsList = new ArrayList<>();
    if (features != null) {
      for (Feature feature : features) {
        PolylineOptions options = null;
        Geometry geometry = feature.geometry();
        // A feature with no geometry is logged and skipped. Any geometry other than LineString is
        // skipped silently.
        if (geometry == null) {
          LKMapSDKLog.e("LineManager", "Geometry is null, must be applied");
        } else if (feature.geometry() instanceof LineString) {
          options = new PolylineOptions();
          options.geometry((LineString) feature.geometry());
          // Each property is optional; a missing one keeps the PolylineOptions default. A property
          // of the wrong JSON type makes the getAs call throw.
          if (feature.hasProperty(PROPERTY_LINE_JOIN)) {
            options.joinStyle(feature.getProperty(PROPERTY_LINE_JOIN).getAsString());
          }
          if (feature.hasProperty(PROPERTY_LINE_OPACITY)) {
            options.opacity(feature.getProperty(PROPERTY_LINE_OPACITY).getAsFloat());
          }
          if (feature.hasProperty(PROPERTY_LINE_COLOR)) {
            options.color(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_LINE_COLOR).getAsString()));
          }
          if (feature.hasProperty(PROPERTY_LINE_WIDTH)) {
            options.width(feature.getProperty(PROPERTY_LINE_WIDTH).getAsFloat());
          }
          if (feature.hasProperty(PROPERTY_LINE_GAP_WIDTH)) {
            options.gapWidth(feature.getProperty(PROPERTY_LINE_GAP_WIDTH).getAsFloat());
          }
          if (feature.hasProperty(PROPERTY_LINE_OFFSET)) {
            options.offset(feature.getProperty(PROPERTY_LINE_OFFSET).getAsFloat());
          }
          if (feature.hasProperty(PROPERTY_LINE_BLUR)) {
            options.blur(feature.getProperty(PROPERTY_LINE_BLUR).getAsFloat());
          }
          if (feature.hasProperty(PROPERTY_IS_DRAGGABLE)) {
            options.draggable(feature.getProperty(PROPERTY_IS_DRAGGABLE).getAsBoolean());
          }
        }

        if (options != null) {
          optionsList.add(options);
        }
      }
    }
    // Features that were skipped add nothing, so the returned list can be shorter than the input
    // or empty.
    return create(optionsList);
  }

  /**
   * Switches each property from a constant to a per-feature get expression the first time a line
   * carries it. Each switch is done only once, guarded by dataDrivenPropertyUsageMap.
   */
  @Override
  public void setDataDrivenPropertiesUsed(JsonObject jsonObject) {
    if (jsonObject == null) {
      return;
    }
    if (jsonObject.size() == 0) {
      return;
    }

    JsonElement lineJoin = jsonObject.get(PROPERTY_LINE_JOIN);
    // A missing key gives Java null, which is not a JsonNull, so an absent property also takes
    // this branch. Only an explicit JSON null skips it.
    if (!(lineJoin instanceof JsonNull)) {
      // The map lookup throws if the key was never put in initializeDataDrivenPropertyMap.
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_JOIN).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_JOIN, true);
        layer.setProperties(PropertyFactory.lineJoin(Expression.get(PROPERTY_LINE_JOIN)));
      }
    }

    JsonElement lineOpacity = jsonObject.get(PROPERTY_LINE_OPACITY);
    if (!(lineOpacity instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_OPACITY).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_OPACITY, true);
        layer.setProperties(PropertyFactory.lineOpacity(Expression.get(PROPERTY_LINE_OPACITY)));
      }
    }

    JsonElement lineColor = jsonObject.get(PROPERTY_LINE_COLOR);
    if (!(lineColor instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_COLOR).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_COLOR, true);
        layer.setProperties(PropertyFactory.lineColor((Expression.get(PROPERTY_LINE_COLOR))));
      }
    }

    JsonElement lineWidth = jsonObject.get(PROPERTY_LINE_WIDTH);
    if (!(lineWidth instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_WIDTH).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_WIDTH, true);
        layer.setProperties(PropertyFactory.lineWidth((Expression.get(PROPERTY_LINE_WIDTH))));
      }
    }

    JsonElement lineGapWidth = jsonObject.get(PROPERTY_LINE_GAP_WIDTH);
    if (!(lineGapWidth instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_GAP_WIDTH).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_GAP_WIDTH, true);
        layer.setProperties(PropertyFactory.lineGapWidth(Expression.get(PROPERTY_LINE_GAP_WIDTH)));
      }
    }

    JsonElement lineOffset = jsonObject.get(PROPERTY_LINE_OFFSET);
    if (!(lineOffset instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_OFFSET).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_OFFSET, true);
        layer.setProperties(PropertyFactory.lineOffset(Expression.get(PROPERTY_LINE_OFFSET)));
      }
    }

    JsonElement lineBlur = jsonObject.get(PROPERTY_LINE_BLUR);
    if (!(lineBlur instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_BLUR).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_BLUR, true);
        layer.setProperties(PropertyFactory.lineBlur(Expression.get(PROPERTY_LINE_BLUR)));
      }
    }

    // line-pattern is always written by buildPolyline, so it becomes data-driven on the first line
    // even when its value is null.
    JsonElement linePattern = jsonObject.get(PROPERTY_LINE_PATTERN);
    if (!(linePattern instanceof JsonNull)) {
      if (dataDrivenPropertyUsageMap.get(PROPERTY_LINE_PATTERN).equals(false)) {
        dataDrivenPropertyUsageMap.put(PROPERTY_LINE_PATTERN, true);
        layer.setProperties(PropertyFactory.linePattern(Expression.get(PROPERTY_LINE_PATTERN)));
      }
    }
  }

  /**
   * Only the id map is cleared; the pattern images stay in the style.
   */
  @Override
  public void onDestroy() {
    if ((imageIdsByLineId != null) && !imageIdsByLineId.isEmpty()) {
      imageIdsByLineId.clear();
    }
  }

  @Override
  public <T extends Overlay> T create(Options overlayOptions) {
    ensureLayerInitialized();
    if ((overlayOptions == null) || !(overlayOptions instanceof PolylineOptions)) {
      return null;
    }

    PolylineOptions polylineOptions = (PolylineOptions) overlayOptions;
    // A single dotted line sets the dash array on the whole layer, which affects every line this
    // manager draws.
    if (polylineOptions.isDottedLine()) {
      setLineDasharray(new Float[]{1f, 1f});
    }

    BitmapDescriptor pattern = polylineOptions.getPattern();
    patternImageId = null;
    if (pattern != null) {
      // Each line with a pattern gets a fresh image id, which also replaces the shared
      // patternImageId.
      patternImageId = MapIdCreator.createId("lk_polyline_image_id_");
      style.addImage(patternImageId, pattern.getBitmap());
    }

    Polyline polyline = buildPolyline(polylineOptions);
    if (polyline == null) {
      return null;
    }
    polyline.setDraggable(polylineOptions.isDraggable());

    // Records only the image added for this line's own pattern, so deleting the line removes an
    // image no other line uses.
    if (!TextUtils.isEmpty(patternImageId)) {
      imageIdsByLineId.put(polyline.getFeatureId(), patternImageId);
    }
    // Keyed by feature id, the same key delete and update look lines up by.
    annotations.put(polyline.getFeatureId(), polyline);

    // Pushes all annotations to the source in a single refresh.
    updateSource();
    return (T) polyline;
  }

  @Override
  public <T extends Overlay> List<T> create(List<? extends Options> options) {
    ensureLayerInitialized();
    if (options == null) {
      return null;
    }

    List<Polyline> results = new ArrayList<>();
    for (Options overlayOptions : options) {
      if ((overlayOptions == null) || !(overlayOptions instanceof PolylineOptions)) {
        continue;
      }
      PolylineOptions polylineOptions = (PolylineOptions) overlayOptions;
      if (polylineOptions.isDottedLine()) {
        setLineDasharray(new Float[]{1f, 1f});
      }

      BitmapDescriptor pattern = polylineOptions.getPattern();
      patternImageId = null;
      if (pattern != null) {
        patternImageId = MapIdCreator.createId("lk_polyline_image_id_");
        style.addImage(patternImageId, pattern.getBitmap());
      }

      Polyline polyline = buildPolyline(polylineOptions);
      if (polyline == null) {
        continue;
      }
      polyline.setDraggable(polylineOptions.isDraggable());
      if (!TextUtils.isEmpty(patternImageId)) {
        imageIdsByLineId.put(polyline.getFeatureId(), patternImageId);
      }
      annotations.put(polyline.getFeatureId(), polyline);
      results.add(polyline);
    }

    updateSource();
    return (List<T>) results;
  }

  @Override
  public void delete(Overlay overlay) {
    if ((overlay == null) || (!(overlay instanceof Polyline))) {
      return;
    }

    Polyline polyline = (Polyline) overlay;
    // delete looks lines up by getId while create stores them under getFeatureId; the two must
    // match or the line is never found.
    long lineId = polyline.getId();
    if (!annotations.containsKey(lineId)) {
      return;
    }

    String imageId = imageIdsByLineId.get(lineId);
    if (!TextUtils.isEmpty(imageId)) {
      // The image is removed before the line leaves the source.
      style.removeImage(imageId);
      imageIdsByLineId.remove(lineId);
    }
    annotations.remove(lineId);
    // The source is refreshed only after the annotations map has changed.
    updateSource();
  }

  @Override
  public void delete(List<? extends Overlay> polylineList) {
    if ((polylineList == null) || polylineList.isEmpty()) {
      return;
    }

    for (Overlay overlay : polylineList) {
      if ((overlay == null) || (!(overlay instanceof Polyline))) {
        continue;
      }
      Polyline polyline = (Polyline) overlay;
      long lineId = polyline.getId();
      if (!annotations.containsKey(lineId)) {
        continue;
      }
      String imageId = imageIdsByLineId.get(lineId);

      if (!TextUtils.isEmpty(imageId)) {
        style.removeImage(imageId);
        imageIdsByLineId.remove(lineId);
      }
      annotations.remove(lineId);
    }
    updateSource();
  }

  @Override
  public void update(Overlay overlay) {
    if ((overlay != null) && (overlay instanceof Polyline)) {
      Polyline polyline = (Polyline) overlay;
      long lineId = polyline.getId();
      if (!annotations.containsKey(lineId)) {
        LKMapSDKLog.e("LineManager", "The polyline not create already, please create first");
        return;
      }

      // Replaces the stored instance, so the caller's object becomes the one held from now on.
      annotations.put(lineId, overlay);

      BitmapDescriptor pattern = polyline.getPattern();
      if (pattern != null) {
        // A line created without a pattern has no image id yet: it gets one as create gives it,
        // and its line-pattern names it.
        String imageId = imageIdsByLineId.get(lineId);
        if (TextUtils.isEmpty(imageId)) {
          imageId = MapIdCreator.createId("lk_polyline_image_id_");
          imageIdsByLineId.put(lineId, imageId);
          polyline.getFeature().addProperty(PROPERTY_LINE_PATTERN, imageId);
        }
        style.removeImage(imageId);
        style.addImage(imageId, pattern.getBitmap());
      }
      updateSource();

    } else {
      LKMapSDKLog.e("LineManager", "Polyline is null or wrong type, please check");
    }
  }

  @Override
  public void update(List<? extends Overlay> polylineList) {
    if ((polylineList == null) || polylineList.isEmpty()) {
      return;
    }

    for (Overlay overlay : polylineList) {
      if ((overlay == null) || ((!(overlay instanceof Polyline)))) {
        LKMapSDKLog.e("LineManager", "Polyline is null or wrong type, please check");
        continue;
      }

      Polyline polyline = (Polyline) overlay;
      long lineId = polyline.getId();
      if (!annotations.containsKey(lineId)) {
        LKMapSDKLog.e("LineManager", "The polyline not create already, please create first");
        continue;
      }

      // Entries that are invalid or not yet created are logged and skipped; the source is
      // refreshed only once, after the loop.
      annotations.put(lineId, overlay);

      BitmapDescriptor pattern = polyline.getPattern();
      if (pattern != null) {
        String imageId = imageIdsByLineId.get(lineId);
        if (TextUtils.isEmpty(imageId)) {
          imageId = MapIdCreator.createId("lk_polyline_image_id_");
          imageIdsByLineId.put(lineId, imageId);
          polyline.getFeature().addProperty(PROPERTY_LINE_PATTERN, imageId);
        }
        style.removeImage(imageId);
        style.addImage(imageId, pattern.getBitmap());
      }
    }
    updateSource();
  }

  /**
   * Get the current filter of the line layer.
   * <p>
   * All line with properties that don't match the filter expression will not be shown.
   */
  public Expression getFilter() {
    return ((LineLayer) layer).getFilter();
  }

  /**
   * Set a filter on the line layer.
   * <p>
   * When a filter expression is set on the layer, only line which match that expression will be shown.
   *
   * @param expression a filter expression
   */
  @Override
  public void setFilter(Expression expression) {
    // Kept in layerFilter so the base class can hold on to the current filter as well as the
    // layer.
    layerFilter = expression;
    ((LineLayer) layer).setFilter(layerFilter);
  }

  /**
   * The display of line caps.
   *
   * @return the current lineCap value
   **/
  public String getLineCap() {
    // The cast assumes the layer is a LineLayer and the property holds a constant String; an
    // expression value would fail the cast.
    return (String) ((LineLayer) layer).getLineCap().value;
  }

  /**
   * The display of line caps.
   *
   * @param value the lineCap to set
   **/

  public void setLineCap(String value) {
    PropertyValue<String> property = PropertyFactory.lineCap(value);
    // Recording the value in constantPropertyUsageMap lets the base class reapply it to the layer
    // later.
    constantPropertyUsageMap.put("line-cap", property);
    layer.setProperties(property);
  }

  /**
   * Specifies the lengths of the alternating dashes and gaps that form the dash pattern.
   *
   * @return the current lineDasharray value
   **/
  public Float[] getLineDasharray() {
    return (Float[]) ((LineLayer) layer).getLineDasharray().value;
  }

  /**
   * Specifies the lengths of the alternating dashes and gaps that form the dash pattern.
   *
   * @param value the lineDasharray to set
   **/
  public void setLineDasharray(Float[] value) {
    PropertyValue<Float[]> property = PropertyFactory.lineDasharray(value);
    constantPropertyUsageMap.put("line-dasharray", property);
    layer.setProperties(property);
  }

  /**
   * Used to automatically convert miter joins to bevel joins for sharp angles.
   *
   * @return the current lineMiterLimit value
   **/
  public Float getLineMiterLimit() {
    return (Float) ((LineLayer) layer).getLineMiterLimit().value;
  }

  /**
   * Used to automatically convert miter joins to bevel joins for sharp angles.
   *
   * @param value the lineMiterLimit to set
   **/

  public void setLineMiterLimit(Float value) {
    PropertyValue<Float> property = PropertyFactory.lineMiterLimit(value);
    constantPropertyUsageMap.put("line-miter-limit", property);
    layer.setProperties(property);
  }

  /**
   * Used to automatically convert round joins to miter joins for shallow angles.
   *
   * @return the current lineRoundLimit value
   **/
  public Float getLineRoundLimit() {
    return (Float) ((LineLayer) layer).getLineRoundLimit().value;
  }

  /**
   * Used to automatically convert round joins to miter joins for shallow angles.
   *
   * @param value the lineRoundLimit to set
   **/

  public void setLineRoundLimit(Float value) {
    PropertyValue<Float> property = PropertyFactory.lineRoundLimit(value);
    constantPropertyUsageMap.put("line-round-limit", property);
    layer.setProperties(property);
  }

  /**
   * The geometry's offset. Values are [x, y] where negatives indicate left and up, respectively.
   *
   * @return the current lineTranslate value
   **/
  public Float[] getLineTranslate() {
    return (Float[]) ((LineLayer) layer).getLineTranslate().value;
  }

  /**
   * The geometry's offset. Values are [x, y] where negatives indicate left and up, respectively.
   *
   * @param value the lineTranslate to set
   **/
  public void setLineTranslate(Float[] value) {
    PropertyValue<Float[]> property = PropertyFactory.lineTranslate(value);
    constantPropertyUsageMap.put("line-translate", property);
    layer.setProperties(property);
  }

  /**
   * Controls the frame of reference for {@link PropertyFactory#lineTranslate}.
   *
   * @return the current lineTranslateAnchor value
   **/
  public String getLineTranslateAnchor() {
    return (String) ((LineLayer) layer).getLineTranslateAnchor().value;
  }

  /**
   * Controls the frame of reference for {@link PropertyFactory#lineTranslate}.
   *
   * @param value the lineTranslateAnchor to set
   **/

  public void setLineTranslateAnchor(String value) {
    PropertyValue<String> property = PropertyFactory.lineTranslateAnchor(value);
    constantPropertyUsageMap.put("line-translate-anchor", property);
    layer.setProperties(property);
  }
}
