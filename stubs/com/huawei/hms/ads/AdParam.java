// Stand-in for HUAWEI Ads Kit's AdParam: no targeting is set, so it carries nothing.
package com.huawei.hms.ads;

public class AdParam {

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
