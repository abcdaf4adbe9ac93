// Stand-in for HUAWEI Ads Kit's NativeAdConfiguration (where the ad-choices icon goes).
package com.huawei.hms.ads.nativead;

public class NativeAdConfiguration {

    public static class Builder {
        public Builder setChoicesPosition(int position) {
            // Ignored: no ad-choices icon is drawn.
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
