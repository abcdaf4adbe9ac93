// Stand-in for HUAWEI Ads Kit's VideoOperator, the video of a native ad (the placeholder has none).
package com.huawei.hms.ads;

public interface VideoOperator {

    abstract class VideoLifecycleListener {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoEnd() {
        }
    }

    boolean hasVideo();

    void setVideoLifecycleListener(VideoLifecycleListener listener);
}
