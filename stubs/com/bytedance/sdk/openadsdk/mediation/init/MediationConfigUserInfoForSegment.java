// Stand-in for CSJ's MediationConfigUserInfoForSegment (the user segment for mediation; no
// mediation runs here).
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {

    public void setChannel(String channel) {
    }
}
