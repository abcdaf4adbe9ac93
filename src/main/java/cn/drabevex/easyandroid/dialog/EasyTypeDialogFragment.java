/*
 * Builds an alert-style dialog with a title, a content text, an optional network image and up to
 * two buttons. The chained setters write options into the inherited bundle and keep the click
 * listeners in fields; onCreateDialog reads the same keys back from getArguments(). Each part
 * appears only when its value is non-empty. The positive button calls its listener, or if there is
 * none and both type and action are set, passes the stored strings to EasyTypeAction.startAction.
 * Either button then dismisses the dialog, and cancelling depends on both cancelListener and the
 * "cancelable" flag.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

public class EasyTypeDialogFragment extends AppCompatBaseDialogFragment {
    @NonNull
    public static EasyTypeDialogFragment newInstance() {
        return new EasyTypeDialogFragment();
    }

    /**
     * whichButton is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE for the buttons, and
     * BUTTON_NEUTRAL when the dialog is cancelled.
     */
    public interface OnClickListener {
        void onClick(EasyTypeDialogFragment dialog, int whichButton);
    }

    /**
     * Listeners are held as fields, not in the bundle; onCreateDialog and onCancel check each one
     * for null before use.
     */
    protected OnClickListener cancelListener;
    protected OnClickListener positiveClickListener;
    protected OnClickListener negativeClickListener;

    @NonNull
    public EasyTypeDialogFragment title(CharSequence title) {
        // Only "title" is read when building the dialog; the resource id stored by the int
        // overload below becomes "title" text in AppCompatBaseDialogFragment.show.
        bundle.putCharSequence("title", title);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment title(@StringRes int id) {
        // AppCompatBaseDialogFragment.show turns "titleId" into the "title" text before the
        // dialog is built.
        bundle.putInt("titleId", id);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment content(CharSequence content) {
        bundle.putCharSequence("content", content);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment content(@StringRes int id) {
        // As with titleId, show turns "contentId" into the "content" text.
        bundle.putInt("contentId", id);
        return this;
    }

    /**
     * message and content write the same keys ("content" or "contentId"), so whichever of them is
     * called last wins.
     */
    @NonNull
    public EasyTypeDialogFragment message(CharSequence message) {
        return content(message);
    }

    @NonNull
    public EasyTypeDialogFragment message(@StringRes int id) {
        return content(id);
    }

    @NonNull
    public EasyTypeDialogFragment img(String img) {
        bundle.putString("img", img);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment type(String type) {
        bundle.putString("type", type);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment action(String action) {
        bundle.putString("action", action);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment args(String args) {
        bundle.putString("args", args);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment appid(String appid) {
        bundle.putString("appid", appid);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment ghid(String ghid) {
        bundle.putString("ghid", ghid);
        return this;
    }

    /**
     * If center is never set, onCreateDialog falls back to the config value
     * "easy_dialog_gravity_center"; the flag moves the title and a horizontal button row, but not
     * vertical buttons.
     */
    @NonNull
    public EasyTypeDialogFragment center(boolean center) {
        bundle.putBoolean("center", center);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment vertical(boolean vertical) {
        bundle.putBoolean("vertical", vertical);
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * This forces "cancelable" to true, overriding an earlier cancelable(false). A later
     * cancelable(false) still leaves the dialog cancelable, because setCancelable also checks for
     * the listener, but it stops onCancel from calling the listener.
     */
    @NonNull
    public EasyTypeDialogFragment cancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        bundle.putBoolean("cancelable", true);
        return this;
    }

    /**
     * The button is shown only for non-empty text; passing a null listener lets a click fall
     * through to the type/action route instead.
     */
    @NonNull
    public EasyTypeDialogFragment positiveButton(CharSequence positiveText, OnClickListener positiveClickListener) {
        bundle.putCharSequence("positiveText", positiveText);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment positiveButton(@StringRes int id, OnClickListener positiveClickListener) {
        // show turns "positiveTextId" into "positiveText", which makes the positive button
        // appear.
        bundle.putInt("positiveTextId", id);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment negativeButton(CharSequence negativeText, OnClickListener negativeClickListener) {
        bundle.putCharSequence("negativeText", negativeText);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    @NonNull
    public EasyTypeDialogFragment negativeButton(@StringRes int id, OnClickListener negativeClickListener) {
        // Likewise "negativeTextId" becomes "negativeText", which the negative button needs.
        bundle.putInt("negativeTextId", id);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The parent is null because the AlertDialog supplies the container through setView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_type_layout, null);

        // An explicit "center" argument wins over the config. For example, with no center() call
        // and a config value of "1", the title and horizontal buttons are centered; with "0" or no
        // value, the title is left-aligned and the buttons are right-aligned.
        boolean center = BundleUtils.getExtra(getArguments(), "center", TextUtils.equals(ConfigUtils.getConfig(getContext(), "easy_dialog_gravity_center"), "1"));

        FrameLayout buttonLayout = (FrameLayout) ViewFindUtils.findView(view, R.id.easy_dialog_button_layout);
        boolean vertical = BundleUtils.getExtra(getArguments(), "vertical", false);
        // The chosen button row is inflated into easy_dialog_button_layout, so both buttons' ids
        // resolve against whichever layout was added; a vertical row is always centered.
        if (vertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);

            ViewFindUtils.setGravity(view, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);

            ViewFindUtils.setGravity(view, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        // An empty Spanny default makes a missing key count as empty, so the title view keeps its
        // layout state.
        CharSequence title = BundleUtils.getExtra(getArguments(), "title", new Spanny());
        if (!TextUtils.isEmpty(title)) {
            ViewFindUtils.setTextFt(view, R.id.easy_dialog_title, title);
            ViewFindUtils.setGravity(view, R.id.easy_dialog_title, center ? Gravity.CENTER : Gravity.LEFT);
        }

        CharSequence content = BundleUtils.getExtra(getArguments(), "content", new Spanny());
        if (!TextUtils.isEmpty(content)) {
            ViewFindUtils.setTextFt(view, R.id.easy_dialog_content, content);
        }

        // The image is shown only for an http or https URL; any other value, including a local
        // path, hides it with GONE so it takes no space.
        String img = BundleUtils.getExtra(getArguments(), "img", "");
        if (!TextUtils.isEmpty(img) && URLUtil.isNetworkUrl(img)) {
            ViewFindUtils.setVisibility(view, R.id.easy_dialog_img, View.VISIBLE);
            ViewFindUtils.setImageUrl(view, R.id.easy_dialog_img, this, img, R.drawable.image_default_transparent);
        } else {
            ViewFindUtils.setVisibility(view, R.id.easy_dialog_img, View.GONE);
        }

        CharSequence positiveText = BundleUtils.getExtra(getArguments(), "positiveText", new Spanny());
        if (!TextUtils.isEmpty(positiveText)) {
            // A non-empty "button_color" preference replaces the resource color; the string must
            // be in a form Color.parseColor accepts, or parsing throws and the dialog is not
            // built. The background is a rounded drawable with a radius of 32dp.
            String defaultColor = ColorUtils.colorToString(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            String buttonColor = !TextUtils.isEmpty(PreferencesUtils.get(getContext(), "button_color", "")) ? PreferencesUtils.get(getContext(), "button_color", "") : defaultColor;
            ViewFindUtils.setBackground(view, R.id.easy_dialog_button_positive, DrawableUtils.getRadiusGradientDrawable(getContext(), Color.parseColor(buttonColor), true, DimenUtils.dp2px(getContext(), 32)));
            ViewFindUtils.setVisible(view, R.id.easy_dialog_button_positive, true);
            ViewFindUtils.setTextFt(view, R.id.easy_dialog_button_positive, positiveText);
            ViewFindUtils.setOnClickListener(view, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A set listener takes precedence and skips the action route; with no listener
                    // and no type or action, the click only dismisses.
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(EasyTypeDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
                    } else if (!TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "type", "")) && !TextUtils.isEmpty(BundleUtils.getExtra(getArguments(), "action", ""))) {
                        String title = BundleUtils.getExtra(getArguments(), "title", "");
                        String type = BundleUtils.getExtra(getArguments(), "type", "");
                        String action = BundleUtils.getExtra(getArguments(), "action", "");
                        String args = BundleUtils.getExtra(getArguments(), "args", "");
                        String appid = BundleUtils.getExtra(getArguments(), "appid", "");
                        String ghid = BundleUtils.getExtra(getArguments(), "ghid", "");
                        EasyTypeAction.startAction(getActivity(), title, type, action, args, appid, ghid);
                    }
                    // Dismissal happens on every branch; the state-loss variant avoids an
                    // exception if the click arrives after the state has been saved.
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = BundleUtils.getExtra(getArguments(), "negativeText", new Spanny());
        if (!TextUtils.isEmpty(negativeText)) {
            ViewFindUtils.setVisible(view, R.id.easy_dialog_button_negative, true);
            ViewFindUtils.setTextFt(view, R.id.easy_dialog_button_negative, negativeText);
            ViewFindUtils.setOnClickListener(view, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(EasyTypeDialogFragment.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        // Example: cancelable(false) with no cancel listener gives a dialog that Back cannot
        // close, so only a button can.
        setCancelable(cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true));

        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view).create();
        // Touches outside never cancel, so Back is the only way to cancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            cancelListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
