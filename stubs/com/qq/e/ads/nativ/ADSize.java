// Stand-in for GDT's ADSize: the width and height asked of a native express ad (-1 full width,
// -2 automatic height); no request leaves the device, so nothing reads them.
package com.qq.e.ads.nativ;

public class ADSize {

    public ADSize(int width, int height) {
    }
}
