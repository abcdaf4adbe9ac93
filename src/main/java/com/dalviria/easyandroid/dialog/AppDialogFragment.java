/*
 * Builds and shows a standard AlertDialog from options gathered through chained setters. Setters
 * store text, resource ids, flags and choice data in an instance Bundle, and any listener in a
 * field. Nothing is shown until showIn closes the previously tracked dialog, turns each
 * resource-id entry into its text, sets the Bundle as the fragment arguments and adds the fragment
 * under a new time-based tag. onCreateDialog then reads those arguments to decide which title,
 * message, buttons and list appear, and routes clicks to the stored listeners. A shared static tag
 * lets the static dismiss helpers find the dialog added most recently through showIn.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.helper.EasyLog;
import com.dalviria.easyandroid.helper.activity.ActivityChecks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 应用内统一弹窗
public class AppDialogFragment extends AppCompatDialogFragment {

    /**
     * Shared by every instance: showIn overwrites it with the time of each show, so
     * dismissExisting can only reach the dialog added last. It is separate from the tag in
     * EasyAlertDialogFragment.
     */
    public static String tag = "AppDialogFragment";
    /**
     * Holds every setter value until showIn passes this same object to setArguments;
     * onCreateDialog reads it back through getArguments.
     */
    protected Bundle arguments = new Bundle();
    /**
     * Listeners live only in fields, never in the Bundle, and each stays null until its setter
     * runs; a button or item click with a null listener still closes the dialog.
     */
    protected ButtonListener positiveListener;
    protected ButtonListener negativeListener;
    protected ButtonListener cancelListener;
    protected ButtonListener neutralListener;
    /**
     * Shared by setItems, setItemsResId and both single-choice setters, so whichever of them runs
     * last supplies the callback for both list kinds.
     */
    protected ButtonListener itemListener;
    /**
     * Called on each toggle in the multi-choice list; unlike the other listeners it is not
     * followed by a dismiss.
     */
    protected MultiChoiceListener multiChoiceListener;

    public static void dismissFromActivity(EasyActivity activity) {
        if (activity != null) {
            dismissExisting(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * Closes the fragment under the current static tag only when it is an AppDialogFragment whose
     * dialog is showing; a hidden dialog or a fragment of another type is left alone. The activity
     * is only null-checked, and the lookup goes through fm.
     */
    public static void dismissExisting(EasyActivity activity, FragmentManager fm) {
        if (activity != null) {
            Fragment prev = fm.findFragmentByTag(tag);
            if (prev != null && prev instanceof AppDialogFragment) {
                DialogFragment dialogFragment = (AppDialogFragment) prev;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static AppDialogFragment newInstance() {
        return new AppDialogFragment();
    }

    public AppDialogFragment setTitle(CharSequence title) {
        arguments.putCharSequence("title", title);
        return this;
    }

    /**
     * Also writes cancelable true. If setDismissible(false) runs afterwards, onCreateDialog still
     * makes the dialog cancelable because this listener is set, but onCancel then skips the
     * callback, so the dialog closes silently.
     */
    public AppDialogFragment setCancelListener(ButtonListener cancelListener) {
        this.cancelListener = cancelListener;
        arguments.putBoolean("cancelable", true);
        return this;
    }

    /**
     * When never called, the flag counts as true, since both onCreateDialog and onCancel read
     * "cancelable" with a true fallback.
     */
    public AppDialogFragment setDismissible(boolean dismissible) {
        arguments.putBoolean("cancelable", dismissible);
        return this;
    }

    public AppDialogFragment setContentRes(@StringRes int contentId) {
        return setContentResId(contentId);
    }

    public AppDialogFragment setContentResId(@StringRes int contentId) {
        arguments.putInt("contentId", contentId);
        return this;
    }

    public AppDialogFragment setContent(CharSequence content) {
        return setContentText(content);
    }

    public AppDialogFragment setContentText(CharSequence content) {
        arguments.putCharSequence("content", content);
        return this;
    }

    public AppDialogFragment setTitleResId(@StringRes int titleId) {
        arguments.putInt("titleId", titleId);
        return this;
    }

    /**
     * The key ends in "sId", so showIn replaces it with the resource's string array under "items".
     */
    public AppDialogFragment setItemsResId(@ArrayRes int itemsResId, ButtonListener listener) {
        arguments.putInt("itemsId", itemsResId);
        this.itemListener = listener;
        return this;
    }

    /**
     * The list is copied into an array at once, so later changes to the list do not reach the
     * dialog.
     */
    public AppDialogFragment setItems(List<CharSequence> items, ButtonListener listener) {
        arguments.putCharSequenceArray("items", items.toArray(new CharSequence[items.size()]));
        this.itemListener = listener;
        return this;
    }

    public AppDialogFragment setItems(CharSequence[] items, ButtonListener listener) {
        arguments.putCharSequenceArray("items", items);
        this.itemListener = listener;
        return this;
    }

    /**
     * showIn resolves the id into "singleChoiceItems"; checkedItem is the row preselected on
     * display.
     */
    public AppDialogFragment setSingleChoiceItemsResId(int singleChoiceItemsId, int checkedItem, ButtonListener listener) {
        arguments.putInt("singleChoiceItemsId", singleChoiceItemsId);
        arguments.putInt("checkedItem", checkedItem);
        this.itemListener = listener;
        return this;
    }

    public AppDialogFragment setSingleChoiceItems(CharSequence[] items, int checkedItem, ButtonListener listener) {
        arguments.putCharSequenceArray("singleChoiceItems", items);
        arguments.putInt("checkedItem", checkedItem);
        this.itemListener = listener;
        return this;
    }

    /**
     * checkedItems may be null for no preselection; otherwise it is read as one flag per row in
     * order. showIn resolves the id into "multiChoiceItems".
     */
    public AppDialogFragment setMultiChoiceItemsResId(int multiChoiceItemsId, boolean[] checkedItems, MultiChoiceListener listener) {
        arguments.putInt("multiChoiceItemsId", multiChoiceItemsId);
        arguments.putBooleanArray("checkedItems", checkedItems);// 默认选中项
        this.multiChoiceListener = listener;
        return this;
    }

    public AppDialogFragment setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, MultiChoiceListener listener) {
        arguments.putCharSequenceArray("multiChoiceItems", items);
        arguments.putBooleanArray("checkedItems", checkedItems);// 默认选中项
        this.multiChoiceListener = listener;
        return this;
    }

    /**
     * The "Id" suffix makes showIn resolve this into "positiveText". Resolved values are written
     * after setter values, so this overwrites any text from setPositiveText; the same holds for
     * every ResId setter.
     */
    public AppDialogFragment setPositiveTextResId(@StringRes int positiveText, ButtonListener listener) {
        arguments.putInt("positiveTextId", positiveText);
        this.positiveListener = listener;
        return this;
    }

    public AppDialogFragment setPositiveText(CharSequence positiveText, ButtonListener listener) {
        arguments.putCharSequence("positiveText", positiveText);
        this.positiveListener = listener;
        return this;
    }

    public AppDialogFragment setNeutralTextResId(@StringRes int neutralText, ButtonListener listener) {
        arguments.putInt("neutralTextId", neutralText);
        this.neutralListener = listener;
        return this;
    }

    public AppDialogFragment setNeutralText(CharSequence neutralText, ButtonListener listener) {
        arguments.putCharSequence("neutralText", neutralText);
        this.neutralListener = listener;
        return this;
    }

    public AppDialogFragment setNegativeTextResId(@StringRes int negativeText, ButtonListener listener) {
        arguments.putInt("negativeTextId", negativeText);
        this.negativeListener = listener;
        return this;
    }

    public AppDialogFragment setNegativeText(CharSequence negativeText, ButtonListener listener) {
        arguments.putCharSequence("negativeText", negativeText);
        this.negativeListener = listener;
        return this;
    }

    public void showIn(EasyActivity activity) {
        showIn(activity, activity.getSupportFragmentManager());
    }

    public void showIn(EasyActivity activity, FragmentManager fm) {
        // For a finishing activity nothing happens: no dismissal, no resolution, and the fragment
        // is not added.
        if (ActivityChecks.isFinishing(activity)) {
            return;
        }

        // The iterator walks a copy of the keys, since the loop adds the resolved text keys back
        // into the same bundle.
        Iterator<String> keys = new ArrayList<>(arguments.keySet()).iterator();
        // Must run before the tag changes below, because it looks up the previous dialog by the
        // old tag.
        dismissExisting(activity, fm);
        // Each show gets a new millisecond tag, and the static field now points at this instance.
        tag = "" + System.currentTimeMillis();
        // 将资源 id 参数解析为对应的文本或文本数组
        while (keys.hasNext()) {
            String key = keys.next();
            // Tested before the plain "Id" case because "sId" keys also end in "Id". For example,
            // "itemsId" loses two characters to become "items" and gets a string array, while
            // "titleId" becomes "title" and gets one string.
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                String newKey = key.substring(0, key.length() - 2);
                arguments.putCharSequenceArray(newKey, activity.getResources().getStringArray(arguments.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                String newKey = key.substring(0, key.length() - 2);
                arguments.putCharSequence(newKey, activity.getString(arguments.getInt(key, 0)));
            }
        }
        // From here on, onCreateDialog reads every value through getArguments.
        setArguments(arguments);
        // The add runs at once and skips the saved-state check; an exception thrown while adding
        // is logged, not rethrown.
        try {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitNowAllowingStateLoss();
        } catch (Exception e) {
            EasyLog.error(e, e.getMessage());
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports which 0, and only while the stored cancelable flag is true.
        if (cancelListener != null && getArguments().getBoolean("cancelable", true)) {
            cancelListener.onButtonClick(this, 0);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each part below is added only when its argument is non-empty, so any mix of title,
        // message and buttons can appear.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        CharSequence title = getArguments().getCharSequence("title", "");
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        CharSequence content = getArguments().getCharSequence("content", "");
        if (!TextUtils.isEmpty(content)) {
            builder.setMessage(content);
        }

        CharSequence positiveText = getArguments().getCharSequence("positiveText", "");
        if (!TextUtils.isEmpty(positiveText)) {
            // Passes AlertDialog's which value through, then closes the dialog even when no
            // listener is set.
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (positiveListener != null) {
                        positiveListener.onButtonClick(AppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence negativeText = getArguments().getCharSequence("negativeText", "");
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (negativeListener != null) {
                        negativeListener.onButtonClick(AppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence neutralText = getArguments().getCharSequence("neutralText", "");
        if (!TextUtils.isEmpty(neutralText)) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (neutralListener != null) {
                        neutralListener.onButtonClick(AppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        // A tap on a row reports its index and closes the dialog.
        CharSequence items[] = getArguments().getCharSequenceArray("items");
        if (items != null && items.length > 0) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemListener != null) {
                        itemListener.onButtonClick(AppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence singleChoiceItems[] = getArguments().getCharSequenceArray("singleChoiceItems");
        if (singleChoiceItems != null && singleChoiceItems.length > 0) {
            // With no "checkedItem" the fallback is -1, which AlertDialog treats as no row
            // checked. A tap reports the row index and closes the dialog at once.
            builder.setSingleChoiceItems(singleChoiceItems, getArguments().getInt("checkedItem", -1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemListener != null) {
                        itemListener.onButtonClick(AppDialogFragment.this, which);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }

        CharSequence multiChoiceItems[] = getArguments().getCharSequenceArray("multiChoiceItems");
        if (multiChoiceItems != null && multiChoiceItems.length > 0) {
            boolean[] checkedItems = null;
            // Null leaves every row unchecked at first.
            if (getArguments().getBooleanArray("checkedItems") != null) {
                checkedItems = getArguments().getBooleanArray("checkedItems");
            }
            // Toggles only notify; the dialog stays open until a button or a cancel closes it.
            builder.setMultiChoiceItems(multiChoiceItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    if (multiChoiceListener != null) {
                        multiChoiceListener.onItemChecked(AppDialogFragment.this, which, isChecked);
                    }
                }
            });
        }

        // A cancel listener keeps the dialog cancelable regardless of the stored flag.
        setCancelable(cancelListener != null || getArguments().getBoolean("cancelable", true));
        Dialog dialog = builder.create();
        // Taps outside never cancel the dialog; a cancel has to come from back or from code.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * which carries the AlertDialog button constant for buttons, the row index for lists, and 0
     * for a cancel.
     */
    public interface ButtonListener {
        void onButtonClick(AppDialogFragment dialog, int which);
    }

    /**
     * which is the row index, and isChecked is that row's new state.
     */
    public interface MultiChoiceListener {
        void onItemChecked(AppDialogFragment dialog, int which, boolean isChecked);
    }
}
