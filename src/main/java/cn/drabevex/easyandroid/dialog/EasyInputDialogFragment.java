/*
 * Builds a text-input dialog whose chained setters store options in a bundle under string keys,
 * which onCreateDialog reads back through getArguments() with defaults. The edit field is
 * prefilled with content and a hint, its cursor is placed after the content, and its line count is
 * capped. Positive and negative buttons hand the live EditText to their listeners and then always
 * dismiss. A cancel calls the cancel listener with a null EditText. Once the dialog is shown, the
 * field takes focus and the soft keyboard is requested.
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
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;
import cn.drabevex.easyandroid.util.system.KeyboardUtils;

public class EasyInputDialogFragment extends AppCompatBaseDialogFragment {

    public static EasyInputDialogFragment newInstance() {
        return new EasyInputDialogFragment();
    }

    public EasyInputDialogFragment() {
    }

    public EasyInputDialogFragment title(CharSequence title) {
        bundle.putCharSequence("title", title);
        return this;
    }

    public EasyInputDialogFragment title(int titleId) {
        bundle.putInt("titleId", titleId);
        return this;
    }

    public EasyInputDialogFragment content(CharSequence content) {
        bundle.putCharSequence("content", content);
        return this;
    }

    public EasyInputDialogFragment content(int contentId) {
        bundle.putInt("contentId", contentId);
        return this;
    }

    /**
     * Alias of content: both overloads store under the same "content" and "contentId" keys, so the
     * later call wins.
     */
    public EasyInputDialogFragment message(CharSequence content) {
        return content(content);
    }

    public EasyInputDialogFragment message(int contentId) {
        return content(contentId);
    }

    public EasyInputDialogFragment hint(String hint) {
        bundle.putCharSequence("hint", hint);
        return this;
    }

    public EasyInputDialogFragment hint(int hintId) {
        bundle.putInt("hintId", hintId);
        return this;
    }

    /**
     * Applied with setMaxLines; when unset, onCreateDialog uses 10.
     */
    public EasyInputDialogFragment maxLines(int maxLines) {
        bundle.putInt("maxLines", maxLines);
        return this;
    }

    public EasyInputDialogFragment center(boolean center) {
        bundle.putBoolean("center", center);
        return this;
    }

    public EasyInputDialogFragment vertical(boolean vertical) {
        bundle.putBoolean("vertical", vertical);
        return this;
    }

    /**
     * Defaults to true when absent. It is checked both when choosing setCancelable and again in
     * onCancel before the cancel listener runs.
     */
    public EasyInputDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    protected OnClickListener cancelListener;

    /**
     * One listener type serves all three exits. The buttons pass the dialog's EditText so the
     * caller can read the typed text, while the cancel path passes null.
     */
    public interface OnClickListener {
        void onClick(EasyInputDialogFragment inputDialogFragment, EditText editText);
    }

    /**
     * Also writes cancelable=true, so calling cancelable(false) afterwards leaves the dialog
     * cancelable through the listener check but stops onCancel from invoking it.
     */
    public EasyInputDialogFragment cancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        bundle.putBoolean("cancelable", true);
        return this;
    }

    protected OnClickListener positiveClickListener;

    /**
     * The positive button appears only when this text is non-empty. No validation runs: the
     * listener gets the field as it is and the dialog dismisses right after.
     */
    public EasyInputDialogFragment positiveButton(CharSequence positiveButtonText, OnClickListener positiveClickListener) {
        bundle.putCharSequence("positiveText", positiveButtonText);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public EasyInputDialogFragment positiveButton(int positiveButtonTextId, OnClickListener positiveClickListener) {
        bundle.putInt("positiveTextId", positiveButtonTextId);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    protected OnClickListener negativeClickListener;

    public EasyInputDialogFragment negativeButton(CharSequence negativeButtonText, OnClickListener negativeClickListener) {
        bundle.putCharSequence("negativeText", negativeButtonText);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public EasyInputDialogFragment negativeButton(int negativeButtonTextId, OnClickListener negativeClickListener) {
        bundle.putInt("negativeTextId", negativeButtonTextId);
        this.negativeClickListener = negativeClickListener;
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_input_layout, null);

        // An explicit center(boolean) overrides the config entry, where only "1" means centered.
        // The choice places the horizontal button row at CENTER or RIGHT and the title at CENTER
        // or LEFT.
        boolean center = BundleUtils.getExtra(getArguments(), "center", TextUtils.equals(ConfigUtils.getConfig(getContext(), "easy_dialog_gravity_center"), "1"));
        FrameLayout buttonLayout = ViewFindUtils.findView(dialogView, R.id.easy_dialog_button_layout);
        boolean vertical = BundleUtils.getExtra(getArguments(), "vertical", false);
        // The button layout is inflated into the FrameLayout first, since the positive and
        // negative button ids are looked up inside it further down.
        if (vertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewFindUtils.setGravity(dialogView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewFindUtils.setGravity(dialogView, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence title = BundleUtils.getExtra(getArguments(), "title", new Spanny());
        // Only a non-empty title is applied; otherwise the title view keeps what the layout gives
        // it.
        if (!TextUtils.isEmpty(title)) {
            ViewFindUtils.setTextFt(dialogView, R.id.easy_dialog_title, title);
            ViewFindUtils.setGravity(dialogView, R.id.easy_dialog_title, center ? Gravity.CENTER : Gravity.LEFT);
        }

        EditText editText = ViewFindUtils.findView(dialogView, R.id.easy_dialog_edit);
        editText.setHint(BundleUtils.getExtra(getArguments(), "hint", new Spanny()));
        editText.setText(BundleUtils.getExtra(getArguments(), "content", new Spanny()));
        // Reads "content" again and uses its length, so the cursor lands after the prefilled text:
        // a 5-character content gives selection index 5.
        editText.setSelection(BundleUtils.getExtra(getArguments(), "content", new Spanny()).length());
        editText.setMaxLines(BundleUtils.getExtra(getArguments(), "maxLines", 10));
        // Focusability is needed for requestFocus in showKeyboard to take effect when the dialog
        // opens.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        CharSequence positiveText = BundleUtils.getExtra(getArguments(), "positiveText", new Spanny());
        if (!TextUtils.isEmpty(positiveText)) {
            String defaultColor = ColorUtils.colorToString(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            // Uses the "button_color" preference when non-empty, otherwise the easy_action_color
            // resource as a string. The chosen value must parse with Color.parseColor to build the
            // 32 dp rounded background.
            String config = !TextUtils.isEmpty(PreferencesUtils.get(getContext(), "button_color", "")) ? PreferencesUtils.get(getContext(), "button_color", "") : defaultColor;
            ViewFindUtils.setBackground(dialogView, R.id.easy_dialog_button_positive, DrawableUtils.getRadiusGradientDrawable(getContext(), Color.parseColor(config), true, DimenUtils.dp2px(getContext(), 32.0F)));
            ViewFindUtils.setVisible(dialogView, R.id.easy_dialog_button_positive, true);
            ViewFindUtils.setTextFt(dialogView, R.id.easy_dialog_button_positive, positiveText);
            ViewFindUtils.setOnClickListener(dialogView, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(EasyInputDialogFragment.this, editText);
                    }
                    // Dismissal follows the listener, so the EditText passed in still holds the
                    // user's text during the callback.
                    EasyInputDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = BundleUtils.getExtra(getArguments(), "negativeText", new Spanny());
        // Shown only for non-empty text. It mirrors the positive path and hands over the same
        // EditText.
        if (!TextUtils.isEmpty(negativeText)) {
            ViewFindUtils.setVisible(dialogView, R.id.easy_dialog_button_negative, true);
            ViewFindUtils.setTextFt(dialogView, R.id.easy_dialog_button_negative, negativeText);
            ViewFindUtils.setOnClickListener(dialogView, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(EasyInputDialogFragment.this, editText);
                    }
                    EasyInputDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        // The dialog is cancelable by back press when a cancel listener exists or the "cancelable"
        // flag is true, which is its default.
        boolean hasButton = cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true);
        setCancelable(hasButton);

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
        // The keyboard request is deferred to onShow because during onCreateDialog the field has
        // no visible window yet to receive input focus.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showKeyboard(editText);
            }
        });
        // Outside touches never close the dialog, so cancelling happens only through back presses
        // when allowed.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel listener gets null rather than the EditText, so its implementations must not
        // read text from that argument.
        super.onCancel(dialog);
        if (cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            cancelListener.onClick(EasyInputDialogFragment.this, null);
        }
    }

    /**
     * Null-safe: it requests focus first so the keyboard attaches to this field, then asks
     * KeyboardUtils to show it.
     */
    public void showKeyboard(EditText editText) {
        if (editText != null) {
            editText.requestFocus();
            KeyboardUtils.showKeyboard(editText);
        }
    }
}
