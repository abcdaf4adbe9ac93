/*
 * Inflates a rate-or-feedback bar into itself and wires its two buttons to one click handler.
 * showByTimes reads and updates preferences to decide whether the bar is due now. A click either
 * opens the market page or starts the feedback screen, and then hides the bar.
 */
package cn.drabevex.easyandroid.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyPreferences;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.system.MarketUtils;
import cn.drabevex.easyandroid.util.system.PackageManagerUtils;

/**
 * A bar inviting the user to rate the app in the market or to send feedback. Its content is
 * R.layout.comment_invite_layout: the invitation in android:id/message, the rate button in
 * android:id/button1 and the feedback button in android:id/button3. Either button hides the bar.
 */
public class CommentInviteLayout extends LinearLayout implements View.OnClickListener {

    public CommentInviteLayout(Context context) {
        this(context, null);
    }

    public CommentInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot true, the layout's views go directly under this LinearLayout, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.comment_invite_layout, this, true);
        // A missing button is tolerated, so a layout variant may leave either one out.
        View ok = findViewById(android.R.id.button1);
        if (ok != null) {
            ok.setOnClickListener(this);
        }
        View feedback = findViewById(android.R.id.button3);
        if (feedback != null) {
            feedback.setOnClickListener(this);
        }
    }

    /**
     * Counts this showing and returns 1 when the invite is to be shown now, else 0. As with the
     * invite on leaving the main screen, it comes on every (N+1)th showing (N = preference
     * "comment_invite_mod_num", default 5), at most once per app version, and never while the
     * store is reviewing the app.
     */
    public int showByTimes() {
        Context context = getContext();
        long verCode = PackageManagerUtils.getVersionCode(context);
        // Once a version code is stored, every later call on the same or an older app version
        // returns 0 without counting.
        if (EasyPreferences.isStoreVerify(context) || PreferencesUtils.get(context, "comment_invite_ver_code", 0L) >= verCode) {
            return 0;
        }
        // The counter only advances while the invite is still due for this version.
        int showTimes = PreferencesUtils.get(context, "comment_invite_show_times", 0) + 1;
        PreferencesUtils.set(context, "comment_invite_show_times", showTimes);
        int mod = PreferencesUtils.get(context, "comment_invite_mod_num", 5);
        // With the default mod of 5, calls one to four return 0 and the fifth returns 1, because 5
        // % 6 == 5. With a mod of 0, the very first call already shows the invite.
        if (showTimes % (mod + 1) == mod) {
            PreferencesUtils.set(context, "comment_invite_ver_code", verCode);
            return 1;
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }
        // Any clicked view other than button1 is treated as the feedback button.
        if (v.getId() == android.R.id.button1) {
            // Outside an EasyActivity the rate button opens nothing, but the bar is still hidden
            // below.
            if (getContext() instanceof EasyActivity) {
                MarketUtils.openAppDetail((EasyActivity) getContext());
            }
        } else {
            EasyTypeAction.startAction(getContext(), "", "class", "cn.drabevex.android.feedback.FeedbackActivity", "custom=from_comment_invite_layout");
        }
        setVisibility(GONE);
    }
}
