// Stand-in for CSJ's MediationConfig (mediation settings; no mediation runs here).
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfig {

    public static class Builder {
        public Builder setMediationConfigUserInfoForSegment(MediationConfigUserInfoForSegment userInfo) {
            return this;
        }

        public MediationConfig build() {
            return new MediationConfig();
        }
    }
}
