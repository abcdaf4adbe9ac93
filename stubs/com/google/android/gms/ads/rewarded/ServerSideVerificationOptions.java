// Stand-in for Google Mobile Ads' ServerSideVerificationOptions: the user id and custom data the ad
// server would pass to the app's reward callback; no ad server is reached here.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {

    public static class Builder {
        /**
         * The setters drop their values, which the SDK's builder keeps.
         */
        public Builder setUserId(String userId) {
            return this;
        }

        public Builder setCustomData(String customData) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
