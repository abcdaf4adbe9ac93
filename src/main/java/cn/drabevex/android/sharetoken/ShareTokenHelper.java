/*
 * checkShareToken reads the clipboard, pulls a code out with findCode, and posts the code to the
 * server only when it is new. The last handled code is kept in the preference share_token_code, so
 * later calls with the same clipboard do nothing. A successful reply's data object is parsed with
 * the custom GSON into a ShareToken. It is then shown as a confirmation dialog whose OK button
 * starts the token's action through EasyTypeAction.
 */
package cn.drabevex.android.sharetoken;

import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.gson.GsonUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.ClipboardUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 分享口令: a copied text that holds a code between two ￥ marks, e.g. "￥QZ10001￥". The server
 * resolves the code to a ShareToken, and the user is asked whether to open what it points to.
 * Each code is asked about once.
 */
public class ShareTokenHelper {

    /**
     * Only ASCII letters and digits between the fullwidth yen marks match, so "￥AB-1￥" gives no
     * code because of the hyphen.
     */
    private static final Pattern CODE = Pattern.compile("￥([0-9A-Za-z]+)￥");

    /**
     * ShareToken declares its own title beside the one of TypeActionArgs, and Gson refuses two
     * fields of one name; the title goes to ShareToken's.
     */
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Matching both the declaring class and the name skips only that one inherited field,
            // so every other title field, ShareToken's included, is still read.
            return f.getDeclaringClass() == EasyTypeAction.TypeActionArgs.class && f.getName().equals("title");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    /** The code in the copied text, or "" when it holds none. */
    public static String findCode(CharSequence text) {
        // A null text is matched as an empty string, so findCode(null) returns "" instead of
        // throwing.
        Matcher matcher = CODE.matcher(text == null ? "" : text);
        // find takes the first match only: "￥A1￥ ￥B2￥" yields "A1".
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void checkShareToken(final EasyActivity activity) {
        ClipboardUtils.getClipboardText(activity, new ClipboardUtils.ClipboardListener<CharSequence>() {
            @Override
            public void onClipboard(int type, CharSequence text) {
                final String code = findCode(text);
                // Work goes on only when the listener reports type 1, a code was found, and the
                // code differs from the stored one.
                if (type != 1 || TextUtils.isEmpty(code) || TextUtils.equals(code, PreferencesUtils.get(activity, "share_token_code", ""))) {
                    return;
                }
                // The code is stored before the request, so the same clipboard is skipped later
                // even if this request fails or the user cancels the dialog.
                PreferencesUtils.set(activity, "share_token_code", code);
                EasyHttp.post(activity).url("/api/common/shareToken").param("code", code).observeToJson().subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject response) throws Throwable {
                        // Nothing is shown unless the reply's code is 0 (a missing code reads as
                        // -1), data is a JSON object, and the activity is still alive to host the
                        // dialog.
                        if (GsonUtils.get(response, "code", -1) != 0 || !GsonUtils.hasJsonObject(response, "data") || ActivityUtils.isDestroyed(activity)) {
                            return;
                        }
                        // token is final so the OK listener below can still read it after the
                        // dialog has been shown.
                        final ShareToken token = GSON.fromJson(response.get("data"), ShareToken.class);
                        EasyAlertDialogFragment.newInstance().title(R.string.dialog_notice).content(token.getTitle())
                                .positiveButton(android.R.string.ok, new EasyAlertDialogFragment.OnClickListener() {
                                    @Override
                                    public void onClick(EasyAlertDialogFragment dialogFragment, int which) {
                                        // The same title serves as the dialog text and as the
                                        // title handed to the started action.
                                        EasyTypeAction.startAction(activity, token.getTitle(), token.getType(), token.getAction(), token.getArgs(), token.getAppid(), token.getGhid());
                                    }
                                }).negativeButton(android.R.string.cancel, null).show(activity);
                    }
                }, new Consumer<Throwable>() {
                    // Request errors are dropped, so no dialog or message appears, and the code
                    // stored earlier keeps the same clipboard text from being tried again.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                    }
                });
            }
        });
    }
}
