// Stand-in for the LK map SDK's LKCustomStyleOptions: which map feature a custom style changes
// and the element type (fill, line, symbol ...) holding the new look.
package com.lk.mapsdk.map.mapapi.customstyle;

public class LKCustomStyleOptions {
    public final FeatureName featureName;
    public final BaseFeatureElementType elementType;

    public LKCustomStyleOptions(FeatureName featureName, BaseFeatureElementType elementType) {
        this.featureName = featureName;
        this.elementType = elementType;
    }

    public FeatureName getFeatureName() {
        return featureName;
    }

    public BaseFeatureElementType getElementType() {
        return elementType;
    }
}
