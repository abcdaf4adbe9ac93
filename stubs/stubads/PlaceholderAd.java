// Shared by the ad-network stand-ins (Google Mobile Ads, CSJ and Pangle, GDT, HUAWEI Ads): the plain
// placeholder that each of their loads answers with, as no ad server gives real content here. A
// banner, native or splash ad is a blank view of the size asked for; a full-screen ad is a blank
// full-screen dialog over the activity, which can be clicked and is closed with back. A video ad
// plays for VIDEO_MILLIS and only one shown to that end counts as watched; a splash ad ends by
// itself SPLASH_MILLIS after it is shown, as the networks' countdowns do.
package stubads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public final class PlaceholderAd extends FrameLayout {
    public static final long VIDEO_MILLIS = 15000;
    public static final long SPLASH_MILLIS = 5000;

    /** What happens to a placeholder; each stand-in turns these into its network's callbacks. */
    public interface Events {
        default void shown() {
        }

        default void clicked() {
        }

        /** A video or a splash countdown ran to its end. */
        default void ended() {
        }

        /** A full-screen ad was closed. */
        default void closed() {
        }
    }

    private final Events events;
    private final long endAfterMillis;
    private final Runnable end;
    private boolean shown;

    private PlaceholderAd(Context context, float widthDp, float heightDp, long endAfterMillis, Events events) {
        super(context);
        this.events = events;
        this.endAfterMillis = endAfterMillis;
        this.end = events::ended;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(Math.max(0, widthDp) * density));
        setMinimumHeight(Math.round(Math.max(0, heightDp) * density));
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> events.clicked());
    }

    /** Runs a callback on the main thread after the current call has returned, as the SDKs do. */
    public static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** A banner or native ad of widthDp x heightDp; 0 or less leaves that side to the parent. */
    public static View view(Context context, float widthDp, float heightDp, Events events) {
        return new PlaceholderAd(context, widthDp, heightDp, 0, events);
    }

    /** A splash ad: ends SPLASH_MILLIS after it is shown, unless it is taken off screen first. */
    public static View splash(Context context, Events events) {
        return new PlaceholderAd(context, 0, 0, SPLASH_MILLIS, events);
    }

    /** Shows a full-screen ad; a video one ends after VIDEO_MILLIS unless it is closed before. */
    public static void showFullScreen(Activity activity, boolean video, Events events) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(new PlaceholderAd(activity, 0, 0, video ? VIDEO_MILLIS : 0, events));
        dialog.setOnDismissListener(d -> events.closed());
        dialog.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!shown) {
            shown = true;
            events.shown();
            if (endAfterMillis > 0) {
                postDelayed(end, endAfterMillis);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(end);
    }
}
