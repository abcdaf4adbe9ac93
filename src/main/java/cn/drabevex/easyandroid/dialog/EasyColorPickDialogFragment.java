/*
 * Builds a color-picking dialog from options that its chained setters store in a bundle under
 * string keys and that onCreateDialog reads back through getArguments() with defaults. Tapping a
 * swatch in the flow layout highlights it and copies its tag into the input field. The positive
 * button normalises and checks that text, hands it to the color listener and then dismisses.
 * Listeners live in fields, and the caller can tell the three exits apart by the which argument:
 * -1 for a chosen color, BUTTON_NEGATIVE for the negative button and BUTTON_NEUTRAL for a cancel.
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
import android.view.ViewGroup;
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
import cn.drabevex.easyandroid.view.flowlayout.FlowLayout;

public class EasyColorPickDialogFragment extends AppCompatBaseDialogFragment {

    public static EasyColorPickDialogFragment newInstance() {
        return new EasyColorPickDialogFragment();
    }

    public EasyColorPickDialogFragment() {
    }

    public EasyColorPickDialogFragment title(CharSequence title) {
        bundle.putCharSequence("title", title);
        return this;
    }

    public EasyColorPickDialogFragment title(int titleId) {
        bundle.putInt("titleId", titleId);
        return this;
    }

    public EasyColorPickDialogFragment selectColor(String selectColor) {
        bundle.putCharSequence("selectColor", selectColor);
        return this;
    }

    /**
     * The color int is turned into its string form by ColorUtils before storing, so both overloads
     * leave a string under the one "selectColor" key.
     */
    public EasyColorPickDialogFragment selectColor(int selectColorId) {
        bundle.putCharSequence("selectColor", ColorUtils.colorToString(selectColorId));
        return this;
    }

    /**
     * When never called, onCreateDialog falls back to the "easy_dialog_gravity_center" config
     * entry, and only the exact value "1" counts as centered.
     */
    public EasyColorPickDialogFragment center(boolean center) {
        bundle.putBoolean("center", center);
        return this;
    }

    public EasyColorPickDialogFragment vertical(boolean vertical) {
        bundle.putBoolean("vertical", vertical);
        return this;
    }

    /**
     * Read twice: once to decide setCancelable and again in onCancel to decide whether
     * cancelListener fires; it defaults to true when absent.
     */
    public EasyColorPickDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * Invoked from onCancel with BUTTON_NEUTRAL as which. A non-null value alone also keeps the
     * dialog cancelable in onCreateDialog.
     */
    protected EasyColorPickDialogFragment.OnClickListener cancelListener;


    /**
     * Shared by the cancel and negative paths, which pass BUTTON_NEUTRAL and BUTTON_NEGATIVE
     * respectively as which.
     */
    public interface OnClickListener {
        void onClick(EasyColorPickDialogFragment colorPickDialogFragment, int which);
    }

    /**
     * Writes cancelable=true as well, so whichever of this and cancelable(boolean) is called last
     * decides the flag that onCancel checks.
     */
    public EasyColorPickDialogFragment cancelListener(EasyColorPickDialogFragment.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        bundle.putBoolean("cancelable", true);
        return this;
    }

    protected OnColorSelectListener positiveClickListener;

    /**
     * The color string always starts with "#" and has 7 or 9 characters, because the positive
     * button only calls this after those checks and a successful Color.parseColor.
     */
    public interface OnColorSelectListener {
        void onColorSelected(EasyColorPickDialogFragment colorPickDialogFragment, String color, int which);
    }

    /**
     * The button is shown only when this text is non-empty. A null listener still leaves a button
     * that validates the input and dismisses.
     */
    public EasyColorPickDialogFragment positiveButton(CharSequence positiveButtonText, EasyColorPickDialogFragment.OnColorSelectListener positiveClickListener) {
        bundle.putCharSequence("positiveText", positiveButtonText);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public EasyColorPickDialogFragment positiveButton(int positiveButtonTextId, EasyColorPickDialogFragment.OnColorSelectListener positiveClickListener) {
        bundle.putInt("positiveTextId", positiveButtonTextId);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    protected EasyColorPickDialogFragment.OnClickListener negativeClickListener;

    public EasyColorPickDialogFragment negativeButton(CharSequence negativeButtonText, EasyColorPickDialogFragment.OnClickListener negativeClickListener) {
        bundle.putCharSequence("negativeText", negativeButtonText);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public EasyColorPickDialogFragment negativeButton(int negativeButtonTextId, EasyColorPickDialogFragment.OnClickListener negativeClickListener) {
        bundle.putInt("negativeTextId", negativeButtonTextId);
        this.negativeClickListener = negativeClickListener;
        return this;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_color_pick_layout, null);

        // An explicit center(boolean) wins; otherwise the config entry decides. The value governs
        // both the horizontal button row (CENTER or RIGHT) and the title (CENTER or LEFT).
        boolean center = BundleUtils.getExtra(getArguments(), "center", TextUtils.equals(ConfigUtils.getConfig(getContext(), "easy_dialog_gravity_center"), "1"));
        FrameLayout buttonLayout = ViewFindUtils.findView(dialogView, R.id.easy_dialog_button_layout);
        boolean vertical = BundleUtils.getExtra(getArguments(), "vertical", false);
        // The chosen button layout is inflated into the FrameLayout before any button lookup,
        // because the positive and negative ids below are found inside it. A vertical row is
        // always centered, whatever center says.
        if (vertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewFindUtils.setGravity(dialogView, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewFindUtils.setGravity(dialogView, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        CharSequence title = BundleUtils.getExtra(getArguments(), "title", new Spanny());
        // A title is applied only when non-empty. Otherwise the title view is left as inflated.
        if (!TextUtils.isEmpty(title)) {
            ViewFindUtils.setTextFt(dialogView, R.id.easy_dialog_title, title);
            ViewFindUtils.setGravity(dialogView, R.id.easy_dialog_title, center ? Gravity.CENTER : Gravity.LEFT);
        }

        // Each flow child must be a ViewGroup whose first child is a swatch carrying its color
        // string as a tag. Only the swatch gets the click listener, while the highlight goes on
        // its wrapper.
        FlowLayout flowLayout = ViewFindUtils.findView(dialogView, R.id.easy_color_pick_dialog_flow_layout);
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) flowLayout.getChildAt(i);
            View colorLayoutView = viewGroup.getChildAt(0);
            colorLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the highlight on every wrapper first, so at most one swatch appears
                    // selected after each tap.
                    for (int j = 0; j < flowLayout.getChildCount(); j++) {
                        ((ViewGroup) flowLayout.getChildAt(j)).setBackgroundColor(Color.TRANSPARENT);
                    }
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    viewGroup.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.easy_action_color));
                    // toString() requires a non-null tag on every swatch. The copied text is what
                    // the positive button later reads, so a tap only fills the field and does not
                    // confirm.
                    String color = view.getTag().toString();
                    ViewFindUtils.setText(dialogView, R.id.easy_color_pick_dialog_input_edit, color);
                }
            });
        }

        CharSequence positiveText = BundleUtils.getExtra(getArguments(), "positiveText", new Spanny());
        // The button's background color comes from the "button_color" preference when it is
        // non-empty, and from the easy_action_color resource otherwise. Either way the value must
        // be a string Color.parseColor accepts, and it is passed with 32 dp converted by dp2px to
        // build the rounded drawable.
        if (!TextUtils.isEmpty(positiveText)) {
            String defaultColor = ColorUtils.colorToString(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            String config = !TextUtils.isEmpty(PreferencesUtils.get(getContext(), "button_color", "")) ? PreferencesUtils.get(getContext(), "button_color", "") : defaultColor;
            ViewFindUtils.setBackground(dialogView, R.id.easy_dialog_button_positive, DrawableUtils.getRadiusGradientDrawable(getContext(), Color.parseColor(config), true, DimenUtils.dp2px(getContext(), 32.0F)));
            ViewFindUtils.setVisible(dialogView, R.id.easy_dialog_button_positive, true);
            ViewFindUtils.setTextFt(dialogView, R.id.easy_dialog_button_positive, positiveText);
            ViewFindUtils.setOnClickListener(dialogView, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EditText editText = ViewFindUtils.findView(dialogView, R.id.easy_color_pick_dialog_input_edit);
                    String inputColor = editText != null && editText.getText() != null ? editText.getText().toString() : "";
                    // Lets the user type bare hex digits: "ff0000" becomes "#ff0000".
                    if (!inputColor.startsWith("#")) {
                        inputColor = "#" + inputColor;
                    }
                    // Accepts only #RRGGBB (7 characters) or #AARRGGBB (9 characters). For example
                    // "#fff" has length 4 and is ignored with no feedback, leaving the dialog
                    // open.
                    if (inputColor.length() == 7 || inputColor.length() == 9) {
                        try {
                            // Used only as a check: a length-7 string with a non-hex digit, such
                            // as "#gg0000", throws here, so neither the listener nor the dismiss
                            // runs.
                            Color.parseColor(inputColor);
                            if (positiveClickListener != null) {
                                positiveClickListener.onColorSelected(EasyColorPickDialogFragment.this, inputColor, -1);
                            }
                            // Dismissal comes after the listener, so the callback runs while the
                            // fragment is still attached.
                            EasyColorPickDialogFragment.this.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            // invalid color input keeps the dialog open
                        }
                    }
                }
            });
        }

        CharSequence negativeText = BundleUtils.getExtra(getArguments(), "negativeText", new Spanny());
        // Unlike the positive path, this button always dismisses after the optional listener, with
        // no input check.
        if (!TextUtils.isEmpty(negativeText)) {
            ViewFindUtils.setVisible(dialogView, R.id.easy_dialog_button_negative, true);
            ViewFindUtils.setTextFt(dialogView, R.id.easy_dialog_button_negative, negativeText);
            ViewFindUtils.setOnClickListener(dialogView, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(EasyColorPickDialogFragment.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    EasyColorPickDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        // Back-press cancelling is allowed when a cancel listener exists or the "cancelable" flag
        // is true, which is its default.
        boolean hasButton = cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true);
        setCancelable(hasButton);

        AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
        // Touches outside never dismiss, even when the dialog is cancelable, so only back presses
        // reach onCancel.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * The listener fires only if it is set and the flag is still true at cancel time.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            cancelListener.onClick(EasyColorPickDialogFragment.this, DialogInterface.BUTTON_NEUTRAL);
        }
    }
}
