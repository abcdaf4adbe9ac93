// Stand-in for CSJ's TTAdManager: its TTAdNative answers every load with placeholder ads
// (stubads.PlaceholderAd), through the listener given, on the main thread: a splash view that
// closes itself after its countdown, banner and native express views of the slot's size, and
// full-screen videos; a reward video is verified only once it has played to its end.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import stubads.PlaceholderAd;

public class TTAdManager {
    // CSJ's interaction type when the ad leads nowhere known, and its close type "countdown over".
    private static final int INTERACTION_TYPE_UNKNOWN = -1;
    private static final int CLOSE_TYPE_COUNT_DOWN_OVER = 2;

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            // The slot and the timeout are ignored and the load always succeeds, while the SDK
            // calls onSplashLoadFail when no ad arrives in time.
            @Override
            public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
                SplashAd ad = new SplashAd(context);
                PlaceholderAd.deliver(() -> {
                    listener.onSplashLoadSuccess(ad);
                    listener.onSplashRenderSuccess(ad);
                });
            }

            @Override
            public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                loadNativeExpressAd(adSlot, listener);
            }

            // The answer is always exactly adCount placeholders, and onError is never called,
            // while the SDK reports a failed or empty fill there.
            @Override
            public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < adSlot.adCount; i++) {
                    ads.add(new ExpressAd(context, adSlot));
                }
                PlaceholderAd.deliver(() -> listener.onNativeExpressAdLoad(ads));
            }

            // This load never fails either, whatever the slot asks for, while the SDK can report
            // an error or no fill.
            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                FullScreenAd ad = new FullScreenAd();
                PlaceholderAd.deliver(() -> {
                    listener.onFullScreenVideoAdLoad(ad);
                    listener.onFullScreenVideoCached();
                    listener.onFullScreenVideoCached(ad);
                });
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                RewardAd ad = new RewardAd();
                PlaceholderAd.deliver(() -> {
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                    listener.onRewardVideoCached(ad);
                });
            }
        };
    }

    private static class SplashAd implements CSJSplashAd {
        private final View view;
        private SplashAdListener listener;

        SplashAd(Context context) {
            view = PlaceholderAd.splash(context, new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    if (listener != null) {
                        listener.onSplashAdShow(SplashAd.this);
                    }
                }

                @Override
                public void clicked() {
                    if (listener != null) {
                        listener.onSplashAdClick(SplashAd.this);
                    }
                }

                @Override
                public void ended() {
                    if (listener != null) {
                        listener.onSplashAdClose(SplashAd.this, CLOSE_TYPE_COUNT_DOWN_OVER);
                    }
                }
            });
        }

        @Override
        public View getSplashView() {
            return view;
        }

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            this.listener = listener;
        }
    }

    private static class ExpressAd implements TTNativeExpressAd {
        private final View view;
        private final AdSlot slot;
        private AdInteractionListener listener;

        ExpressAd(Context context, AdSlot slot) {
            this.slot = slot;
            view = PlaceholderAd.view(context, slot.expressWidth, slot.expressHeight, new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    if (listener != null) {
                        listener.onAdShow(view, INTERACTION_TYPE_UNKNOWN);
                    }
                }

                @Override
                public void clicked() {
                    if (listener != null) {
                        listener.onAdClicked(view, INTERACTION_TYPE_UNKNOWN);
                    }
                }
            });
        }

        @Override
        public View getExpressAdView() {
            return view;
        }

        // The "not interested" menu belongs to a real creative; the placeholder has none.
        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        }

        @Override
        public void setExpressInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            PlaceholderAd.deliver(() -> {
                if (listener != null) {
                    listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
                }
            });
        }
    }

    private static class FullScreenAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;
        private boolean complete;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String customScene) {
            PlaceholderAd.showFullScreen(activity, true, new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    listener.onAdShow();
                }

                @Override
                public void clicked() {
                    listener.onAdVideoBarClick();
                }

                @Override
                public void ended() {
                    complete = true;
                    listener.onVideoComplete();
                }

                @Override
                public void closed() {
                    if (!complete) {
                        listener.onSkippedVideo();
                    }
                    listener.onAdClose();
                }
            });
        }
    }

    private static class RewardAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;
        private boolean complete;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes ritScenes, String customScene) {
            PlaceholderAd.showFullScreen(activity, true, new PlaceholderAd.Events() {
                @Override
                public void shown() {
                    listener.onAdShow();
                }

                @Override
                public void clicked() {
                    listener.onAdVideoBarClick();
                }

                // No reward name or amount is set on the slot, so none comes with the reward.
                @Override
                public void ended() {
                    complete = true;
                    listener.onVideoComplete();
                    listener.onRewardVerify(true, 0, "", 0, "");
                    listener.onRewardArrived(true, 0, new Bundle());
                }

                @Override
                public void closed() {
                    if (!complete) {
                        listener.onSkippedVideo();
                    }
                    listener.onAdClose();
                }
            });
        }
    }
}
