// Stand-in for Google UMP's debug settings (geography and test devices).
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConsentDebugSettings {
    private final int debugGeography;
    private final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(int debugGeography, List<String> testDeviceHashedIds) {
        this.debugGeography = debugGeography;
        this.testDeviceHashedIds = testDeviceHashedIds;
    }

    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        private int debugGeography;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        /**
         * Nothing reads these settings, so the debug geography changes no consent status here,
         * unlike the SDK on listed test devices.
         */
        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, testDeviceHashedIds);
        }
    }
}
