// Stand-in for the Pangle adapter of Google Mobile Ads mediation. No mediation runs here, so the
// consent has nowhere to go.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {

    public static void setGDPRConsent(int consent) {
    }
}
