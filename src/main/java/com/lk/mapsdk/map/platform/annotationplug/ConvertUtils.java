/*
 * Converts Float and String arrays to and from Gson JsonArray, one element at a time in the same
 * order; a null input gives null rather than an empty result.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import com.google.gson.JsonArray;

public class ConvertUtils {

    /**
     * An empty array gives an empty JsonArray; only a null array gives null.
     */
    public static JsonArray convertArray(Float[] data) {
        if (data != null) {
            JsonArray array = new JsonArray();
            for (Float dataItem : data) {
                array.add(dataItem);
            }
            return array;
        }
        return null;
    }

    /**
     * The result has the same length and order as the JSON array; an element that is not numeric
     * makes getAsFloat throw.
     */
    public static Float[] toFloatArray(JsonArray boolArray) {
        if (boolArray != null) {
            Float[] aBool = new Float[boolArray.size()];
            for (int i = 0; i < boolArray.size(); i++) {
                aBool[i] = boolArray.get(i).getAsFloat();
            }
            return aBool;
        }
        return null;
    }

    /**
     * Each element is read with getAsString, so JSON numbers come back as their string form.
     */
    public static String[] toStringArray(JsonArray stringArray) {
        if (stringArray != null) {
            String[] aBool = new String[stringArray.size()];
            for (int i = 0; i < stringArray.size(); i++) {
                aBool[i] = stringArray.get(i).getAsString();
            }
            return aBool;
        }
        return null;
    }

    public static JsonArray convertArray(String[] data) {
        if (data != null) {
            JsonArray array = new JsonArray();
            for (String dataItem : data) {
                array.add(dataItem);
            }
            return array;
        }
        return null;
    }
}
