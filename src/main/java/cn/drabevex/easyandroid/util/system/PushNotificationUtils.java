/*
 * Builds, posts and cancels status-bar notifications and reports whether they may be shown. The
 * static methods key each notification by a string tag, using the tag's hashCode as the numeric
 * id, so a post and a cancel with the same tag address the same notification. NotificationLoader
 * wraps one NotificationCompat.Builder with fluent setters and some preset defaults. Its build()
 * supplies a per-package default channel on API 26 and above when none was set, and send() passes
 * the result to notify under the loader's tag.
 */
package cn.drabevex.easyandroid.util.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.ResourceUtils;

import java.util.Objects;

/**
 * 应用的通知栏通知发送
 */
public class PushNotificationUtils {

    /**
     * Returns a new loader on each call; nothing is shared between loaders.
     */
    public static NotificationLoader with(Context context) {
        return new NotificationLoader(context);
    }

    /**
     * Turns the int into its decimal string, so type 5 posts under tag "5" with id "5".hashCode(),
     * which is 53; cancel(context, 5) derives the same pair.
     */
    public static void notify(Context context, int type, Notification notification) {
        notify(context, type + "", notification);
    }

    /**
     * Does nothing when the context is null, since no manager can be fetched then.
     */
    public static void notify(Context context, String tag, Notification notification) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            // The id is derived from the tag's hashCode, so a given tag always maps to one slot
            // and posting again replaces the earlier notification. A null tag takes id 0.
            notificationManager.notify(tag, Objects.hashCode(tag), notification);
        }
    }

    /**
     * Uses the same int-to-string rule as notify(Context, int, Notification), so the two overloads
     * address the same notification.
     */
    public static void cancel(Context context, int type) {
        cancel(context, type + "");
    }

    public static void cancel(Context context, String tag) {
        NotificationManager notificationManager = getNotificationManager(context);
        if (notificationManager != null) {
            // Must use the same tag and hashCode pair as notify, or the system will not find the
            // notification to remove.
            notificationManager.cancel(tag, Objects.hashCode(tag));
        }
    }

    /**
     * Counts calls in preferences: reads the stored value, stores it plus one, and returns the
     * read value modulo 65536, so each call yields a different code until the count wraps. For
     * example, a stored 65536 returns 0 and leaves 65537 behind.
     */
    public static int getPendingIntentRequestCode(Context context) {
        int code = PreferencesUtils.get(context, "pending_intent_request_code", 0);
        PreferencesUtils.set(context, "pending_intent_request_code", code + 1);
        return code % 65536;
    }

    /**
     * First checks the app-wide switch. Only on API 26 and above, and only for a non-empty
     * channelId, does it also check that channel.
     */
    public static boolean areNotificationsEnabled(Context context, String channelId) {
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (enabled && !TextUtils.isEmpty(channelId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = getNotificationManager(context);
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
                // A channel that was never created counts as disabled, as does one the user set to
                // importance NONE. Any other importance keeps the result true.
                if (notificationChannel == null || (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE)) {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    /**
     * Below API 26 this does nothing, since channels do not exist there. Creating an id that
     * already exists does not reset an importance the user has changed.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null) {
                NotificationChannel mNotificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mNotificationChannel);
            }
        }
    }

    /**
     * Returns null for a null context. The notify and cancel methods rely on this to skip their
     * work.
     */
    public static NotificationManager getNotificationManager(Context context) {
        if (context == null) return null;
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each setter changes only the wrapped builder and returns the loader for chaining. A later
     * call to the same setter replaces the earlier value, so any default set in the constructor
     * can be overridden.
     */
    public static class NotificationLoader {
        private NotificationCompat.Builder mBuilder;
        /**
         * Stays null until a channel is given to the constructor or to channelId(); build() uses
         * null to mean no channel was chosen.
         */
        private String channelId;
        /**
         * Used only by send(); it is not part of the built Notification.
         */
        private String tag;

        public NotificationLoader(Context context) {
            // Leaves the channel null, so build() picks the default channel on API 26 and above.
            this(context, null);
        }

        public NotificationLoader(Context context, String channelId) {
            this.mBuilder = new NotificationCompat.Builder(context, channelId);
            this.channelId = channelId;
            // Presets: the time is now, the content shows on the lock screen, and sound, vibration
            // and lights all use system defaults. The notification alerts only on its first post,
            // disappears when tapped, and is not ongoing.
            this.mBuilder.setWhen(System.currentTimeMillis());
            this.mBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            this.mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
            this.mBuilder.setOnlyAlertOnce(true);
            this.mBuilder.setAutoCancel(true);
            this.mBuilder.setOngoing(false);
            // Uses the drawable found by that name when the lookup gives a positive id. Otherwise
            // it falls back to the launcher icon, so a small icon is always set.
            if (ResourceUtils.getDrawableId(context, "umeng_push_notification_default_small_icon") > 0) {
                this.mBuilder.setSmallIcon(ResourceUtils.getDrawableId(context, "umeng_push_notification_default_small_icon"));
            } else {
                this.mBuilder.setSmallIcon(R.mipmap.icon_launcher);
            }
        }

        public NotificationLoader when(long when) {
            this.mBuilder.setWhen(when);
            return this;
        }

        public NotificationLoader showWhen(boolean showWhen) {
            this.mBuilder.setShowWhen(showWhen);
            return this;
        }

        public NotificationLoader usesChronometer(boolean b) {
            this.mBuilder.setUsesChronometer(b);
            return this;
        }

        public NotificationLoader smallIcon(@DrawableRes int icon) {
            this.mBuilder.setSmallIcon(icon);
            return this;
        }

        /**
         * The level picks a frame when the icon is a level-list drawable.
         */
        public NotificationLoader smallIcon(@DrawableRes int icon, int level) {
            this.mBuilder.setSmallIcon(icon, level);
            return this;
        }

        public NotificationLoader contentTitle(CharSequence title) {
            this.mBuilder.setContentTitle(title);
            return this;
        }

        public NotificationLoader contentText(CharSequence text) {
            this.mBuilder.setContentText(text);
            return this;
        }

        public NotificationLoader subText(CharSequence text) {
            this.mBuilder.setSubText(text);
            return this;
        }

        public NotificationLoader remoteInputHistory(CharSequence[] text) {
            this.mBuilder.setRemoteInputHistory(text);
            return this;
        }

        public NotificationLoader number(int number) {
            this.mBuilder.setNumber(number);
            return this;
        }

        public NotificationLoader contentInfo(CharSequence info) {
            this.mBuilder.setContentInfo(info);
            return this;
        }

        /**
         * Sets the three progress values explicitly; the two-argument overload derives the
         * indeterminate flag instead.
         */
        public NotificationLoader progress(int max, int progress, boolean indeterminate) {
            this.mBuilder.setProgress(max, progress, indeterminate);
            return this;
        }

        public NotificationLoader content(RemoteViews views) {
            this.mBuilder.setContent(views);
            return this;
        }

        public NotificationLoader contentIntent(PendingIntent intent) {
            this.mBuilder.setContentIntent(intent);
            return this;
        }

        public NotificationLoader deleteIntent(PendingIntent intent) {
            this.mBuilder.setDeleteIntent(intent);
            return this;
        }

        public NotificationLoader fullScreenIntent(PendingIntent intent, boolean highPriority) {
            this.mBuilder.setFullScreenIntent(intent, highPriority);
            return this;
        }

        public NotificationLoader ticker(CharSequence tickerText) {
            this.mBuilder.setTicker(tickerText);
            return this;
        }

        public NotificationLoader ticker(CharSequence tickerText, RemoteViews views) {
            this.mBuilder.setTicker(tickerText, views);
            return this;
        }

        public NotificationLoader largeIcon(Bitmap icon) {
            this.mBuilder.setLargeIcon(icon);
            return this;
        }

        public NotificationLoader sound(Uri sound) {
            this.mBuilder.setSound(sound);
            return this;
        }

        public NotificationLoader sound(Uri sound, int streamType) {
            this.mBuilder.setSound(sound, streamType);
            return this;
        }

        public NotificationLoader vibrate(long[] pattern) {
            this.mBuilder.setVibrate(pattern);
            return this;
        }

        public NotificationLoader lights(int argb, int onMs, int offMs) {
            this.mBuilder.setLights(argb, onMs, offMs);
            return this;
        }

        public NotificationLoader ongoing(boolean ongoing) {
            this.mBuilder.setOngoing(ongoing);
            return this;
        }

        public NotificationLoader colorized(boolean colorized) {
            this.mBuilder.setColorized(colorized);
            return this;
        }

        public NotificationLoader onlyAlertOnce(boolean onlyAlertOnce) {
            this.mBuilder.setOnlyAlertOnce(onlyAlertOnce);
            return this;
        }

        public NotificationLoader autoCancel(boolean autoCancel) {
            this.mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public NotificationLoader localOnly(boolean localOnly) {
            this.mBuilder.setLocalOnly(localOnly);
            return this;
        }

        public NotificationLoader category(String category) {
            this.mBuilder.setCategory(category);
            return this;
        }

        public NotificationLoader defaults(int defaults) {
            this.mBuilder.setDefaults(defaults);
            return this;
        }

        public NotificationLoader priority(int priority) {
            this.mBuilder.setPriority(priority);
            return this;
        }

        public NotificationLoader group(String groupKey) {
            this.mBuilder.setGroup(groupKey);
            return this;
        }

        public NotificationLoader groupSummary(boolean isGroupSummary) {
            this.mBuilder.setGroupSummary(isGroupSummary);
            return this;
        }

        public NotificationLoader sortKey(String sortKey) {
            this.mBuilder.setSortKey(sortKey);
            return this;
        }

        public NotificationLoader extras(Bundle extras) {
            this.mBuilder.setExtras(extras);
            return this;
        }

        public NotificationLoader style(NotificationCompat.Style style) {
            this.mBuilder.setStyle(style);
            return this;
        }

        public NotificationLoader color(@ColorInt int argb) {
            this.mBuilder.setColor(argb);
            return this;
        }

        public NotificationLoader visibility(int visibility) {
            this.mBuilder.setVisibility(visibility);
            return this;
        }

        public NotificationLoader publicVersion(Notification n) {
            this.mBuilder.setPublicVersion(n);
            return this;
        }

        public NotificationLoader customContentView(RemoteViews contentView) {
            this.mBuilder.setCustomContentView(contentView);
            return this;
        }

        public NotificationLoader customBigContentView(RemoteViews contentView) {
            this.mBuilder.setCustomBigContentView(contentView);
            return this;
        }

        public NotificationLoader customHeadsUpContentView(RemoteViews contentView) {
            this.mBuilder.setCustomHeadsUpContentView(contentView);
            return this;
        }

        /**
         * The field is kept besides the builder value so build() can tell whether a channel was
         * chosen; the constructor's channelId argument sets this field too.
         */
        public NotificationLoader channelId(String channelId) {
            this.mBuilder.setChannelId(channelId);
            this.channelId = channelId;
            return this;
        }

        public NotificationLoader timeoutAfter(long durationMs) {
            this.mBuilder.setTimeoutAfter(durationMs);
            return this;
        }

        public NotificationLoader shortcutId(String shortcutId) {
            this.mBuilder.setShortcutId(shortcutId);
            return this;
        }

        public NotificationLoader badgeIconType(int icon) {
            this.mBuilder.setBadgeIconType(icon);
            return this;
        }

        public NotificationLoader groupAlertBehavior(int groupAlertBehavior) {
            this.mBuilder.setGroupAlertBehavior(groupAlertBehavior);
            return this;
        }

        public NotificationLoader action(NotificationCompat.Action action) {
            this.mBuilder.addAction(action);
            return this;
        }

        public NotificationLoader action(@DrawableRes int icon, CharSequence title, PendingIntent intent) {
            this.mBuilder.addAction(icon, title, intent);
            return this;
        }

        /**
         * Adds the actions in array order after any already added; a null or empty array adds
         * nothing.
         */
        public NotificationLoader actions(NotificationCompat.Action... actions) {
            if (actions != null && actions.length > 0) {
                for (NotificationCompat.Action action : actions) {
                    this.mBuilder.addAction(action);
                }
            }
            return this;
        }

        public NotificationLoader progress(int max, int progress) {
            // A progress of zero or less shows an indeterminate bar. For example, progress(100, 0)
            // spins, while progress(100, 40) shows 40 percent.
            this.mBuilder.setProgress(max, progress, progress <= 0);
            return this;
        }

        public NotificationLoader tag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Converts the int with the same rule as the static notify, so tag(7) matches
         * notify(context, 7, n) and cancel(context, 7).
         */
        public NotificationLoader tag(int id) {
            this.tag = id + "";
            return this;
        }

        /**
         * From API 26 a notification with no channel is not shown, so when none was set through
         * channelId() or the constructor this falls back to a channel named after the package, creating it only if it
         * is missing so user changes to it are kept.
         */
        public Notification build() {
            // Only a null channel triggers the fallback; an empty string counts as chosen and is
            // left as it is.
            if (Build.VERSION.SDK_INT >= 26 && this.channelId == null) {
                // The package name serves as the channel id, and the visible name comes from a
                // string resource.
                String id = this.mBuilder.mContext.getPackageName();
                String name = this.mBuilder.mContext.getString(R.string.notification_channel_default);
                NotificationManager notificationManager = getNotificationManager(this.mBuilder.mContext);
                NotificationChannel mNotificationChannel = notificationManager.getNotificationChannel(id);
                if (mNotificationChannel == null) {
                    mNotificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                    if (notificationManager != null) {
                        notificationManager.createNotificationChannel(mNotificationChannel);
                    }
                }
                // Goes through channelId() so that both the builder and the field are updated; a
                // second build() on this loader then skips this block.
                channelId(id);
            }
            // The builder keeps every setting, so repeated builds return notifications with all
            // the settings made so far.
            return mBuilder.build();
        }

        /**
         * Builds anew on each call, so calling it twice reposts under the same tag and replaces
         * the first notification.
         */
        public void send() {
            // Posts under the tag set by tag(); send() before any tag() call posts with a null tag
            // and id 0.
            PushNotificationUtils.notify(this.mBuilder.mContext, tag, build());
        }
    }
}
