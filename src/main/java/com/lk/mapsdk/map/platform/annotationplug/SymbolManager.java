/*
 * Manages map markers drawn through one shared symbol layer. Each Marker is a GeoJSON point
 * feature whose JSON properties carry its own icon and text styling, and applyJsonProperties binds
 * the layer's properties to those feature properties. A create call registers a bitmap with the
 * style under a generated image id and keeps that id in iconImageId so buildMarker can write it
 * into the feature. It then stores the marker in idOverlayMap and pushes everything to the source
 * through updateSource. featureImageIds links each feature id to its image id so update and delete
 * can swap or remove the bitmap, while the getters and setters act on the whole layer at once.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.text.TextUtils;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.style.layers.SymbolLayer;
import com.lk.mapsdk.map.platform.utils.ColorUtils;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Also serves as the listener passed to each MarkerAnimatorManeger it creates, so every animation
 * step comes back through updateMarker and a full source refresh.
 */
public class SymbolManager extends AnnotationManager implements MarkerAnimatorManeger.OnUpdateMarkerListener {
    
    /**
     * Image id of the icon most recently registered by a create call. buildMarker copies it into
     * the icon-image property, so it must be set before buildMarker runs. The batch create sets it
     * to null for options without an icon, which gives that feature a null icon-image.
     */
    public String iconImageId;
    
    /**
     * Keys of the feature JSON properties. buildMarker writes them, create(FeatureCollection)
     * reads them back, and applyJsonProperties binds most of them to layer properties of the same
     * name through Expression.get, so each string must match in all three places.
     */
    public static final String PROPERTY_SYMBOL_SORT_KEY = "symbol-sort-key";
    public static final String PROPERTY_ICON_SIZE = "icon-size";
    public static final String PROPERTY_ICON_IMAGE = "icon-image";
    public static final String PROPERTY_TEXT_FIELD = "text-field";
    public static final String PROPERTY_TEXT_FONT = "text-font";
    public static final String PROPERTY_TEXT_SIZE = "text-size";
    public static final String PROPERTY_TEXT_LETTER_SPACING = "text-letter-spacing";
    public static final String PROPERTY_TEXT_RADIAL_OFFSET = "text-radial-offset";
    public static final String PROPERTY_ICON_ROTATE = "icon-rotate";
    public static final String PROPERTY_ICON_OFFSET = "icon-offset";
    public static final String PROPERTY_ICON_ALLOW_OVERLAP = "icon-allow-overlap";
    public static final String PROPERTY_TEXT_ALLOW_OVERLAP = "text-allow-overlap";
    public static final String PROPERTY_ICON_IGNORE_PLACEMENT = "icon-ignore-placement";
    public static final String PROPERTY_TEXT_IGNORE_PLACEMENT = "text-ignore-placement";
    public static final String PROPERTY_ICON_ANCHOR = "icon-anchor";
    public static final String PROPERTY_TEXT_ANCHOR = "text-anchor";
    public static final String PROPERTY_TEXT_ROTATION_ALIGNMENT = "text-rotation-alignment";
    public static final String PROPERTY_ICON_ROTATION_ALIGNMENT = "icon-rotation-alignment";

    public static final String PROPERTY_TEXT_TRANSFORM = "text-transform";
    public static final String PROPERTY_TEXT_MAX_WIDTH = "text-max-width";
    public static final String PROPERTY_TEXT_JUSTIFY = "text-justify";
    public static final String PROPERTY_TEXT_OFFSET = "text-offset";
    public static final String PROPERTY_TEXT_ROTATE = "text-rotate";
    public static final String PROPERTY_ICON_OPACITY = "icon-opacity";
    public static final String PROPERTY_ICON_COLOR = "icon-color";
    public static final String PROPERTY_ICON_HALO_COLOR = "icon-halo-color";
    public static final String PROPERTY_ICON_HALO_WIDTH = "icon-halo-width";
    public static final String PROPERTY_ICON_HALO_BLUR = "icon-halo-blur";
    public static final String PROPERTY_TEXT_OPACITY = "text-opacity";
    public static final String PROPERTY_TEXT_COLOR = "text-color";
    public static final String PROPERTY_TEXT_HALO_COLOR = "text-halo-color";
    public static final String PROPERTY_TEXT_HALO_WIDTH = "text-halo-width";
    public static final String PROPERTY_TEXT_HALO_BLUR = "text-halo-blur";
    /**
     * Written into every feature, but it has no propertyMarks entry and no binding in
     * applyJsonProperties, so it only travels with the feature data.
     */
    public static final String PROPERTY_IS_DRAGGABLE = "is-draggable";
    /**
     * Read by create(FeatureCollection) into the options; buildMarker does not write this key into
     * new features.
     */
    public static final String PROPERTY_IS_SHOW_INFO_WINDOW = "is-show-info-window";
    public static final String PROPERTY_INFO_WINDOW_TEXT_TITLE = "info-window-text-title";
    public static final String PROPERTY_INFO_WINDOW_TEXT_DESCRIBE = "info-window-text-describe";
    public static final String PROPERTY_INFO_WINDOW_X_OFFERSET = "info-window-x-fffset-pixels";
    public static final String PROPERTY_INFO_WINDOW_Y_OFFERSET = "info-window-y-fffset-pixels";
    
    /**
     * One manager per marker created with a non-empty animation type. Entries are only ever added
     * here, and onDestroy destroys each one.
     */
    public List<MarkerAnimatorManeger> animators = new ArrayList<>();
    /**
     * Maps a marker's feature id to the style image id that holds its bitmap. Being a
     * ConcurrentHashMap, it accepts no null keys or values, so the batch create adds an entry only
     * when an image id exists.
     */
    public Map<Long, String> featureImageIds = new ConcurrentHashMap<>();
    
    /**
     * Passes the base class a new SymbolElementProvider; the two remaining arguments are given as
     * null.
     */
    public SymbolManager(NativeMap map, Style style) {
        super(map, style, new SymbolElementProvider(), null, null);
    }
    
    @Override
    public String getFeatureIdKey() {
        return "id";
    }
    
    /**
     * Clears the one-shot binding flag for each of the 27 data-driven keys that
     * applyJsonProperties handles, so its next call binds those layer properties again.
     * applyJsonProperties reads these entries with get(...).equals(false), so a key missing here
     * would fail there with a NullPointerException.
     */
    @Override
    public void resetPropertyFlags() {
        propertyMarks.put(PROPERTY_SYMBOL_SORT_KEY, false);
        propertyMarks.put(PROPERTY_ICON_SIZE, false);
        propertyMarks.put(PROPERTY_ICON_IMAGE, false);
        propertyMarks.put(PROPERTY_ICON_ROTATE, false);
        propertyMarks.put(PROPERTY_ICON_OFFSET, false);
        propertyMarks.put(PROPERTY_ICON_ANCHOR, false);
        propertyMarks.put(PROPERTY_TEXT_FIELD, false);
        propertyMarks.put(PROPERTY_TEXT_FONT, false);
        propertyMarks.put(PROPERTY_TEXT_SIZE, false);
        propertyMarks.put(PROPERTY_TEXT_MAX_WIDTH, false);
        propertyMarks.put(PROPERTY_TEXT_LETTER_SPACING, false);
        propertyMarks.put(PROPERTY_TEXT_JUSTIFY, false);
        propertyMarks.put(PROPERTY_TEXT_RADIAL_OFFSET, false);
        propertyMarks.put(PROPERTY_TEXT_ANCHOR, false);
        propertyMarks.put(PROPERTY_TEXT_ROTATE, false);
        propertyMarks.put(PROPERTY_TEXT_TRANSFORM, false);
        propertyMarks.put(PROPERTY_TEXT_OFFSET, false);
        propertyMarks.put(PROPERTY_ICON_OPACITY, false);
        propertyMarks.put(PROPERTY_ICON_COLOR, false);
        propertyMarks.put(PROPERTY_ICON_HALO_COLOR, false);
        propertyMarks.put(PROPERTY_ICON_HALO_WIDTH, false);
        propertyMarks.put(PROPERTY_ICON_HALO_BLUR, false);
        propertyMarks.put(PROPERTY_TEXT_OPACITY, false);
        propertyMarks.put(PROPERTY_TEXT_COLOR, false);
        propertyMarks.put(PROPERTY_TEXT_HALO_COLOR, false);
        propertyMarks.put(PROPERTY_TEXT_HALO_WIDTH, false);
        propertyMarks.put(PROPERTY_TEXT_HALO_BLUR, false);
    }
    
    /**
     * Reads the filter back from the layer rather than from featureFilter, so it returns whatever
     * the layer currently holds.
     */
    public Expression getFilter() {
        return ((SymbolLayer) layer).getFilter();
    }
    
    /**
     * Keeps the expression in the inherited featureFilter field as well as on the layer; getFilter
     * reads only the layer's copy.
     */
    @Override
    public void setFilter(Expression expression) {
        this.featureFilter = expression;
        ((SymbolLayer) this.layer).setFilter(featureFilter);
    }
    
    /**
     * Each getter casts the raw value of the layer's property, so it reports the setting shared by
     * all markers, not any one marker's. The cast needs the stored value to be of that type.
     */
    public Boolean getIconAllowOverlap() {
        return (Boolean) ((SymbolLayer) layer).getIconAllowOverlap().value;
    }
    
    /**
     * Each setter builds the PropertyValue once, records it in propertyUseMarks under its key and
     * applies it to the shared layer at once, changing every marker together.
     * applyMarkerDisplayOptions calls this setter and five others on every create, which
     * overwrites values set here earlier.
     */
    public void setIconAllowOverlap(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.iconAllowOverlap(value);
        propertyUseMarks.put(PROPERTY_ICON_ALLOW_OVERLAP, propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getIconIgnorePlacement() {
        return (Boolean) ((SymbolLayer) layer).getIconIgnorePlacement().value;
    }
    
    /**
     * Also driven by applyMarkerDisplayOptions, which always gives it the same value as
     * icon-allow-overlap.
     */
    public void setIconIgnorePlacement(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.iconIgnorePlacement(value);
        propertyUseMarks.put(PROPERTY_ICON_IGNORE_PLACEMENT, propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getIconKeepUpright() {
        return (Boolean) ((SymbolLayer) layer).getIconKeepUpright().value;
    }
    
    public void setIconKeepUpright(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.iconKeepUpright(value);
        propertyUseMarks.put("icon-keep-upright", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getIconOptional() {
        return (Boolean) ((SymbolLayer) layer).getIconOptional().value;
    }
    
    public void setIconOptional(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.iconOptional(value);
        propertyUseMarks.put("icon-optional", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float getIconPadding() {
        return (Float) ((SymbolLayer) layer).getIconPadding().value;
    }
    
    public void setIconPadding(Float value) {
        PropertyValue<Float> propertyValue = PropertyFactory.iconPadding(value);
        propertyUseMarks.put("icon-padding", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getIconPitchAlignment() {
        return (String) ((SymbolLayer) layer).getIconPitchAlignment().value;
    }
    
    public void setIconPitchAlignment(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.iconPitchAlignment(value);
        propertyUseMarks.put("icon-pitch-alignment", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getIconRotationAlignment() {
        return (String) ((SymbolLayer) layer).getIconRotationAlignment().value;
    }
    
    /**
     * applyMarkerDisplayOptions sets this to "auto" or "map" on every create, so a value set here
     * lasts only until the next marker is created.
     */
    public void setIconRotationAlignment(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.iconRotationAlignment(value);
        propertyUseMarks.put(PROPERTY_ICON_ROTATION_ALIGNMENT, propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getIconTextFit() {
        return (String) ((SymbolLayer) layer).getIconTextFit().value;
    }
    
    public void setIconTextFit(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.iconTextFit(value);
        propertyUseMarks.put("icon-text-fit", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    /**
     * Returns the layer's padding array itself as stored in the property value, not a per-marker
     * value.
     */
    public Float[] getIconTextFitPadding() {
        return (Float[]) ((SymbolLayer) layer).getIconTextFitPadding().value;
    }
    
    public void setIconTextFitPadding(Float[] value) {
        PropertyValue<Float[]> propertyValue = PropertyFactory.iconTextFitPadding(value);
        propertyUseMarks.put("icon-text-fit-padding", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float[] getIconTranslate() {
        return (Float[]) ((SymbolLayer) layer).getIconTranslate().value;
    }
    
    public void setIconTranslate(Float[] value) {
        PropertyValue<Float[]> propertyValue = PropertyFactory.iconTranslate(value);
        propertyUseMarks.put("icon-translate", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getIconTranslateAnchor() {
        return (String) ((SymbolLayer) layer).getIconTranslateAnchor().value;
    }
    
    public void setIconTranslateAnchor(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.iconTranslateAnchor(value);
        propertyUseMarks.put("icon-translate-anchor", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getSymbolAvoidEdges() {
        return (Boolean) ((SymbolLayer) layer).getSymbolAvoidEdges().value;
    }
    
    public void setSymbolAvoidEdges(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.symbolAvoidEdges(value);
        propertyUseMarks.put("symbol-avoid-edges", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getSymbolPlacement() {
        return (String) ((SymbolLayer) layer).getSymbolPlacement().value;
    }
    
    /**
     * Placement is set only for the layer as a whole; applyJsonProperties binds no placement key,
     * so feature data cannot change it per marker.
     */
    public void setSymbolPlacement(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.symbolPlacement(value);
        propertyUseMarks.put("symbol-placement", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float getSymbolSpacing() {
        return (Float) ((SymbolLayer) layer).getSymbolSpacing().value;
    }
    
    public void setSymbolSpacing(Float value) {
        PropertyValue<Float> propertyValue = PropertyFactory.symbolSpacing(value);
        propertyUseMarks.put("symbol-spacing", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getTextAllowOverlap() {
        return (Boolean) ((SymbolLayer) layer).getTextAllowOverlap().value;
    }
    
    /**
     * Kept equal to icon-allow-overlap by applyMarkerDisplayOptions, so icon and text overlap
     * together on each create.
     */
    public void setTextAllowOverlap(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.textAllowOverlap(value);
        propertyUseMarks.put(PROPERTY_TEXT_ALLOW_OVERLAP, propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getTextIgnorePlacement() {
        return (Boolean) ((SymbolLayer) layer).getTextIgnorePlacement().value;
    }
    
    public void setTextIgnorePlacement(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.textIgnorePlacement(value);
        propertyUseMarks.put(PROPERTY_TEXT_IGNORE_PLACEMENT, propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getTextKeepUpright() {
        return (Boolean) ((SymbolLayer) layer).getTextKeepUpright().value;
    }
    
    public void setTextKeepUpright(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.textKeepUpright(value);
        propertyUseMarks.put("text-keep-upright", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float getTextLineHeight() {
        return (Float) ((SymbolLayer) layer).getTextLineHeight().value;
    }
    
    public void setTextLineHeight(Float value) {
        PropertyValue<Float> propertyValue = PropertyFactory.textLineHeight(value);
        propertyUseMarks.put("text-line-height", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float getTextMaxAngle() {
        return (Float) ((SymbolLayer) layer).getTextMaxAngle().value;
    }
    
    public void setTextMaxAngle(Float value) {
        PropertyValue<Float> propertyValue = PropertyFactory.textMaxAngle(value);
        propertyUseMarks.put("text-max-angle", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Boolean getTextOptional() {
        return (Boolean) ((SymbolLayer) layer).getTextOptional().value;
    }
    
    public void setTextOptional(Boolean value) {
        PropertyValue<Boolean> propertyValue = PropertyFactory.textOptional(value);
        propertyUseMarks.put("text-optional", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float getTextPadding() {
        return (Float) ((SymbolLayer) layer).getTextPadding().value;
    }
    
    public void setTextPadding(Float value) {
        PropertyValue<Float> propertyValue = PropertyFactory.textPadding(value);
        propertyUseMarks.put("text-padding", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getTextPitchAlignment() {
        return (String) ((SymbolLayer) layer).getTextPitchAlignment().value;
    }
    
    public void setTextPitchAlignment(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.textPitchAlignment(value);
        propertyUseMarks.put("text-pitch-alignment", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getTextRotationAlignment() {
        return (String) ((SymbolLayer) layer).getTextRotationAlignment().value;
    }
    
    /**
     * applyMarkerDisplayOptions keeps this in step with icon rotation alignment, using the same
     * "auto" or "map" value.
     */
    public void setTextRotationAlignment(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.textRotationAlignment(value);
        propertyUseMarks.put(PROPERTY_TEXT_ROTATION_ALIGNMENT, propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public Float[] getTextTranslate() {
        return (Float[]) ((SymbolLayer) layer).getTextTranslate().value;
    }
    
    public void setTextTranslate(Float[] value) {
        PropertyValue<Float[]> propertyValue = PropertyFactory.textTranslate(value);
        propertyUseMarks.put("text-translate", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String getTextTranslateAnchor() {
        return (String) ((SymbolLayer) layer).getTextTranslateAnchor().value;
    }
    
    public void setTextTranslateAnchor(String value) {
        PropertyValue<String> propertyValue = PropertyFactory.textTranslateAnchor(value);
        propertyUseMarks.put("text-translate-anchor", propertyValue);
        this.layer.setProperties(propertyValue);
    }
    
    public String[] getTextVariableAnchor() {
        return (String[]) ((SymbolLayer) layer).getTextVariableAnchor().value;
    }
    
    /**
     * Like the other setters here, this value is not part of the feature properties, so it applies
     * the same way to every marker in the layer.
     */
    public void setTextVariableAnchor(String[] value) {
        PropertyValue<String[]> propertyValue = PropertyFactory.textVariableAnchor(value);
        propertyUseMarks.put("text-variable-anchor", propertyValue);
        this.layer.setProperties(propertyValue);
    }

    /**
     * Replaces the stored marker and, when it carries an icon, registers the bitmap again under
     * the image id already recorded for it. The feature's icon-image value therefore stays valid
     * without rebuilding the feature. Null, non-Marker or never-created items are logged and
     * ignored.
     */
    @Override
    public void update(final Overlay item) {
        if (item == null || !(item instanceof Marker)) {
            LKMapSDKLog.e("SymbolManager", "Overlay is null or type not Marker, please check");
            return;
        }
        if (!idOverlayMap.containsKey(item.getId())) {
            LKMapSDKLog.e("SymbolManager", "The Marker not create cannot update, please create first");
            return;
        }

        // 更新数据
        idOverlayMap.put(item.getId(), item);

        Marker tempMaker = (Marker) item;
        BitmapDescriptor icon = tempMaker.getIcon();
        if (icon != null) {
            // Reusing the recorded image id instead of generating a new one keeps the icon-image
            // property already stored in the feature pointing at the new bitmap; the old image is
            // removed first so the id can be added again.
            String imageId = featureImageIds.get(tempMaker.getId());
            style.removeImage(imageId);
            style.addImage(imageId, icon.getBitmap());
        }
        
        // Refreshes the source so the replaced marker data reaches the layer.
        super.updateSource();
    }
    
    /**
     * Callback from MarkerAnimatorManeger: each animation step is applied as an ordinary single
     * update, including its source refresh.
     */
    @Override
    public void updateMarker(Marker marker) {
        update(marker);
    }
    
    /**
     * Single-marker create, where the icon is required, unlike in the batch form. The order
     * matters: the image must be registered and iconImageId set before buildMarker writes that id
     * into the feature, and the feature id exists only once the marker is built. Returns null
     * after logging for null or non-MarkerOptions input or a missing icon; a missing position
     * makes buildMarker throw.
     */
    @Override
    public <T extends Overlay> T create(final Options item) {
        // Runs first, even for input that is then rejected.
        super.ensureInitialized();
        if (item == null || !(item instanceof MarkerOptions)) {
            LKMapSDKLog.e("SymbolManager", "Marker options is null or invalid type, must be applied");
            return null;
        }
        MarkerOptions markerOptions = (MarkerOptions) item;
        if (markerOptions.getIcon() == null) {
            LKMapSDKLog.e("SymbolManager", "Marker icon is null, must br applied");
            return null;
        }
        boolean isRotationWithMap = markerOptions.isRotationWithMap();
        boolean isAllowOverlap = markerOptions.isAllowOverlap();
        String animType = markerOptions.getAnimType();
        
        // 生成图标
        // add icon
        String imageId = MapIdCreator.createId("lk_marker_image_id_");
        // The generated id goes into iconImageId for buildMarker and, once the feature id exists,
        // into featureImageIds for later update and delete.
        this.iconImageId = imageId;
        style.addImage(imageId, markerOptions.getIcon().getBitmap());
        
        // These choices are applied to the whole layer, so the most recently created marker
        // decides rotation and overlap for every marker.
        applyMarkerDisplayOptions(isRotationWithMap, isAllowOverlap);
        
        // 生成数据
        // build Marker
        Marker marker = buildMarker(markerOptions);
        
        // The feature id assigned during building is the key for both featureImageIds and
        // idOverlayMap.
        Long id = marker.getFeatureId();
        featureImageIds.put(id, imageId);
        
        // add Data
        idOverlayMap.put(id, marker);
        
        // update DataSource
        super.updateSource();
        
        // Started after the source refresh, with this instance as its listener, so its steps come
        // back through updateMarker for a marker already in the source.
        if (!TextUtils.isEmpty(animType)) {
            MarkerAnimatorManeger maneger = new MarkerAnimatorManeger(this);
            maneger.start(animType, marker);
            animators.add(maneger);
        }
        // The icon is attached to the returned marker last, so a later update with this marker
        // registers the same bitmap again under its image id.
        marker.setIcon(markerOptions.getIcon());
        return (T) marker;
    }
    
    /**
     * Works on the whole layer. Rotating with the map maps to "auto" and not rotating maps to
     * "map", for both text and icon. The overlap flag sets both allow-overlap and both
     * ignore-placement properties; for example (true, false) gives "auto" alignment and turns
     * overlap and ignore-placement off for icon and text.
     */
    public final void applyMarkerDisplayOptions(boolean isRotationWithMap, boolean isAllowOverlap) {
        this.setTextRotationAlignment(isRotationWithMap ? "auto" : "map");
        this.setIconRotationAlignment(isRotationWithMap ? "auto" : "map");
        this.setIconAllowOverlap(isAllowOverlap);
        this.setTextAllowOverlap(isAllowOverlap);
        this.setIconIgnorePlacement(isAllowOverlap);
        this.setTextIgnorePlacement(isAllowOverlap);
    }
    
    /**
     * Removes the marker's image from the style and its entries from both maps before refreshing
     * the source. Null, non-Marker or unknown items return silently, whereas update logs them.
     */
    @Override
    public void delete(Overlay item) {
        if (item == null || !(item instanceof Marker)) {
            return;
        }
        Long id = ((Marker) item).getId();
        if (!idOverlayMap.containsKey(id)) {
            return;
        }
        String imageId = featureImageIds.get(id);
        // The image is removed first, while its id can still be looked up in featureImageIds.
        style.removeImage(imageId);
        featureImageIds.remove(id);
        
        idOverlayMap.remove(id);
        super.updateSource();
    }
    
    /**
     * Batch form of update: it applies the same per-item checks and image swap but calls
     * updateSource once after the loop instead of once per marker. A marker without an icon still
     * has its data replaced; only the image swap is skipped.
     */
    @Override
    public void update(List<? extends Overlay> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (Overlay item : itemList) {
            if (item == null || !(item instanceof Marker)) {
                LKMapSDKLog.e("SymbolManager", "Overlay is null or type not Marker, please check");
                continue;
            }
            if (!idOverlayMap.containsKey(item.getId())) {
                LKMapSDKLog.e("SymbolManager", "The Marker not create cannot update, please create first");
                continue;
            }
            
            // 更新数据
            // update data
            idOverlayMap.put(item.getId(), item);
            
            Marker tempMarker = (Marker) item;
            BitmapDescriptor icon = tempMarker.getIcon();
            if (icon == null) {
                continue;
            }
            String imageId = featureImageIds.get(tempMarker.getId());
            style.removeImage(imageId);
            style.addImage(imageId, icon.getBitmap());
        }
        
        super.updateSource();
    }
    
    /**
     * Batch form of delete: skipped items do not stop the loop, and the source is refreshed once
     * at the end.
     */
    @Override
    public void delete(List<? extends Overlay> itemList) {
        if (itemList == null || itemList.isEmpty()) {
            return;
        }
        for (Overlay item : itemList) {
            if (item == null || !(item instanceof Marker)) {
                continue;
            }
            Long id = ((Marker) item).getId();
            if (!idOverlayMap.containsKey(id)) {
                continue;
            }
            String imageId = featureImageIds.get(id);
            style.removeImage(imageId);
            
            featureImageIds.remove(id);
            idOverlayMap.remove(id);
        }
        super.updateSource();
    }
    
    /**
     * Turns options into a Marker whose JSON properties hold every per-feature style value, keyed
     * by the constants that applyJsonProperties binds to the layer. The icon-image value comes
     * from iconImageId, not from the options, so the caller must set that field first. Throws when
     * no position is set.
     */
    public Marker buildMarker(MarkerOptions markerOptions) {
        LatLng position = markerOptions.getPosition();
        if (position == null) {
            // Cannot create a symbol without a geometry
            throw new RuntimeException("Point field is required");
        }
        // GeoJSON puts longitude first, so a position at latitude 39.9 and longitude 116.4 becomes
        // Point.fromLngLat(116.4, 39.9).
        Point point = Point.fromLngLat(position.getLongitude(), position.getLatitude());
        JsonObject properties = new JsonObject();
        
        // 图标
        properties.addProperty(PROPERTY_SYMBOL_SORT_KEY, markerOptions.getZOrder());
        properties.addProperty(PROPERTY_ICON_SIZE, markerOptions.getIconScale());
        // Uses the shared field, which holds the image id the caller registered just before this
        // call.
        properties.addProperty(PROPERTY_ICON_IMAGE, iconImageId);
        properties.addProperty(PROPERTY_ICON_ROTATE, markerOptions.getRotate());
        // The two offset parts are boxed into a Float pair and turned into a JSON array, so an
        // icon offset of {4, -2} is stored as a two-element array holding 4 and -2.
        properties.add(PROPERTY_ICON_OFFSET, ConvertUtils.convertArray(
                new Float[]{Float.valueOf(markerOptions.getIconOffset()[0]),
                        Float.valueOf(markerOptions.getIconOffset()[1])}));
        properties.addProperty(PROPERTY_ICON_ANCHOR, markerOptions.getIconGravity());
        
        // 文本
        // 为了统一写入属性，即便没有文本的情况也添加
        properties.addProperty(PROPERTY_TEXT_FIELD, markerOptions.getText());
        // Fonts are also stored as a JSON array, matching the array that create(FeatureCollection)
        // reads back with toStringArray.
        properties.add(PROPERTY_TEXT_FONT, ConvertUtils.convertArray(markerOptions.getTextFont()));
        properties.addProperty(PROPERTY_TEXT_SIZE, markerOptions.getTextSize());
        properties.addProperty(PROPERTY_TEXT_MAX_WIDTH, markerOptions.getTextMaxWidth());
        properties.addProperty(PROPERTY_TEXT_LETTER_SPACING, markerOptions.getTextLetterSpacing());
        properties.addProperty(PROPERTY_TEXT_JUSTIFY, markerOptions.getTextAlignment());
        // The text top padding is stored under the radial-offset key, and
        // create(FeatureCollection) maps it back the same way.
        properties.addProperty(PROPERTY_TEXT_RADIAL_OFFSET, markerOptions.getTextPaddingTop());
        properties.addProperty(PROPERTY_TEXT_ANCHOR, markerOptions.getTextGravity());
        properties.addProperty(PROPERTY_TEXT_ROTATE, markerOptions.getTextRotate());
        properties.addProperty(PROPERTY_TEXT_TRANSFORM, markerOptions.getTextTransform());
        properties.add(PROPERTY_TEXT_OFFSET, ConvertUtils.convertArray(
                new Float[]{Float.valueOf(markerOptions.getTextOffset()[0]),
                        Float.valueOf(markerOptions.getTextOffset()[1])}));

        // 样式
        properties.addProperty(PROPERTY_ICON_OPACITY, markerOptions.getIconOpacity());
        // Colors are stored as RGBA strings that the bound expressions read per feature;
        // create(FeatureCollection) turns them back into colors with rgbaToColor.
        properties.addProperty(
                PROPERTY_ICON_COLOR, ColorUtils.colorToRgbaString(markerOptions.getIconColor()));
        properties.addProperty(
                PROPERTY_ICON_HALO_COLOR, ColorUtils.colorToRgbaString(markerOptions.getIconHaloColor()));
        properties.addProperty(PROPERTY_ICON_HALO_WIDTH, markerOptions.getIconHaloWidth());
        properties.addProperty(PROPERTY_ICON_HALO_BLUR, markerOptions.getIconHaloBlur());
        properties.addProperty(PROPERTY_TEXT_OPACITY, markerOptions.getTextOpacity());
        properties.addProperty(
                PROPERTY_TEXT_COLOR, ColorUtils.colorToRgbaString(markerOptions.getTextColor()));
        properties.addProperty(
                PROPERTY_TEXT_HALO_COLOR, ColorUtils.colorToRgbaString(markerOptions.getTextHaloColor()));
        properties.addProperty(PROPERTY_TEXT_HALO_WIDTH, markerOptions.getTextHaloWidth());
        properties.addProperty(PROPERTY_TEXT_HALO_BLUR, markerOptions.getTextHaloBlur());

        // 交互
        properties.addProperty(PROPERTY_IS_DRAGGABLE, markerOptions.isDraggable());
        // The draggable flag goes both into the feature properties and onto the marker object.
        Marker marker = new Marker(properties, point);
        marker.setDraggable(markerOptions.isDraggable());
        
        marker.setExtendData(markerOptions.getExtendData());
        
        return marker;
    }
    
    /**
     * Runs the base cleanup first, then destroys each non-null animator in the list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animators == null || animators.isEmpty()) {
            return;
        }
        for (MarkerAnimatorManeger maneger : animators) {
            if (maneger == null) {
                continue;
            }
            maneger.onDestroy();
        }
        if (featureImageIds != null && !featureImageIds.isEmpty()) {
            featureImageIds.clear();
        }
    }

    /**
     * Binds each listed layer property to the feature property of the same key through
     * Expression.get, so the values in each feature's data drive its rendering. Each binding
     * happens once: its propertyMarks flag turns true and later calls skip it until
     * resetPropertyFlags clears the flags. Null or empty input binds nothing.
     */
    @Override
    public void applyJsonProperties(JsonObject properties) {
        if (properties == null || properties.size() == 0) {
            return;
        }
        // 拿到的JsonObject 有可能有值，有可能为空
        if (!(properties.get(PROPERTY_SYMBOL_SORT_KEY) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_SYMBOL_SORT_KEY).equals(false)) {
            propertyMarks.put(PROPERTY_SYMBOL_SORT_KEY, true);
            // Binding once is enough, because the expression reads each feature's own value at
            // render time; the flag stops the same property from being applied again on every
            // later call.
            layer.setProperties(PropertyFactory.symbolSortKey(Expression.get(PROPERTY_SYMBOL_SORT_KEY)));
        }
        if (!(properties.get(PROPERTY_ICON_SIZE) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_SIZE).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_SIZE, true);
            layer.setProperties(PropertyFactory.iconSize(Expression.get(PROPERTY_ICON_SIZE)));
        }
        if (!(properties.get(PROPERTY_ICON_IMAGE) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_IMAGE).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_IMAGE, true);
            // Each feature then shows the style image whose id buildMarker stored in its
            // icon-image property.
            layer.setProperties(PropertyFactory.iconImage(Expression.get(PROPERTY_ICON_IMAGE)));
        }
        if (!(properties.get(PROPERTY_ICON_ROTATE) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_ROTATE).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_ROTATE, true);
            layer.setProperties(PropertyFactory.iconRotate(Expression.get(PROPERTY_ICON_ROTATE)));
        }
        if (!(properties.get(PROPERTY_ICON_OFFSET) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_OFFSET).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_OFFSET, true);
            layer.setProperties(PropertyFactory.iconOffset(Expression.get(PROPERTY_ICON_OFFSET)));
        }
        if (!(properties.get(PROPERTY_ICON_ANCHOR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_ANCHOR).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_ANCHOR, true);
            layer.setProperties(PropertyFactory.iconAnchor(Expression.get(PROPERTY_ICON_ANCHOR)));
        }
        if (!(properties.get(PROPERTY_TEXT_FIELD) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_FIELD).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_FIELD, true);
            layer.setProperties(PropertyFactory.textField(Expression.get(PROPERTY_TEXT_FIELD)));
        }
        if (!(properties.get(PROPERTY_TEXT_FONT) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_FONT).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_FONT, true);
            layer.setProperties(PropertyFactory.textFont(Expression.get(PROPERTY_TEXT_FONT)));
        }
        if (!(properties.get(PROPERTY_TEXT_SIZE) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_SIZE).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_SIZE, true);
            layer.setProperties(PropertyFactory.textSize(Expression.get(PROPERTY_TEXT_SIZE)));
        }
        if (!(properties.get(PROPERTY_TEXT_MAX_WIDTH) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_MAX_WIDTH).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_MAX_WIDTH, true);
            layer.setProperties(PropertyFactory.textMaxWidth(Expression.get(PROPERTY_TEXT_MAX_WIDTH)));
        }
        if (!(properties.get(PROPERTY_TEXT_LETTER_SPACING) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_LETTER_SPACING).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_LETTER_SPACING, true);
            layer.setProperties(PropertyFactory.textLetterSpacing(Expression.get(PROPERTY_TEXT_LETTER_SPACING)));
        }
        if (!(properties.get(PROPERTY_TEXT_JUSTIFY) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_JUSTIFY).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_JUSTIFY, true);
            layer.setProperties(PropertyFactory.textJustify(Expression.get(PROPERTY_TEXT_JUSTIFY)));
        }
        if (!(properties.get(PROPERTY_TEXT_RADIAL_OFFSET) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_RADIAL_OFFSET).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_RADIAL_OFFSET, true);
            layer.setProperties(PropertyFactory.textRadialOffset(Expression.get(PROPERTY_TEXT_RADIAL_OFFSET)));
        }
        if (!(properties.get(PROPERTY_TEXT_ANCHOR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_ANCHOR).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_ANCHOR, true);
            layer.setProperties(PropertyFactory.textAnchor(Expression.get(PROPERTY_TEXT_ANCHOR)));
        }
        if (!(properties.get(PROPERTY_TEXT_ROTATE) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_ROTATE).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_ROTATE, true);
            layer.setProperties(PropertyFactory.textRotate(Expression.get(PROPERTY_TEXT_ROTATE)));
        }
        if (!(properties.get(PROPERTY_TEXT_TRANSFORM) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_TRANSFORM).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_TRANSFORM, true);
            layer.setProperties(PropertyFactory.textTransform(Expression.get(PROPERTY_TEXT_TRANSFORM)));
        }
        if (!(properties.get(PROPERTY_TEXT_OFFSET) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_OFFSET).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_OFFSET, true);
            layer.setProperties(PropertyFactory.textOffset(Expression.get(PROPERTY_TEXT_OFFSET)));
        }
        if (!(properties.get(PROPERTY_ICON_OPACITY) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_OPACITY).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_OPACITY, true);
            layer.setProperties(PropertyFactory.iconOpacity(Expression.get(PROPERTY_ICON_OPACITY)));
        }
        if (!(properties.get(PROPERTY_ICON_COLOR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_COLOR).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_COLOR, true);
            layer.setProperties(PropertyFactory.iconColor(Expression.get(PROPERTY_ICON_COLOR)));
        }
        if (!(properties.get(PROPERTY_ICON_HALO_COLOR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_HALO_COLOR).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_HALO_COLOR, true);
            layer.setProperties(PropertyFactory.iconHaloColor(Expression.get(PROPERTY_ICON_HALO_COLOR)));
        }
        if (!(properties.get(PROPERTY_ICON_HALO_WIDTH) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_HALO_WIDTH).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_HALO_WIDTH, true);
            layer.setProperties(PropertyFactory.iconHaloWidth(Expression.get(PROPERTY_ICON_HALO_WIDTH)));
        }
        if (!(properties.get(PROPERTY_ICON_HALO_BLUR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_ICON_HALO_BLUR).equals(false)) {
            propertyMarks.put(PROPERTY_ICON_HALO_BLUR, true);
            layer.setProperties(PropertyFactory.iconHaloBlur(Expression.get(PROPERTY_ICON_HALO_BLUR)));
        }
        if (!(properties.get(PROPERTY_TEXT_OPACITY) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_OPACITY).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_OPACITY, true);
            layer.setProperties(PropertyFactory.textOpacity(Expression.get(PROPERTY_TEXT_OPACITY)));
        }
        if (!(properties.get(PROPERTY_TEXT_COLOR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_COLOR).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_COLOR, true);
            layer.setProperties(PropertyFactory.textColor(Expression.get(PROPERTY_TEXT_COLOR)));
        }
        if (!(properties.get(PROPERTY_TEXT_HALO_COLOR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_HALO_COLOR).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_HALO_COLOR, true);
            layer.setProperties(PropertyFactory.textHaloColor(Expression.get(PROPERTY_TEXT_HALO_COLOR)));
        }
        if (!(properties.get(PROPERTY_TEXT_HALO_WIDTH) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_HALO_WIDTH).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_HALO_WIDTH, true);
            layer.setProperties(PropertyFactory.textHaloWidth(Expression.get(PROPERTY_TEXT_HALO_WIDTH)));
        }
        if (!(properties.get(PROPERTY_TEXT_HALO_BLUR) instanceof JsonNull) && 
                propertyMarks.get(PROPERTY_TEXT_HALO_BLUR).equals(false)) {
            propertyMarks.put(PROPERTY_TEXT_HALO_BLUR, true);
            layer.setProperties(PropertyFactory.textHaloBlur(Expression.get(PROPERTY_TEXT_HALO_BLUR)));
        }
    }
    
    /*******************************  批量操作  ***************************************************************************/
    
    @Override
    public <T extends Overlay> List<T> create(final List<? extends Options> options) {
        // Batch create: the icon is optional here, invalid entries are skipped instead of ending
        // the call, and the source is refreshed once after the whole list. A null list makes the
        // for-each throw a NullPointerException.
        super.ensureInitialized();
        List<T> result = new ArrayList<>();
        for (Options option : options) {
            if (option == null || !(option instanceof MarkerOptions)) {
                continue;
            }
            
            MarkerOptions markerOptions = (MarkerOptions) option;
            BitmapDescriptor icon = markerOptions.getIcon();
            // iconImageId is reset to null when there is no icon, so buildMarker does not copy the
            // previous option's image id into this feature.
            if (icon != null) {
                // 生成图标
                // add icon
                String imageId = MapIdCreator.createId("lk_marker_image_id_");
                this.iconImageId = imageId;
                style.addImage(imageId, icon.getBitmap());
            } else {
                this.iconImageId = null;
            }

            boolean isRotationWithMap = markerOptions.isRotationWithMap();
            boolean isAllowOverlap = markerOptions.isAllowOverlap();
            // Runs for every option, so after the loop the layer carries the rotation and overlap
            // choice of the last valid option.
            applyMarkerDisplayOptions(isRotationWithMap, isAllowOverlap);
            
            // 生成数据
            // build Marker
            Marker marker = buildMarker(markerOptions);
            if (marker == null) {
                continue;
            }
            
            // add image id
            if (!TextUtils.isEmpty(iconImageId)) {
                // Only markers that got an image are recorded; the map rejects a null image id,
                // and update and delete find no entry for the others.
                Long id = marker.getFeatureId();
                featureImageIds.put(id, iconImageId);
            }

            // add Data
            idOverlayMap.put(marker.getFeatureId(), marker);

            // Each animated marker gets its own manager, with this instance as its listener, as in
            // the single create.
            String animType = markerOptions.getAnimType();
            if (!TextUtils.isEmpty(animType)) {
                MarkerAnimatorManeger maneger = new MarkerAnimatorManeger(this);
                maneger.start(animType, marker);
                animators.add(maneger);
            }

            // The icon, which may be null, is attached last; update later skips the image swap for
            // a marker whose icon is null.
            marker.setIcon(icon);
            result.add((T) marker);
        }

        // One refresh covers every marker added in the loop.
        super.updateSource();

        return result;
    }
    
    /**
     * Parses the GeoJSON text into a FeatureCollection and passes it to the collection form.
     */
    public List<Marker> create(String geoJson) {
        FeatureCollection collection = FeatureCollection.fromJson(geoJson);
        return create(collection);
    }
    
    /**
     * Converts each Point feature's properties back into MarkerOptions and then runs the batch
     * create, so the source refresh and layer options follow that path. No icon is set on these
     * options, so the markers get no image and no featureImageIds entry, and the input's
     * icon-image property is not read. Returns null, not an empty list, when the collection has no
     * features.
     */
    public List<Marker> create(FeatureCollection collection) {
        super.ensureInitialized();
        List<Feature> features = collection.features();
        List<MarkerOptions> options = new ArrayList<>();
        if (features == null || features.isEmpty()) {
            return null;
        }
        for (Feature feature : features) {
            if (feature == null) {
                continue;
            }
            // A null geometry aborts the whole call with an exception, while a null feature or a
            // non-Point geometry is only skipped.
            if (feature.geometry() == null) {
                // Cannot create a symbol without a geometry
                throw new RuntimeException("geometry field is required");
            }
            MarkerOptions option = null;
            // Only Point geometries produce options; for any other type option stays null and the
            // feature is dropped.
            if (feature.geometry() instanceof Point) {
                option = new MarkerOptions();
                
                option.geometry((Point) feature.geometry());
                
                // 图标
                if (feature.hasProperty(PROPERTY_SYMBOL_SORT_KEY)) {
                    // The sort key is read as a float and cast to int, which truncates toward
                    // zero: 2.7 gives z-order 2 and -0.5 gives 0.
                    option.zOrder((int) feature.getProperty(PROPERTY_SYMBOL_SORT_KEY).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_ICON_SIZE)) {
                    option.iconScale(feature.getProperty(PROPERTY_ICON_SIZE).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_ICON_ROTATE)) {
                    option.rotate(feature.getProperty(PROPERTY_ICON_ROTATE).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_ICON_OFFSET)) {
                    // The offset is read as a float array and each part is truncated toward zero,
                    // so [3.9, -1.5] gives an icon offset of (3, -1). The array needs at least two
                    // elements.
                    Float[] offset = ConvertUtils.toFloatArray(feature.getProperty(PROPERTY_ICON_OFFSET)
                            .getAsJsonArray());
                    option.iconOffset(offset[0].intValue(), offset[1].intValue());
                }
                if (feature.hasProperty(PROPERTY_ICON_ANCHOR)) {
                    option.iconGravity(feature.getProperty(PROPERTY_ICON_ANCHOR).getAsString());
                }

                // 文本
                if (feature.hasProperty(PROPERTY_TEXT_FIELD)) {
                    option.text(feature.getProperty(PROPERTY_TEXT_FIELD).getAsString());
                }

                // 提示框
                if (feature.hasProperty(PROPERTY_IS_SHOW_INFO_WINDOW)) {
                    // Read here only; buildMarker does not write this key.
                    option.showInfoWindow(feature.getProperty(PROPERTY_IS_SHOW_INFO_WINDOW).getAsBoolean());
                }

                if (feature.hasProperty(PROPERTY_TEXT_FONT)) {
                    option.textFont(ConvertUtils.toStringArray(feature.getProperty(PROPERTY_TEXT_FONT)
                            .getAsJsonArray()));
                }
                if (feature.hasProperty(PROPERTY_TEXT_SIZE)) {
                    option.textSize(feature.getProperty(PROPERTY_TEXT_SIZE).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_MAX_WIDTH)) {
                    option.textMaxWidth(feature.getProperty(PROPERTY_TEXT_MAX_WIDTH).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_LETTER_SPACING)) {
                    option.textLetterSpacing(feature.getProperty(PROPERTY_TEXT_LETTER_SPACING).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_JUSTIFY)) {
                    option.textAlignment(feature.getProperty(PROPERTY_TEXT_JUSTIFY).getAsString());
                }
                if (feature.hasProperty(PROPERTY_TEXT_RADIAL_OFFSET)) {
                    // Reverses the mapping in buildMarker: the radial offset fills the text top
                    // padding.
                    option.textPaddingTop(feature.getProperty(PROPERTY_TEXT_RADIAL_OFFSET).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_ANCHOR)) {
                    option.textGravity(feature.getProperty(PROPERTY_TEXT_ANCHOR).getAsString());
                }
                if (feature.hasProperty(PROPERTY_TEXT_ROTATE)) {
                    option.textRotate(feature.getProperty(PROPERTY_TEXT_ROTATE).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_TRANSFORM)) {
                    option.textTransform(feature.getProperty(PROPERTY_TEXT_TRANSFORM).getAsString());
                }
                if (feature.hasProperty(PROPERTY_TEXT_OFFSET)) {
                    Float[] offset = ConvertUtils.toFloatArray(feature.getProperty(PROPERTY_TEXT_OFFSET)
                            .getAsJsonArray());
                    option.textOffset(offset[0].intValue(), offset[1].intValue());
                }

                // 样式
                if (feature.hasProperty(PROPERTY_ICON_OPACITY)) {
                    option.iconOpacity(feature.getProperty(PROPERTY_ICON_OPACITY).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_ICON_COLOR)) {
                    // Colors arrive as the RGBA strings buildMarker writes and are parsed back
                    // into color values.
                    option.iconColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_ICON_COLOR)
                            .getAsString()));
                }
                if (feature.hasProperty(PROPERTY_ICON_HALO_COLOR)) {
                    option.iconHaloColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_ICON_HALO_COLOR)
                            .getAsString()));
                }
                if (feature.hasProperty(PROPERTY_ICON_HALO_WIDTH)) {
                    option.iconHaloWidth(feature.getProperty(PROPERTY_ICON_HALO_WIDTH).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_ICON_HALO_BLUR)) {
                    option.iconHaloBlur(feature.getProperty(PROPERTY_ICON_HALO_BLUR).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_OPACITY)) {
                    option.textOpacity(feature.getProperty(PROPERTY_TEXT_OPACITY).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_COLOR)) {
                    option.textColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_TEXT_COLOR)
                            .getAsString()));
                }
                if (feature.hasProperty(PROPERTY_TEXT_HALO_COLOR)) {
                    option.textHaloColor(ColorUtils.rgbaToColor(feature.getProperty(PROPERTY_TEXT_HALO_COLOR)
                            .getAsString()));
                }
                if (feature.hasProperty(PROPERTY_TEXT_HALO_WIDTH)) {
                    option.textHaloWidth(feature.getProperty(PROPERTY_TEXT_HALO_WIDTH).getAsFloat());
                }
                if (feature.hasProperty(PROPERTY_TEXT_HALO_BLUR)) {
                    option.textHaloBlur(feature.getProperty(PROPERTY_TEXT_HALO_BLUR).getAsFloat());
                }

                // 交互
                if (feature.hasProperty(PROPERTY_IS_DRAGGABLE)) {
                    // Draggability is read last; buildMarker writes it back both into the
                    // properties and onto the marker.
                    option.draggable(feature.getProperty(PROPERTY_IS_DRAGGABLE).getAsBoolean());
                }
            }
            if (option != null) {
                options.add(option);
            }
        }
        // Hands the collected options to the batch create, which adds their markers and refreshes
        // the source once.
        return create(options);
    }
}
