/*
 * Builds and shows an AlertDialog-based dialog fragment through chained setters. Text, item
 * arrays, flags and checked state go into the inherited bundle, while listeners are kept in
 * fields. onCreateDialog reads the text keys back and adds only the parts that hold non-empty
 * values. Button and list clicks pass the fragment itself to the matching listener and then
 * dismiss the dialog, while multi-choice clicks only report the change. For a show-once dialog
 * whose content was already shown, show can report a positive click instead of showing anything,
 * and onCancel passes cancellation on to the cancel listener.
 */
package cn.drabevex.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.encryption.MD5Utils;

import java.util.List;

public class EasyAppDialogFragment extends AppCompatBaseDialogFragment {
    /**
     * Listeners are held only in these fields and are never written to the bundle.
     */
    protected OnClickListener cancelListener;
    protected OnClickListener positiveClickListener;
    protected OnClickListener negativeClickListener;
    protected OnClickListener neutralClickListener;
    /**
     * Plain items and single-choice items share this one field, so whichever setter runs last
     * decides the listener.
     */
    protected OnClickListener itemClickListener;
    protected OnMultiChoiceClickListener multiChoiceClickListener;

    public EasyAppDialogFragment() {

    }

    public static EasyAppDialogFragment newInstance() {
        EasyAppDialogFragment dialog = new EasyAppDialogFragment();
        return dialog;
    }

    public EasyAppDialogFragment title(CharSequence title) {
        bundle.putCharSequence("title", title);
        return this;
    }

    public EasyAppDialogFragment title(@StringRes int titleResId) {
        bundle.putInt("titleId", titleResId);
        return this;
    }

    public EasyAppDialogFragment content(CharSequence content) {
        bundle.putCharSequence("content", content);
        return this;
    }

    public EasyAppDialogFragment content(@StringRes int contentResId) {
        bundle.putInt("contentId", contentResId);
        return this;
    }

    /**
     * message is only another name for content and writes the same keys.
     */
    public EasyAppDialogFragment message(CharSequence content) {
        return content(content);
    }

    public EasyAppDialogFragment message(@StringRes int contentResId) {
        return content(contentResId);
    }

    /**
     * The flag is read only in show, before any dialog is created.
     */
    public EasyAppDialogFragment showOnce(boolean showOnce) {
        bundle.putBoolean("showOnce", showOnce);
        return this;
    }

    public EasyAppDialogFragment cancelable(boolean cancelable) {
        bundle.putBoolean("cancelable", cancelable);
        return this;
    }

    public EasyAppDialogFragment cancelListener(OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        // Registering a cancel listener also marks the dialog cancelable, replacing an earlier
        // cancelable(false); a later cancelable(false) call writes false again.
        bundle.putBoolean("cancelable", true);
        return this;
    }

    /**
     * Each button has a single listener field, so calling both overloads for the same button keeps
     * only the last listener, while their texts sit under separate keys.
     */
    public EasyAppDialogFragment positiveButton(CharSequence text, OnClickListener positiveClickListener) {
        bundle.putCharSequence("positiveText", text);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public EasyAppDialogFragment positiveButton(@StringRes int textResId, OnClickListener positiveClickListener) {
        bundle.putInt("positiveTextId", textResId);
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public EasyAppDialogFragment negativeButton(CharSequence text, OnClickListener negativeClickListener) {
        bundle.putCharSequence("negativeText", text);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public EasyAppDialogFragment negativeButton(@StringRes int textResId, OnClickListener negativeClickListener) {
        bundle.putInt("negativeTextId", textResId);
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public EasyAppDialogFragment neutralButton(CharSequence text, OnClickListener neutralClickListener) {
        bundle.putCharSequence("neutralText", text);
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    public EasyAppDialogFragment neutralButton(@StringRes int textResId, OnClickListener neutralClickListener) {
        bundle.putInt("neutralTextId", textResId);
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    public EasyAppDialogFragment items(List<CharSequence> items, OnClickListener itemClickListener) {
        // The list is copied into an array of exactly its size; a null list throws
        // NullPointerException at size().
        bundle.putCharSequenceArray("items", items.toArray(new CharSequence[items.size()]));
        this.itemClickListener = itemClickListener;
        return this;
    }

    public EasyAppDialogFragment items(CharSequence[] items, OnClickListener itemClickListener) {
        bundle.putCharSequenceArray("items", items);
        this.itemClickListener = itemClickListener;
        return this;
    }

    public EasyAppDialogFragment items(@ArrayRes int itemsResId, OnClickListener itemClickListener) {
        bundle.putInt("itemsId", itemsResId);
        this.itemClickListener = itemClickListener;
        return this;
    }

    public EasyAppDialogFragment singleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener itemClickListener) {
        bundle.putCharSequenceArray("singleChoiceItems", items);
        // The resource overload writes the same checkedItem key, and onCreateDialog reads it with
        // a default of -1, meaning no row is pre-checked.
        bundle.putInt("checkedItem", checkedItem);
        this.itemClickListener = itemClickListener;
        return this;
    }

    public EasyAppDialogFragment singleChoiceItems(@ArrayRes int itemsResId, int checkedItem, OnClickListener itemClickListener) {
        bundle.putInt("singleChoiceItemsId", itemsResId);
        bundle.putInt("checkedItem", checkedItem);
        this.itemClickListener = itemClickListener;
        return this;
    }

    public EasyAppDialogFragment multiChoiceItems(CharSequence[] items, boolean[] checkedItems, OnMultiChoiceClickListener multiChoiceClickListener) {
        bundle.putCharSequenceArray("multiChoiceItems", items);
        // Both multiChoiceItems overloads share the checkedItems key.
        bundle.putBooleanArray("checkedItems", checkedItems);
        this.multiChoiceClickListener = multiChoiceClickListener;
        return this;
    }

    public EasyAppDialogFragment multiChoiceItems(@ArrayRes int itemsResId, boolean[] checkedItems, OnMultiChoiceClickListener multiChoiceClickListener) {
        bundle.putInt("multiChoiceItemsId", itemsResId);
        bundle.putBooleanArray("checkedItems", checkedItems);
        this.multiChoiceClickListener = multiChoiceClickListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Only the CharSequence keys are read here; values stored under the *Id keys by the
        // resource overloads were turned into those keys by AppCompatBaseDialogFragment.show.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        CharSequence title = BundleUtils.getExtra(getArguments(), "title", new Spanny());
        // TextUtils.isEmpty rejects both null and empty text, so the title is set only when real
        // text was found.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        CharSequence content = BundleUtils.getExtra(getArguments(), "content", new Spanny());
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }

        CharSequence positiveText = BundleUtils.getExtra(getArguments(), "positiveText", new Spanny());
        if (!TextUtils.isEmpty(positiveText)) {
            // Each button callback passes the builder's which value, such as
            // DialogInterface.BUTTON_POSITIVE, to the listener and then calls
            // dismissAllowingStateLoss, so a click after state has been saved does not throw.
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(EasyAppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = BundleUtils.getExtra(getArguments(), "negativeText", new Spanny());
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onClick(EasyAppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence neutralText = BundleUtils.getExtra(getArguments(), "neutralText", new Spanny());
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralClickListener != null) {
                        neutralClickListener.onClick(EasyAppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence[] items = BundleUtils.getExtra(getArguments(), "items", new CharSequence[]{});
        if (items != null && items.length > 0) {
            // For plain items, which is the index of the tapped row, and the dialog closes after
            // every tap.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(EasyAppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence[] singleChoiceItems = BundleUtils.getExtra(getArguments(), "singleChoiceItems", new CharSequence[]{});
        if (singleChoiceItems != null && singleChoiceItems.length > 0) {
            // A tap on any single-choice row reports its index and closes the dialog at once, so a
            // check mark is never left standing for a later confirm.
            builder.setSingleChoiceItems(singleChoiceItems, BundleUtils.getExtra(getArguments(), "checkedItem", -1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(EasyAppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence[] multiChoiceItems = BundleUtils.getExtra(getArguments(), "multiChoiceItems", new CharSequence[]{});
        // Multi-choice taps only report the index and the new checked state; the dialog stays open
        // until a button or a cancel closes it.
        if (multiChoiceItems != null && multiChoiceItems.length > 0) {
            builder.setMultiChoiceItems(multiChoiceItems, BundleUtils.getExtra(getArguments(), "checkedItems", new boolean[]{}) != null ? BundleUtils.getExtra(getArguments(), "checkedItems", new boolean[]{}) : null, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (multiChoiceClickListener != null) {
                        multiChoiceClickListener.onClick(EasyAppDialogFragment.this, which, isChecked);
                    }
                }
            });
        }

        // A cancel listener forces the dialog to be cancelable whatever the stored flag says;
        // otherwise the flag defaults to true when it was never set.
        setCancelable(cancelListener != null || BundleUtils.getExtra(getArguments(), "cancelable", true));

        AlertDialog dialog = builder.create();
        // Touching outside never cancels the dialog, even when it is cancelable; the back key
        // still cancels when cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener receives 0 as which and runs only when the stored cancelable flag is true
        // or absent.
        if (cancelListener != null && BundleUtils.getExtra(getArguments(), "cancelable", true)) {
            cancelListener.onClick(EasyAppDialogFragment.this, 0);
        }
    }

    @Override
    public void show(EasyActivity activity, FragmentManager manager) {
        // The show-once flag is keyed by the MD5 of the content text, so dialogs with the same
        // text share one flag. Content set by resource id is not turned into text until
        // super.show, so its text is looked up here.
        String content = bundle.containsKey("contentId") ? activity.getString(bundle.getInt("contentId")) : BundleUtils.getExtra(bundle, "content", "");
        boolean showOnce = BundleUtils.getExtra(bundle, "showOnce", false);
        // The flag is read from preferences under "shown_" plus the content's MD5, with a default
        // of false.
        boolean alerted = PreferencesUtils.get(activity, "shown_" + MD5Utils.md5(content), false);
        if (showOnce) {
            // When the dialog was already shown and a positive listener exists, that listener gets
            // BUTTON_POSITIVE as if pressed and no dialog appears; without a positive listener the
            // dialog is shown again.
            if (alerted) {
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                    return;
                }
            }
            // The flag is written as soon as show runs for a show-once dialog, before super.show.
            PreferencesUtils.set(activity, "shown_" + MD5Utils.md5(content), true);
        }
        super.show(activity, manager);
    }

    /**
     * which carries a DialogInterface button constant, an item index, or 0 when sent from
     * onCancel.
     */
    public interface OnClickListener {
        void onClick(EasyAppDialogFragment dialog, int which);
    }

    public interface OnMultiChoiceClickListener {
        void onClick(EasyAppDialogFragment dialog, int which, boolean isChecked);
    }
}
