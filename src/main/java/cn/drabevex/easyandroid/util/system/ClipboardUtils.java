/*
 * Copies text, intents or URIs to the system clipboard and reads them back, each only after the
 * user has agreed. Agreement is an integer stored under allow_use_clipboard: -1 when never set, 0
 * after refusal, 1 after consent. Each public method checks for 1; otherwise it shows a dialog
 * whose allow button stores 1 and does the work, while cancel stores 0 and reports type 0 with
 * null data. Results reach the optional ClipboardListener at once when consent exists, or later
 * from the dialog click.
 */
package cn.drabevex.easyandroid.util.system;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.util.PreferencesUtils;

public class ClipboardUtils {
    
    /**
     * The default -1 means the user was never asked; both -1 and 0 make the public methods show
     * the dialog.
     */
    public static int allowUseClipboard(Context context) {
        return PreferencesUtils.get(context, "allow_use_clipboard", -1);
    }

    
    public static void allowUseClipboard(Context context, int allow) {
        // Values outside -1..1 are stored as 0, so 5 becomes a refusal, while -1, 0 and 1 are kept
        // as given.
        allow = (allow < -1 || allow > 1) ? 0 : allow;
        PreferencesUtils.set(context, "allow_use_clipboard", allow);
    }

    
    /**
     * The listener gets type 1 with the text that was passed in, not a value read back from the
     * clipboard.
     */
    public static void copyToClipboard(final EasyActivity activity, final String text, final ClipboardListener<CharSequence> listener) {
        if (allowUseClipboard(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 1);
                            // Runs only when the user taps allow, possibly long after the call,
                            // which is why the private copy helper checks the activity first.
                            copyToClipboard(activity, ClipData.newPlainText("text", text));

                            // The listener hears 1 and the text whether or not the helper skipped
                            // the copy for a gone activity.
                            onClipboard(listener, 1, text);
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 0);

                            onClipboard(listener, 0, null);
                        }
                    })
                    .show(activity);
        } else {
            // With consent already stored, the copy and the listener call happen at once on the
            // caller's thread.
            allowUseClipboard(activity, 1);
            copyToClipboard(activity, ClipData.newPlainText("text", text));

            onClipboard(listener, 1, text);
        }
    }

    
    /**
     * Same consent flow as the text version, but the clip holds the intent under the label intent
     * and the listener gets the passed intent.
     */
    public static void copyToClipboard(final EasyActivity activity, final Intent intent, final ClipboardListener<Intent> listener) {
        if (allowUseClipboard(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 1);
                            copyToClipboard(activity, ClipData.newIntent("intent", intent));

                            onClipboard(listener, 1, intent);
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 0);

                            onClipboard(listener, 0, null);
                        }
                    })
                    .show(activity);
        } else {
            allowUseClipboard(activity, 1);
            copyToClipboard(activity, ClipData.newIntent("intent", intent));

            onClipboard(listener, 1, intent);
        }
    }

    
    /**
     * Same flow with a raw URI clip; newRawUri stores the URI without asking a content resolver
     * for its MIME type.
     */
    public static void copyToClipboard(final EasyActivity activity, final Uri uri, final ClipboardListener<Uri> listener) {
        if (allowUseClipboard(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 1);
                            copyToClipboard(activity, ClipData.newRawUri("rawuri", uri));

                            onClipboard(listener, 1, uri);
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 0);

                            onClipboard(listener, 0, null);
                        }
                    })
                    .show(activity);
        } else {
            allowUseClipboard(activity, 1);
            copyToClipboard(activity, ClipData.newRawUri("rawuri", uri));

            onClipboard(listener, 1, uri);
        }
    }

    /**
     * Returns without copying when the activity is null, finishing or destroyed, because the
     * dialog path may call this after the screen has gone; otherwise the new clip replaces the
     * primary clip.
     */
    private static void copyToClipboard(EasyActivity activity, ClipData clipData) {
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(clipData);
    }

    
    /**
     * Reads only the first clipboard item as text; an empty clipboard, an unreadable item or a
     * gone activity gives type 1 with null, so type 1 alone doesn't promise data.
     */
    public static void getClipboardText(final EasyActivity activity, final ClipboardListener<CharSequence> listener) {
        if (allowUseClipboard(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 1);

                            ClipData clipData = getClipboard(activity);
                            // coerceToText also turns URI and intent items into text, so non-text
                            // clips still give a string; it's called twice, once for the check and
                            // once for the result.
                            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).coerceToText(activity) != null) {
                                onClipboard(listener, 1, clipData.getItemAt(0).coerceToText(activity));
                            } else {
                                onClipboard(listener, 1, null);
                            }
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 0);

                            onClipboard(listener, 0, null);
                        }
                    })
                    .show(activity);
        } else {
            allowUseClipboard(activity, 1);

            ClipData clipData = getClipboard(activity);
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).coerceToText(activity) != null) {
                onClipboard(listener, 1, clipData.getItemAt(0).coerceToText(activity));
            } else {
                onClipboard(listener, 1, null);
            }
        }
    }

    
    /**
     * Reports the first item's intent; a first item holding only text or a URI gives type 1 with
     * null.
     */
    public static void getClipboardIntent(final EasyActivity activity, final ClipboardListener<Intent> listener) {
        if (allowUseClipboard(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 1);

                            ClipData clipData = getClipboard(activity);
                            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getIntent() != null) {
                                onClipboard(listener, 1, clipData.getItemAt(0).getIntent());
                            } else {
                                onClipboard(listener, 1, null);
                            }
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 0);

                            onClipboard(listener, 0, null);
                        }
                    })
                    .show(activity);
        } else {
            allowUseClipboard(activity, 1);

            ClipData clipData = getClipboard(activity);
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getIntent() != null) {
                onClipboard(listener, 1, clipData.getItemAt(0).getIntent());
            } else {
                onClipboard(listener, 1, null);
            }
        }
    }

    
    /**
     * Reports the first item's URI; an item without one gives type 1 with null, just as an empty
     * clipboard does.
     */
    public static void getClipboardUri(final EasyActivity activity, final ClipboardListener<Uri> listener) {
        if (allowUseClipboard(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .title(R.string.dialog_notice)
                    .content(R.string.dialog_allow_use_clipboard_message)
                    .positiveButton(R.string.dialog_allow, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 1);

                            ClipData clipData = getClipboard(activity);
                            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null) {
                                onClipboard(listener, 1, clipData.getItemAt(0).getUri());
                            } else {
                                onClipboard(listener, 1, null);
                            }
                        }
                    })
                    .negativeButton(android.R.string.cancel, new EasyAlertDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(EasyAlertDialogFragment dialog, int which) {
                            allowUseClipboard(activity, 0);

                            onClipboard(listener, 0, null);
                        }
                    })
                    .show(activity);
        } else {
            allowUseClipboard(activity, 1);

            ClipData clipData = getClipboard(activity);
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null) {
                onClipboard(listener, 1, clipData.getItemAt(0).getUri());
            } else {
                onClipboard(listener, 1, null);
            }
        }
    }

    /**
     * Null when the activity is unusable or there is no primary clip; the callers above turn that
     * into type 1 with null data.
     */
    private static ClipData getClipboard(EasyActivity activity) {
        if (ActivityUtils.isDestroyed(activity)) {
            return null;
        }
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!manager.hasPrimaryClip()) {
            return null;
        }
        return manager.getPrimaryClip();
    }

    /**
     * A null listener is allowed, and the result is then dropped.
     */
    private static <T> void onClipboard(ClipboardListener<T> listener, int type, T data) {
        if (listener != null) {
            listener.onClipboard(type, data);
        }
    }

    

    /**
     * Callback for every public method here: type is 1 when clipboard use is allowed and 0 after
     * the user refuses; data is null on refusal and may be null even with type 1.
     */
    public interface ClipboardListener<T> {
        
        void onClipboard(int type, T data);
    }
}
