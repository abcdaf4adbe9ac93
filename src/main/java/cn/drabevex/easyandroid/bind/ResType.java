/*
 * Closed set of resource kinds that BindRes.type() can name; the chosen constant decides how the
 * bound resource id is read.
 */
package cn.drabevex.easyandroid.bind;

/**
 * Kinds of resource a {@link cn.drabevex.easyandroid.bind.annotation.BindRes} field can take;
 * ResLoader loads each.
 */
public enum ResType {
    Animation, Boolean, Color, ColorStateList, Dimension, DimensionPixelOffset, DimensionPixelSize,
    Drawable, Integer, IntArray, Movie, String, StringArray, Text, TextArray, Xml
}
