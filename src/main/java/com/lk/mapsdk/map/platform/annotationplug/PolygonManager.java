/*
 * Creates, updates and deletes polygon annotations on a fill layer, and keeps their fill-pattern
 * bitmaps in the style in step with them. Each create path turns options into a Polygon whose
 * property JSON holds opacity, fill and outline colors, a pattern image id and draggability. It
 * stores the Polygon in overlayMap by feature id and calls updateSource so the map redraws.
 * Pattern bitmaps are added to the style under generated ids, recorded per polygon in
 * patternIdsByFeature, and removed when that polygon is deleted. applyJsonProperties makes the
 * layer read those JSON values for each feature.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.text.TextUtils;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Polygon;
import com.lk.mapsdk.map.mapapi.annotation.options.PolygonOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.FillLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.utils.ColorUtils;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 多边形的管理类
 */
public class PolygonManager extends AnnotationManager {
	
	/**
	 * Each key is used twice: as a property name in every feature's JSON, and as the name
	 * Expression.get reads in applyJsonProperties. The two uses must stay identical.
	 */
	public static final String PROPERTY_FILL_OPACITY = "fill-opacity";
	public static final String PROPERTY_FILL_COLOR = "fill-color";
	public static final String PROPERTY_FILL_OUTLINE_COLOR = "fill-outline-color";
	public static final String PROPERTY_FILL_PATTERN = "fill-pattern";
	public static final String PROPERTY_IS_DRAGGABLE = "is-draggable";

	/**
	 * Passes the pattern id from create to createPolygon. create sets it to the new image id, or
	 * to null, just before calling createPolygon, which copies it into fill-pattern. After a
	 * batch, it still holds the last entry's value.
	 */
	public String fillPatternId;
	/**
	 * Maps a polygon id to the style image id of its pattern; only polygons with a pattern have an
	 * entry. ConcurrentHashMap rejects null values, so create only puts an entry after checking
	 * that a pattern id was made.
	 */
	public Map<Long, String> patternIdsByFeature = new ConcurrentHashMap<>();

	public PolygonManager(NativeMap nativeMap, Style style) {
		super(nativeMap, style, new FillElementProvider(), null, null);
	}

	/**
	 * Builds the Polygon from the options but adds it neither to the map nor to the style. Returns
	 * null for null options or a missing geometry. fill-pattern gets whatever fillPatternId create
	 * left; Gson stores a null string as JsonNull, which applyJsonProperties treats as unset.
	 */
	public final Polygon createPolygon(PolygonOptions paramPolygonOptions) {
    	if (paramPolygonOptions == null) {
        	return null;
     	}
     	if (paramPolygonOptions.getGeometry() == null) {
        	return null;
   	 	}
     	JsonObject localJsonObject = new JsonObject();
    	localJsonObject.addProperty(PROPERTY_FILL_OPACITY, Float.valueOf(paramPolygonOptions.getOpacity()));
    	localJsonObject.addProperty(PROPERTY_FILL_COLOR, ColorUtils.colorToRgbaString(paramPolygonOptions.getFillColor()));
    	localJsonObject.addProperty(PROPERTY_FILL_OUTLINE_COLOR, ColorUtils.colorToRgbaString(paramPolygonOptions.getStrokeColor()));
    	localJsonObject.addProperty(PROPERTY_FILL_PATTERN, this.fillPatternId);
    	localJsonObject.addProperty(PROPERTY_IS_DRAGGABLE, Boolean.valueOf(paramPolygonOptions.isDraggable()));
    	Polygon localPolygon = new Polygon(localJsonObject, paramPolygonOptions.getGeometry());
    	localPolygon.setDraggable(paramPolygonOptions.isDraggable());
    	return localPolygon;
    }

    /**
     * 解析GeoJson格式的多边形。
     *
     * @param geoJson 多边形的GeoJson字符串。
     * @return 返回解析成功的多边形列表。
     */
    public List<Polygon> create(String geoJson) {
        // FeatureCollection.fromJson parses the string, then the FeatureCollection overload below
        // runs, so its skip and failure rules apply here too.
        return this.create(FeatureCollection.fromJson(geoJson));
    }

    /**
     * 此方法可用于删除多边形。
     *
     * @param overlay 要移除的多边形。
     */
    @Override
    public void delete(Overlay overlay) {
        // Nulls, other overlay types and polygons this manager does not hold are ignored, with
        // nothing logged.
        if (null == overlay || !(overlay instanceof Polygon)) return;
        Polygon polygon = (Polygon) overlay;
        long polygonId = polygon.getId();
        // Looks the polygon up by getId, while create stores it under getFeatureId. The two match
        // as long as the "id" property is the one Overlay's constructor wrote.
        if (!overlayMap.containsKey(polygonId)) return;

        // The pattern image leaves the style before the map entry is dropped, so no image outlives
        // its polygon. A polygon without a pattern has no entry and skips this step.
        String patternId = patternIdsByFeature.get(polygonId);
        if (!TextUtils.isEmpty(patternId)) {
            style.removeImage(patternId);
            patternIdsByFeature.remove(polygonId);
        }
        overlayMap.remove(polygon.getId());
        // Pushes the remaining overlays to the source, so the deleted polygon disappears from the
        // map.
        super.updateSource();
    }

    /**
     * 此方法可用于删除多边形。
     *
     * @param overlays 要移除的多边形的列表。
     */
    @Override
    public void delete(List<? extends Overlay> overlays) {
        // Each item follows the single-delete rules, but the source is rebuilt only once, after
        // the loop. A null or empty list does nothing. A non-empty list of unknown polygons still
        // triggers one updateSource.
        if (overlays != null && !overlays.isEmpty()) {
            for (Overlay overlay : overlays) {
                if (overlay == null || !(overlay instanceof Polygon)) continue;
                Polygon polygon = (Polygon) overlay;
                long polygonId = polygon.getId();
                if (!overlayMap.containsKey(polygonId)) continue;

                String patternId = patternIdsByFeature.get(polygonId);
                if (!TextUtils.isEmpty(patternId)) {
                    style.removeImage(patternId);
                    patternIdsByFeature.remove(polygonId);
                }
                overlayMap.remove(polygon.getId());
            }
            super.updateSource();
        }
    }

    /**
     * 该方法用于更改当前已绘制的多边形。
     *
     * @param polygon 更改后的多边形。
     */
    @Override
    public void update(Overlay polygon) {
        // Only a Polygon already held under its id can be updated; anything else is logged and
        // ignored.
        if (polygon != null && polygon instanceof Polygon) {
            Polygon polygonObject = (Polygon) polygon;
            final long polygonId = polygonObject.getId();
            if (!overlayMap.containsKey(polygonId)) {
                LKMapSDKLog.e("PolygonManager", "The polygon not create already, please create first");
                return;
            }
            // Replaces the stored object under the existing id. A new pattern is swapped by
            // removing and re-adding the image under the same id, so the feature's fill-pattern
            // keeps pointing at it. A polygon created without a pattern has no image id yet: it
            // gets one as create gives it, and its fill-pattern names it.
            overlayMap.put(polygonId, polygon);

            // 更换填充位图
            BitmapDescriptor fillPattern = polygonObject.getFillPattern();
            // A null pattern leaves any image already recorded for this id where it is.
            if (fillPattern != null) {
                String patternId = patternIdsByFeature.get(polygonId);
                if (TextUtils.isEmpty(patternId)) {
                    patternId = MapIdCreator.createId("lk_polygon_image_id_");
                    patternIdsByFeature.put(polygonId, patternId);
                    polygonObject.getFeature().addProperty(PROPERTY_FILL_PATTERN, patternId);
                }
                style.removeImage(patternId);
                style.addImage(patternId, fillPattern.getBitmap());
            }
            // A single source update applies the new properties, geometry and image together.
            super.updateSource();

        } else {
            LKMapSDKLog.e("PolygonManager", "Polygon is null or wrong type, please check");
        }
    }

    /**
     * 此方法可用于更改当前正在绘制的多个多边形。
     *
     * @param polygonList 已改变的多边形的列表。
     */
    @Override
    public void update(List<? extends Overlay> polygonList) {
        // The single-update rules apply to each item: bad or unknown entries are logged and
        // skipped. The source is rebuilt once, at the end.
        if (polygonList != null && !polygonList.isEmpty()) {
            for (Overlay polygon : polygonList) {
                if (polygon == null || !(polygon instanceof Polygon)) {
                    LKMapSDKLog.e("PolygonManager", "Polygon is null or wrong type, please check");
                    continue;
                }
                Polygon polygonObject = (Polygon) polygon;
                long polygonId = polygonObject.getId();
                if (!overlayMap.containsKey(polygonId)) {
                    LKMapSDKLog.e("PolygonManager", "The polygon not create already, please create first");
                    continue;
                }
                overlayMap.put(polygonId, polygon);

                // 更换填充位图
                BitmapDescriptor fillPattern = polygonObject.getFillPattern();
                if (fillPattern != null) {
                    String patternId = patternIdsByFeature.get(polygonId);
                    if (TextUtils.isEmpty(patternId)) {
                        patternId = MapIdCreator.createId("lk_polygon_image_id_");
                        patternIdsByFeature.put(polygonId, patternId);
                        polygonObject.getFeature().addProperty(PROPERTY_FILL_PATTERN, patternId);
                    }
                    style.removeImage(patternId);
                    style.addImage(patternId, fillPattern.getBitmap());
                }
            }
            super.updateSource();
        }
    }

    /**
     * 解析已在 GeoJson 中定义了详细信息的多边形。
     *
     * @param featureCollection 指定多边形的FeatureCollection。
     * @return 返回解析成功的多边形列表。
     */
    public List<Polygon> create(FeatureCollection featureCollection) {
        // Any drag in progress is stopped before new polygons are added.
        super.stopDragging();
        List<Feature> features = featureCollection.features();
        List<PolygonOptions> polygonOptionsList = new ArrayList<PolygonOptions>();
        if (features != null) {
            for (Feature feature : features) {
                // A feature without geometry throws and aborts the whole batch. Nothing has been
                // created at that point, because creation only happens after the loop.
                if (feature.geometry() == null) {
                    throw new RuntimeException("geometry field is required");
                }
                PolygonOptions polygonOptions = null;
                // Only Polygon geometries are kept; other types are skipped without a log. For
                // example, a collection of two polygons and a point yields two polygons.
                if (feature.geometry() instanceof com.lk.mapsdk.map.platform.geojson.Polygon) {
                    polygonOptions = new PolygonOptions();
                    polygonOptions.geometry((com.lk.mapsdk.map.platform.geojson.Polygon) feature.geometry());
                    // Missing keys keep the PolygonOptions defaults. fill-pattern is never read
                    // here, so GeoJSON input never produces a pattern image.
                    if (feature.hasProperty(PROPERTY_FILL_OPACITY)) {
                        polygonOptions.opacity(feature.getProperty(PROPERTY_FILL_OPACITY).getAsFloat());
                    }
                    if (feature.hasProperty(PROPERTY_FILL_COLOR)) {
                        polygonOptions.fillColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_FILL_COLOR).getAsString()));
                    }
                    if (feature.hasProperty(PROPERTY_FILL_OUTLINE_COLOR)) {
                        polygonOptions.strokeColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_FILL_OUTLINE_COLOR).getAsString()));
                    }
                    if (feature.hasProperty(PROPERTY_IS_DRAGGABLE)) {
                        polygonOptions.draggable(feature.getProperty(PROPERTY_IS_DRAGGABLE).getAsBoolean());
                    }
                }
                if (polygonOptions != null) {
                    polygonOptionsList.add(polygonOptions);
                }
            }
        }
        // If no feature qualifies, the list is empty and create returns null rather than an empty
        // list.
        return create(polygonOptionsList);
    }

    /**
     * 解析多边形的选项。
     *
     * @param polygonOptions 解析成多边形的多边形选项。
     * @return 多边形.
     */
    @Override
    public <T extends Overlay> T create(Options polygonOptions) {
		super.stopDragging();
		if (polygonOptions == null || !(polygonOptions instanceof PolygonOptions)) {
			LKMapSDKLog.e("PolygonManager","PolygonOptions is null or invalid type, please check");
			return null;
		}
		
		PolygonOptions polygonOption = (PolygonOptions) polygonOptions;
        if (polygonOption.getGeometry() == null) {
			LKMapSDKLog.e("PolygonManager","PolygonOptions geometry is null, please check");
			return null;
		}
		
		// A pattern gets a fresh image id, and its bitmap is added to the style before the polygon
		// is built, because createPolygon copies fillPatternId into fill-pattern. Without a
		// pattern, the field is reset so that a previous polygon's image id is not reused.
		BitmapDescriptor fillPattern = polygonOption.getFillPattern();
        if(fillPattern != null){
			this.fillPatternId = MapIdCreator.createId("lk_polygon_image_id_");
			style.addImage(this.fillPatternId, fillPattern.getBitmap());
		} else {
			this.fillPatternId = null;
		}
        Polygon polygon = createPolygon(polygonOption);
        polygon.setDraggable(polygonOption.isDraggable());

		// Records the image id under the same key overlayMap uses, so delete and update can find
		// the image later.
		if(!TextUtils.isEmpty(this.fillPatternId))this.patternIdsByFeature.put(polygon.getFeatureId(), this.fillPatternId);

		overlayMap.put(polygon.getFeatureId(), polygon);
		
		// Refreshes the source so the new polygon is drawn. The unchecked cast fails at the caller
		// if T is not a Polygon type.
		super.updateSource();
        return (T) polygon;
    }

    /**
     * 解析多边形的选项。
     *
     * @param polygonOptionsList 解析成多边形的一个或多个多边形选项的列表。
     * @return 返回解析成功的多边形列表
     */
    @Override
    public <T extends Overlay> List<T> create(List<? extends Options> polygonOptionsList) {
        super.stopDragging();
        // Returns null, not an empty list, for a null or empty input.
        if (polygonOptionsList == null || polygonOptionsList.isEmpty()) {
            return null;
        }
        List<Polygon> polygonList = new ArrayList<>();
        
        // Each entry goes through the single-create steps, so each pattern gets its own image id.
        // Invalid entries are logged and skipped. The returned list holds only the polygons
        // actually made, in input order.
        for (Options polygonOptions : polygonOptionsList) {
        	if (polygonOptions == null || !(polygonOptions instanceof PolygonOptions)) {
				LKMapSDKLog.e("PolygonManager","PolygonOptions is null or invalid type, please check");
				continue;
			}
			
			PolygonOptions polygonOption = (PolygonOptions) polygonOptions;
	        if (polygonOption.getGeometry() == null) {
				LKMapSDKLog.e("PolygonManager","PolygonOptions geometry is null, please check");
				continue;
			}
			
			BitmapDescriptor fillPattern = polygonOption.getFillPattern();
	        if(fillPattern != null){
				this.fillPatternId = MapIdCreator.createId("lk_polygon_image_id_");
				style.addImage(this.fillPatternId, fillPattern.getBitmap());
			} else {
				this.fillPatternId = null;
			}
	        Polygon polygon = createPolygon(polygonOption);
	        polygon.setDraggable(polygonOption.isDraggable());
		    if(!TextUtils.isEmpty(this.fillPatternId))
		    this.patternIdsByFeature.put(polygon.getFeatureId(), this.fillPatternId);
		    overlayMap.put(polygon.getFeatureId(), polygon);
		    polygonList.add(polygon);
        }
        // Calls updateSource once for the whole batch instead of once per polygon.
        super.updateSource();
        return (List<T>) polygonList;
    }

    /**
     * These getters cast layer to FillLayer and return the value currently held in that layer
     * property.
     */
    public Boolean getFillAntialias() {
        return ((FillLayer)layer).getFillAntialias().value;
    }

    public Float[] getFillTranslate() {
        return ((FillLayer)layer).getFillTranslate().value;
    }

    public String getFillTranslateAnchor() {
        return ((FillLayer)layer).getFillTranslateAnchor().value;
    }

    public Expression getFilter() {
        return ((FillLayer)layer).getFilter();
    }

    /**
     * Matches Overlay.ID_KEY, the property that holds each polygon's id.
     */
    @Override
    public String getIdKey() {
        return "id";
    }

    /**
     * 根据要素 JsonObject json 包含的键值进行重新计算，更新对应的属性值。
     * @param  feature json 属性值
     */
    @Override
    public void applyJsonProperties(JsonObject feature) {
        // Nothing to do for a null or empty feature.
        if (feature == null || feature.size() == 0) {
            return;
        }
        // Each key is switched to a data-driven Expression.get at most once; after that its flag
        // is true and later features skip it. A JsonNull value, such as createPolygon writes when
        // there is no pattern, does not switch the key. The flags must already be present, as
        // resetUsedProperties puts them; a missing flag returns null, and then equals throws.
        if (!(feature.get(PROPERTY_FILL_OPACITY) instanceof JsonNull) && usedDataDrivenProperties.get(PROPERTY_FILL_OPACITY).equals(false)) {
            usedDataDrivenProperties.put(PROPERTY_FILL_OPACITY, true);
            layer.setProperties(PropertyFactory.fillOpacity(Expression.get(PROPERTY_FILL_OPACITY)));
        }
        if (!(feature.get(PROPERTY_FILL_COLOR) instanceof JsonNull) && usedDataDrivenProperties.get(PROPERTY_FILL_COLOR).equals(false)) {
            usedDataDrivenProperties.put(PROPERTY_FILL_COLOR, true);
            layer.setProperties(PropertyFactory.fillColor(Expression.get(PROPERTY_FILL_COLOR)));
        }
        if (!(feature.get(PROPERTY_FILL_OUTLINE_COLOR) instanceof JsonNull) && usedDataDrivenProperties.get(PROPERTY_FILL_OUTLINE_COLOR).equals(false)) {
            usedDataDrivenProperties.put(PROPERTY_FILL_OUTLINE_COLOR, true);
            layer.setProperties(PropertyFactory.fillOutlineColor(Expression.get(PROPERTY_FILL_OUTLINE_COLOR)));
        }
        if (!(feature.get(PROPERTY_FILL_PATTERN) instanceof JsonNull) && usedDataDrivenProperties.get(PROPERTY_FILL_PATTERN).equals(false)) {
            usedDataDrivenProperties.put(PROPERTY_FILL_PATTERN, true);
            layer.setProperties(PropertyFactory.fillPattern(Expression.get(PROPERTY_FILL_PATTERN)));
        }
    }

    /**
     * 重置数据源使用的要素属性值
     */
    @Override
    public void resetUsedProperties() {
        // Sets false for every key, which also creates the entries applyJsonProperties reads.
        // is-draggable is set here, although applyJsonProperties never checks it.
        usedDataDrivenProperties.put(PROPERTY_FILL_OPACITY, false);
        usedDataDrivenProperties.put(PROPERTY_FILL_COLOR, false);
        usedDataDrivenProperties.put(PROPERTY_FILL_OUTLINE_COLOR, false);
        usedDataDrivenProperties.put(PROPERTY_FILL_PATTERN, false);
        usedDataDrivenProperties.put(PROPERTY_IS_DRAGGABLE, false);
    }
    

    @Override
    public void onDestroy() {
        // Only the id bookkeeping is cleared; this method does not remove pattern images from the
        // style.
        if ((this.patternIdsByFeature != null) && (!this.patternIdsByFeature.isEmpty())) {
            this.patternIdsByFeature.clear();
        }
    }
    
    public void setFillAntialias(Boolean paramBoolean) {
        // Each constant layer property is recorded in constantProperties and applied to the layer
        // at once; the two setters below follow the same pattern.
        PropertyValue localPropertyValue = PropertyFactory.fillAntialias(paramBoolean);
        constantProperties.put("fill-antialias", localPropertyValue);
        layer.setProperties(new PropertyValue[] { localPropertyValue });
    }

    public void setFillTranslate(Float[] paramArrayOfFloat) {
        PropertyValue localPropertyValue = PropertyFactory.fillTranslate(paramArrayOfFloat);
        constantProperties.put("fill-translate", localPropertyValue);
        layer.setProperties(new PropertyValue[] { localPropertyValue });
    }

    public void setFillTranslateAnchor(String paramString) {
        PropertyValue localPropertyValue = PropertyFactory.fillTranslateAnchor(paramString);
        constantProperties.put("fill-translate-anchor", localPropertyValue);
        layer.setProperties(new PropertyValue[] { localPropertyValue });
    }

    @Override
    public void setFilter(Expression paramExpression) {
        // The filter is kept in layerFilter and also set on the layer.
        this.layerFilter = paramExpression;
        ((FillLayer)layer).setFilter(this.layerFilter);
    }
    
}
