// Stand-in for Google Mobile Ads' LoadAdError: why a load failed (code, message, domain).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
