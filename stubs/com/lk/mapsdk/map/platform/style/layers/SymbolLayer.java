// Stand-in for the LK map SDK's SymbolLayer: a symbol layer kept as data (see Layer).
package com.lk.mapsdk.map.platform.style.layers;

/**
 * Keeps symbol properties as plain data: withProperties stores the values through Layer's
 * setProperties and returns the same layer for chaining, and each getter looks one up by its style
 * property name through getProperty, so a getter returns whatever Layer holds under that name.
 */
public class SymbolLayer extends Layer {

    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId);
    }

    public SymbolLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }

    public PropertyValue<?> getIconAllowOverlap() {
        return getProperty("icon-allow-overlap");
    }

    public PropertyValue<?> getIconIgnorePlacement() {
        return getProperty("icon-ignore-placement");
    }

    public PropertyValue<?> getIconKeepUpright() {
        return getProperty("icon-keep-upright");
    }

    public PropertyValue<?> getIconOptional() {
        return getProperty("icon-optional");
    }

    public PropertyValue<?> getIconPadding() {
        return getProperty("icon-padding");
    }

    public PropertyValue<?> getIconPitchAlignment() {
        return getProperty("icon-pitch-alignment");
    }

    public PropertyValue<?> getIconRotationAlignment() {
        return getProperty("icon-rotation-alignment");
    }

    public PropertyValue<?> getIconTextFit() {
        return getProperty("icon-text-fit");
    }

    public PropertyValue<?> getIconTextFitPadding() {
        return getProperty("icon-text-fit-padding");
    }

    public PropertyValue<?> getIconTranslate() {
        return getProperty("icon-translate");
    }

    public PropertyValue<?> getIconTranslateAnchor() {
        return getProperty("icon-translate-anchor");
    }

    public PropertyValue<?> getSymbolAvoidEdges() {
        return getProperty("symbol-avoid-edges");
    }

    public PropertyValue<?> getSymbolPlacement() {
        return getProperty("symbol-placement");
    }

    public PropertyValue<?> getSymbolSpacing() {
        return getProperty("symbol-spacing");
    }

    public PropertyValue<?> getTextAllowOverlap() {
        return getProperty("text-allow-overlap");
    }

    public PropertyValue<?> getTextIgnorePlacement() {
        return getProperty("text-ignore-placement");
    }

    public PropertyValue<?> getTextKeepUpright() {
        return getProperty("text-keep-upright");
    }

    public PropertyValue<?> getTextLineHeight() {
        return getProperty("text-line-height");
    }

    public PropertyValue<?> getTextMaxAngle() {
        return getProperty("text-max-angle");
    }

    public PropertyValue<?> getTextOptional() {
        return getProperty("text-optional");
    }

    public PropertyValue<?> getTextPadding() {
        return getProperty("text-padding");
    }

    public PropertyValue<?> getTextPitchAlignment() {
        return getProperty("text-pitch-alignment");
    }

    public PropertyValue<?> getTextRotationAlignment() {
        return getProperty("text-rotation-alignment");
    }

    public PropertyValue<?> getTextTranslate() {
        return getProperty("text-translate");
    }

    public PropertyValue<?> getTextTranslateAnchor() {
        return getProperty("text-translate-anchor");
    }

    public PropertyValue<?> getTextVariableAnchor() {
        return getProperty("text-variable-anchor");
    }
}
