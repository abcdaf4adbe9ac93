// Stand-in for GDT's ADSize: the width and height (dp) asked of a native express ad; -1 is the full
// width and -2 an automatic height.
package com.qq.e.ads.nativ;

public class ADSize {
    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
