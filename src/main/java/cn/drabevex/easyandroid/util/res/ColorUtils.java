/*
 * Converts and classifies ARGB color ints: a hex string form, replacement of the alpha byte, and a
 * brightness test used to choose light or dark bar icons.
 */
package cn.drabevex.easyandroid.util.res;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public class ColorUtils {

    /**
     * 颜色转换为字符串, 格式为 #AARRGGBB
     */
    public static String colorToString(int color) {
        StringBuilder sb = new StringBuilder();
        sb.append("#");
        String alpha = Integer.toHexString(Color.alpha(color));
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));
        // Each channel is padded to two hex digits, so Color.RED gives #ffff0000 in lowercase.
        if (alpha.length() == 1) {
            alpha = "0" + alpha;
        }
        if (red.length() == 1) {
            red = "0" + red;
        }
        if (green.length() == 1) {
            green = "0" + green;
        }
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        sb.append(alpha);
        sb.append(red);
        sb.append(green);
        sb.append(blue);
        return sb.toString();
    }

    /**
     * 获取带透明度的颜色
     *
     * @param alpha 透明度
     * @param color 颜色
     * @return 带透明度的颜色
     */
    public static int colorWithAlpha(float alpha, int color) {
        // Alpha is clamped to 0..255 before shifting: colorWithAlpha(0.5f, 0xFFFF0000) gives 127,
        // so 0x7FFF0000. The RGB bits never overlap the alpha byte, so the sum acts as a bitwise
        // OR.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        int rgb = 0x00ffffff & color;
        return a + rgb;
    }

    /**
     * 按亮度判断颜色是否为浅色
     *
     * @param color 颜色
     * @return 是否浅色
     */
    public static boolean isLightColor(@ColorInt int color) {
        // Weighted brightness over 255 is subtracted from 1, and below 0.5 counts as light. White
        // gives 0 and is light, black gives 1, and mid gray 128 gives about 0.498, so it counts as
        // light.
        return 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255 < 0.5;
    }
}
