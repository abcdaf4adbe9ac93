/*
 * Alert dialog configured by chained setters: text, options and resource ids go into the inherited
 * bundle, while listeners stay in fields. show checks the show-once record, then hands the bundle
 * to the base show, which resolves ids into text. onCreateDialog then reads the arguments to
 * inflate the layout, choose button direction and alignment, and fill the title, content and
 * buttons. Alternatively, it replaces the buttons and content with a clickable item list. Each
 * button or item click calls its listener and then dismisses; a cancel may call cancelListener
 * with 0.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.ConfigUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;
import cn.drabevex.easyandroid.util.res.ColorUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.util.res.DrawableUtils;

import java.util.List;

public class EasyAlertDialogFragment extends AppCompatBaseDialogFragment {

    /**
     * Listeners live only in these fields, not in the bundle. A fragment recreated by the system
     * through the empty constructor has none of them, so its clicks only dismiss.
     */
    protected OnClickListener cancelListener;
    protected OnClickListener positiveClickListener;
    protected OnClickListener negativeClickListener;
    protected OnClickListener neutralClickListener;
    protected OnClickListener itemClickListener;

    public EasyAlertDialogFragment() {
    }

    public static EasyAlertDialogFragment newInstance() {
        return new EasyAlertDialogFragment();
    }

    public EasyAlertDialogFragment title(CharSequence title) {
        bundle.putCharSequence("title", title);
        return this;
    }

    /**
     * Stored as titleId and resolved into title by the base show. Because resolving happens at
     * show time, an id wins over a text title whatever the call order.
     */
    public EasyAlertDialogFragment title(int titleId) {
        bundle.putInt("titleId", titleId);
        return this;
    }

    public EasyAlertDialogFragment content(CharSequence content) {
        bundle.putCharSequence("content", content);
        return this;
    }

    public EasyAlertDialogFragment content(int contentId) {
        bundle.putInt("contentId", contentId);
        return this;
    }

    /**
     * message(CharSequence) and content(CharSequence) write the same key, so the last call wins.
     */
    public EasyAlertDialogFragment message(CharSequence content) {
        return content(content);
    }

    public EasyAlertDialogFragment message(int contentId) {
        return content(contentId);
    }

    /**
     * Applied to the content text only when size is greater than zero, in the given TypedValue
     * unit. It is applied after the long-content shrink, so it overrides that.
     */
    public EasyAlertDialogFragment textSize(int unit, int size) {
        bundle.putInt("textSize", size);
        bundle.putInt("textUnit", unit);
        return this;
    }

    /**
     * Without this call, centering follows the easy_dialog_gravity_center config value and is true
     * only when that value is exactly 1.
     */
    public EasyAlertDialogFragment center(boolean center) {
        bundle.putBoolean("center", center);
        return this;
    }

    /**
     * Vertical buttons are always centered; horizontal ones are centered or right-aligned
     * depending on center.
     */
    public EasyAlertDialogFragment vertical(boolean vertical) {
        bundle.putBoolean("vertical", vertical);
        return this;
    }

    /**
     * The shown-once record is keyed by the MD5 of the content text, so show-once dialogs with
     * equal content share one record.
     */
    public EasyAlertDialogFragment showOnce(boolean showOnce) {
        bundle.putBoolean("showOnce", showOnce);
        return this;
    }

    public EasyAlertDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * Also sets cancelable to true. A later cancelable(false) still leaves the dialog cancelable,
     * because a non-null listener alone enables that in onCreateDialog, but onCancel then skips
     * the listener.
     */
    public EasyAlertDialogFragment cancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        bundle.putBoolean("cancelable", true);
        return this;
    }

    /**
     * The button appears only when the text is non-empty. With a null listener, the button still
     * dismisses the dialog.
     */
    public EasyAlertDialogFragment positiveButton(CharSequence positiveText, OnClickListener positiveClickListener) {
        bundle.putCharSequence("positiveText", positiveText);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    /**
     * Stored under positiveTextId and resolved into positiveText by the base show.
     */
    public EasyAlertDialogFragment positiveButton(int positiveTextId, OnClickListener positiveClickListener) {
        bundle.putInt("positiveTextId", positiveTextId);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public EasyAlertDialogFragment negativeButton(CharSequence negativeText, OnClickListener negativeClickListener) {
        bundle.putCharSequence("negativeText", negativeText);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public EasyAlertDialogFragment negativeButton(int negativeTextId, OnClickListener negativeClickListener) {
        bundle.putInt("negativeTextId", negativeTextId);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public EasyAlertDialogFragment neutralButton(CharSequence neutralText, OnClickListener neutralClickListener) {
        bundle.putCharSequence("neutralText", neutralText);
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    public EasyAlertDialogFragment neutralButton(int neutralTextId, OnClickListener neutralClickListener) {
        bundle.putInt("neutralTextId", neutralTextId);
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    /**
     * The list must not be null; it is copied into an array. Any non-empty items hide all buttons
     * and the content in onCreateDialog.
     */
    public EasyAlertDialogFragment items(List<? extends CharSequence> items, OnClickListener itemClickListener) {
        bundle.putCharSequenceArray("items", (items.toArray(new CharSequence[items.size()])));
        this.itemClickListener = itemClickListener;
        return this;
    }

    public EasyAlertDialogFragment items(CharSequence[] items, OnClickListener itemClickListener) {
        bundle.putCharSequenceArray("items", items);
        this.itemClickListener = itemClickListener;
        return this;
    }

    /**
     * itemsId ends in sId, so the base show reads it as a string-array resource and stores the
     * result under items.
     */
    public EasyAlertDialogFragment items(int itemsId, OnClickListener itemClickListener) {
        bundle.putInt("itemsId", itemsId);
        this.itemClickListener = itemClickListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent; setView below makes it the AlertDialog's content.
        View dialogAlertLayout = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_alert_layout, null);

        // dialog样式是否居中
        boolean center = BundleUtils.getExtra(getArguments(), "center", TextUtils.equals(ConfigUtils.getConfig(getContext(), "easy_dialog_gravity_center"), "1"));

        // 垂直按钮还是水平按钮
        FrameLayout dialogButtonLayout = (FrameLayout) ViewFindUtils.findView(dialogAlertLayout, R.id.easy_dialog_button_layout);
        // Only one of the two button layouts is inflated into the frame; the default is
        // horizontal.
        boolean vertical = BundleUtils.getExtra(getArguments(), "vertical", false);
        if (vertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, dialogButtonLayout);
            ViewFindUtils.setGravity(dialogAlertLayout, R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, dialogButtonLayout);
            ViewFindUtils.setGravity(dialogAlertLayout, R.id.easy_dialog_button_horizontal_layout, center ? Gravity.CENTER : Gravity.RIGHT);
        }

        // An empty Spanny is the default, so a missing title leaves the title view untouched; only
        // non-empty text is set and aligned.
        CharSequence title = BundleUtils.getExtra(getArguments(), "title", new Spanny());
        if (!TextUtils.isEmpty(title)) {
            ViewFindUtils.setTextFt(dialogAlertLayout, R.id.easy_dialog_title, title);
            ViewFindUtils.setGravity(dialogAlertLayout, R.id.easy_dialog_title, (center ? Gravity.CENTER : Gravity.LEFT));
        }

        CharSequence content = BundleUtils.getExtra(getArguments(), "content", new Spanny());
        if (!TextUtils.isEmpty(content)) {
            ViewFindUtils.setTextFt(dialogAlertLayout, R.id.easy_dialog_content, content);
            // Spannable content gets LinkMovementMethod so clickable spans respond to taps; plain
            // strings keep the default behaviour.
            if (content instanceof Spannable) {
                ((TextView) ViewFindUtils.findView(dialogAlertLayout, R.id.easy_dialog_content)).setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Content of 200 characters or more is shrunk to 12dp converted to pixels. For
            // example, 199 characters keep the layout size and 200 do not.
            if (content.length() >= 200) {
                ViewFindUtils.setTextSize(dialogAlertLayout, R.id.easy_dialog_content, TypedValue.COMPLEX_UNIT_PX, DimenUtils.dp2px(getContext(), 12f));
            }
        }

        // Runs after the shrink above, so a size from textSize replaces it. The default of 0 keeps
        // the current size.
        int textSize = BundleUtils.getExtra(getArguments(), "textSize", 0);
        if (textSize > 0) {
            int textUnit = BundleUtils.getExtra(getArguments(), "textUnit", TypedValue.COMPLEX_UNIT_PX);
            ViewFindUtils.setTextSize(dialogAlertLayout, R.id.easy_dialog_content, textUnit, textSize);
        }


        CharSequence positive = BundleUtils.getExtra(getArguments(), "positiveText", new Spanny());
        if (!TextUtils.isEmpty(positive)) {
            String defButtonColor = ColorUtils.colorToString(ContextCompat.getColor(getContext(), R.color.easy_action_color));
            // A non-empty button_color preference overrides the default action color. The stored
            // string must be one that Color.parseColor accepts, such as #RRGGBB.
            String buttonColor = (!TextUtils.isEmpty(PreferencesUtils.get(getContext(), "button_color", "")) ? PreferencesUtils.get(getContext(), "button_color", "") : defButtonColor);
            // Only the positive button gets a background drawable built from that color here; the
            // negative and neutral buttons keep their layout styling.
            ViewFindUtils.setBackground(dialogAlertLayout, R.id.easy_dialog_button_positive, DrawableUtils.getRadiusGradientDrawable(getContext(), Color.parseColor(buttonColor), true, DimenUtils.dp2px(getContext(), 32f)));
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_button_positive, true);
            ViewFindUtils.setTextFt(dialogAlertLayout, R.id.easy_dialog_button_positive, positive);
            ViewFindUtils.setOnClickListener(dialogAlertLayout, R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dismiss, so it receives a dialog that is still
                    // showing. The dismiss happens whether or not a listener is set.
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(EasyAlertDialogFragment.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negative = BundleUtils.getExtra(getArguments(), "negativeText", new Spanny());
        if (!TextUtils.isEmpty(negative)) {
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_button_negative, true);
            ViewFindUtils.setTextFt(dialogAlertLayout, R.id.easy_dialog_button_negative, negative);
            ViewFindUtils.setOnClickListener(dialogAlertLayout, R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(EasyAlertDialogFragment.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        CharSequence neutral = BundleUtils.getExtra(getArguments(), "neutralText", new Spanny());
        if (!TextUtils.isEmpty(neutral)) {
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_button_neutral, true);
            ViewFindUtils.setTextFt(dialogAlertLayout, R.id.easy_dialog_button_neutral, neutral);
            ViewFindUtils.setOnClickListener(dialogAlertLayout, R.id.easy_dialog_button_neutral, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (neutralClickListener != null) {
                        neutralClickListener.onClick(EasyAlertDialogFragment.this, DialogInterface.BUTTON_NEUTRAL);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence[] items = BundleUtils.getExtra(getArguments(), "items", new CharSequence[]{});
        if (items != null && items.length > 0) {
            // In list mode the buttons are hidden even if configured, so their listeners cannot be
            // reached.
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_button_positive, false);
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_button_negative, false);
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_button_neutral, false);
            int padding = DimenUtils.dp2px(getContext(), 4f);
            int paddingx = DimenUtils.dp2px(getContext(), 20f);
            // Without a title, the title is hidden and the outer layout gets 4dp top and bottom
            // padding. With a title, the top padding grows to 20dp and the scroll view gets 4dp
            // above the list.
            if (TextUtils.isEmpty(title)) {
                ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_title, false);
                ViewFindUtils.setPadding(dialogAlertLayout, R.id.easy_dialog_layout, 0, padding, 0, padding);
                ViewFindUtils.setPadding(dialogAlertLayout, R.id.easy_dialog_content_scrollview, 0, 0, 0, 0);
            } else {
                ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_title, true);
                ViewFindUtils.setPadding(dialogAlertLayout, R.id.easy_dialog_layout, 0, paddingx, 0, padding);
                ViewFindUtils.setPadding(dialogAlertLayout, R.id.easy_dialog_content_scrollview, 0, padding, 0, 0);
            }
            // Content text is hidden in list mode even when set.
            ViewFindUtils.setVisible(dialogAlertLayout, R.id.easy_dialog_content, false);

            LinearLayout itemLayout = (LinearLayout) ViewFindUtils.findView(dialogAlertLayout, R.id.easy_dialog_content_layout);
            itemLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.length; i++) {
                CharSequence item = items[i];
                View listItemLayout = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_list_item_layout, null);
                ViewFindUtils.setTextFt(listItemLayout, R.id.easy_dialog_list_item_content, item);
                // The position is stored as a tag and read back with toString and parseInt, so the
                // listener receives the item's index, for example 2 for the third item.
                listItemLayout.setTag(R.id.easy_dialog_list_item_content, i);
                listItemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(EasyAlertDialogFragment.this, Integer.parseInt(v.getTag(R.id.easy_dialog_list_item_content).toString()));
                        }
                        dismissAllowingStateLoss();
                    }
                });
                itemLayout.addView(listItemLayout);
            }
        }

        // Cancelable when a cancel listener exists, or when the cancelable flag is true or absent.
        setCancelable((this.cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true)));

        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(dialogAlertLayout).create();
        // Touches outside never close the dialog, even when it is cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener runs only when the cancelable flag is true or absent. It receives which = 0
        // rather than a DialogInterface button constant.
        if (this.cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            this.cancelListener.onClick(this, 0);
        }
    }

    @Override
    public void show(EasyActivity easyActivity, FragmentManager fragmentManager) {
        // Content set by resource id is not resolved until super.show, so its text is looked up
        // here; otherwise all such dialogs would share the flag of an empty content.
        String content = this.bundle.containsKey("contentId") ? easyActivity.getString(this.bundle.getInt("contentId")) : BundleUtils.getExtra(this.bundle, "content", "");
        // The show-once setting is read before anything is shown, because a skipped dialog must
        // never reach the base show.
        boolean showOnce = BundleUtils.getExtra(this.bundle, "showOnce", false);
        boolean shownOnce = PreferencesUtils.get(easyActivity, "shown_" + MD5Utils.md5(content), false);
        // When the dialog was already shown once, nothing appears and the positive listener is
        // called as if the positive button were tapped. No other listener is called.
        if (showOnce) {
            if (shownOnce) {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                }
                return;
            }
            // The record is saved when show is called, before the dialog is added.
            PreferencesUtils.set(easyActivity, "shown_" + MD5Utils.md5(content), true);
        }

        super.show(easyActivity, fragmentManager);
    }

    /**
     * which is BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL for buttons, the zero-based
     * position for list items, and 0 for a cancel.
     */
    public interface OnClickListener {
        void onClick(EasyAlertDialogFragment dialog, int which);
    }
}
