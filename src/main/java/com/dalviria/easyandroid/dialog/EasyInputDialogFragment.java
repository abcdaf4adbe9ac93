/*
 * Shows a dialog with a text input, an optional title and up to two buttons. Chained setters store
 * texts, resource ids and flags in the args Bundle and keep listeners in fields. showDialogWith
 * closes the dialog last shown, turns stored resource ids into texts, attaches this fragment under
 * a fresh tag and commits at once. onCreateDialog then builds the view from those arguments, and
 * each button hands the EditText to its listener before dismissing. The static TAG ties showing to
 * the dismiss helpers, which look up only the most recently assigned tag.
 */
package com.dalviria.easyandroid.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.util.AppConfig;
import com.dalviria.easyandroid.util.EasyLog;
import com.dalviria.easyandroid.util.helper.ActivityChecks;
import com.dalviria.easyandroid.util.helper.KeyboardHelper;

/**
 * 弹窗工具
 */
public class EasyInputDialogFragment extends AppCompatDialogFragment {

    /**
     * Reassigned to the current time on each show, so the dismiss helpers can only find the dialog
     * that was shown last.
     */
    public static String TAG = "EasyInputDialogFragment";

    /**
     * Holds everything set before showing; it becomes the fragment's arguments in showDialogWith.
     */
    protected Bundle args = new Bundle();
    /**
     * Listeners live only in these fields, not in the arguments Bundle.
     */
    protected OnInputConfirmListener positiveListener;
    protected OnInputConfirmListener negativeListener;
    protected OnInputConfirmListener cancelListener;

    /**
     * 关闭当前正在显示的弹窗
     * @param activity
     */
    public static void dismissCurrent(EasyActivity activity) {
        if (activity != null) {
            dismissShowing(activity, activity.getSupportFragmentManager());
        }
    }

    /**
     * 关闭正在显示的弹窗
     * @param activity
     * @param manager
     */
    public static void dismissShowing(EasyActivity activity, FragmentManager manager) {
        if (activity != null) {
            // Looks in the given manager only; a matching dialog that is not showing is left
            // attached.
            Fragment fragment = manager.findFragmentByTag(EasyInputDialogFragment.TAG);
            if (fragment != null && fragment instanceof EasyInputDialogFragment) {
                EasyInputDialogFragment dialogFragment = (EasyInputDialogFragment) fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    // Allows state loss so that it can run after the activity has saved its state.
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }

    public static EasyInputDialogFragment newInstance() {
        return new EasyInputDialogFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // getArguments is set in showDialogWith, so this expects the dialog to have been shown
        // that way. The listener gets a null EditText and runs only when the cancelable flag is
        // true or unset.
        if (cancelListener != null && getArguments().getBoolean("cancelable", true)) {
            cancelListener.onConfirm(this, null);
        }
    }

    /**
     * 按钮点击或取消时的回调处理，取消时editText为null
     */
    public static interface OnInputConfirmListener {
        void onConfirm(EasyInputDialogFragment dialog, EditText editText);
    }

    /**
     * 设置确认按钮文字和点击回调处理
     * @param resourceId
     * @param listener
     * @return
     */
    public EasyInputDialogFragment setPositiveTextId(int resourceId, OnInputConfirmListener listener) {
        // Stored as an id key; showDialogWith turns it into positiveText, overriding any text from
        // setPositiveText no matter which setter ran last.
        args.putInt("positiveTextId", resourceId);
        this.positiveListener = listener;
        return this;
    }

    /**
     * 设置提示文字id
     * @param hintId
     * @return
     */
    public EasyInputDialogFragment setHintId(int hintId) {
        // Becomes hint at show time and takes precedence over setHint.
        args.putInt("hintId", hintId);
        return this;
    }

    /**
     * 设置提示文字
     * @param hint
     * @return
     */
    public EasyInputDialogFragment setHint(String hint) {
        args.putCharSequence("hint", hint);
        return this;
    }

    /**
     * 设置内容文字id
     * @param contentId
     * @return
     */
    public EasyInputDialogFragment setContentId(int contentId) {
        // Becomes content at show time and takes precedence over setContent.
        args.putInt("contentId", contentId);
        return this;
    }

    /**
     * 设置内容文字
     * @param content
     * @return
     */
    public EasyInputDialogFragment setContent(CharSequence content) {
        args.putCharSequence("content", content);
        return this;
    }

    /**
     * 设置最大行数
     * @param lines
     * @return
     */
    public EasyInputDialogFragment setMaxLines(int lines) {
        args.putInt("maxLines", lines);
        return this;
    }

    /**
     * 设置取消按钮文字和点击回调处理
     * @param resourceId
     * @param listener
     * @return
     */
    public EasyInputDialogFragment setNegativeTextId(int resourceId, OnInputConfirmListener listener) {
        args.putInt("negativeTextId", resourceId);
        this.negativeListener = listener;
        return this;
    }

    /**
     * 取消操作当点击外部或按返回键时
     * @param listener
     * @return
     */
    public EasyInputDialogFragment setCancelListener(OnInputConfirmListener listener) {
        // Also forces the flag on. A later setCancelableFlag(false) still leaves the dialog
        // cancelable, because a listener exists, but onCancel then skips the listener.
        args.putBoolean("cancelable", true);
        this.cancelListener = listener;
        return this;
    }

    /**
     * 是否能够当点击外部或按返回键时取消
     * @param cancelable
     * @return
     */
    public EasyInputDialogFragment setCancelableFlag(boolean cancelable) {
        args.putBoolean("cancelable", cancelable);
        return this;
    }

    /**
     * 设置标题文字id
     * @param titleId
     * @return
     */
    public EasyInputDialogFragment setTitleId(int titleId) {
        args.putInt("titleId", titleId);
        return this;
    }

    /**
     * 设置标题文字
     * @param title
     * @return
     */
    public EasyInputDialogFragment setTitle(CharSequence title) {
        args.putCharSequence("title", title);
        return this;
    }

    /**
     * 横排还是竖排按钮
     * @param vertical
     * @return
     */
    public EasyInputDialogFragment setVertical(boolean vertical) {
        // False or unset gives the horizontal button row.
        args.putBoolean("vertical", vertical);
        return this;
    }

    /**
     * 设置是否文字在中央
     * @param center 要在中间传true，要居左传false
     * @return
     */
    public EasyInputDialogFragment setCenter(boolean center) {
        // Overrides the app-wide default from AppConfig; affects the title and the horizontal
        // button row.
        args.putBoolean("center", center);
        return this;
    }

    public EasyInputDialogFragment setNegativeText(CharSequence text, OnInputConfirmListener listener) {
        // Shares negativeListener with setNegativeTextId, so the last one called decides the
        // listener.
        args.putCharSequence("negativeText", text);
        this.negativeListener = listener;
        return this;
    }

    /**
     * 设置确认按钮文字和点击回调处理
     * @param text
     * @param listener
     * @return
     */
    public EasyInputDialogFragment setPositiveText(CharSequence text, OnInputConfirmListener listener) {
        args.putCharSequence("positiveText", text);
        this.positiveListener = listener;
        return this;
    }

    public void showDialog(EasyActivity activity) {
        // Uses the activity's own fragment manager.
        showDialogWith(activity, activity.getSupportFragmentManager());
    }

    /**
     * 显示弹窗，先关闭已显示的弹窗，并把资源id转换为文字
     * @param activity
     * @param manager
     */
    public void showDialogWith(EasyActivity activity, FragmentManager manager) {
        // On a failed activity check, nothing is dismissed, converted or attached.
        if (ActivityChecks.isInvalid(activity)) return;

        // Closes the dialog under the old tag before the tag is replaced.
        EasyInputDialogFragment.dismissShowing(activity, manager);

        EasyInputDialogFragment.TAG = String.valueOf(System.currentTimeMillis());

        // Keys are copied to an array first because the loop adds new keys to the Bundle. A key
        // ending in sId becomes a string array under the key minus its last two letters; any other
        // key ending in Id becomes one string, so titleId turns into title. The sId test comes
        // first because such keys also end in Id.
        for (String key : args.keySet().toArray(new String[0])) {
            if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                String wayKeyName = key.substring(0, key.length() - 2);
                args.putCharSequenceArray(wayKeyName, activity.getResources().getStringArray(args.getInt(key, 0)));
            } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                String wayKeyName = key.substring(0, key.length() - 2);
                args.putCharSequence(wayKeyName, activity.getString(args.getInt(key, 0)));
            }
        }

        // Arguments are set just before the fragment is added, which onCreateDialog and onCancel
        // depend on.
        setArguments(args);
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, EasyInputDialogFragment.TAG);
            // Commits synchronously so the fragment is attached on return; any exception is only
            // logged.
            ft.commitNowAllowingStateLoss();
        } catch (Exception e) {
            EasyLog.error(e, e.getMessage());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the AlertDialog takes it through setView.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_input_layout, null);
        //设置全局样式的居中，其他情况有单独设置的话优先用单独的
        boolean center = getArguments().getBoolean("center", TextUtils.equals(AppConfig.get(getContext(), "easy_dialog_gravity_center"), "1"));
        FrameLayout buttonLayout = (FrameLayout) ViewBinder.findView(dialogView, R.id.easy_dialog_button_layout);
        boolean vertical = getArguments().getBoolean("vertical", false);
        // Vertical buttons are centered; horizontal ones go right unless center is true.
        if (vertical) {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_vertical_layout, buttonLayout);
            ViewBinder.setGravity(dialogView,R.id.easy_dialog_button_vertical_layout, Gravity.CENTER);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.easy_dialog_button_horizontal_layout, buttonLayout);
            ViewBinder.setGravity(dialogView,R.id.easy_dialog_button_horizontal_layout, !center ? Gravity.RIGHT : Gravity.CENTER);
        }
        CharSequence title = getArguments().getCharSequence("title", "");
        // An empty or unset title leaves the title view as inflated.
        if (!TextUtils.isEmpty(title)) {
            ViewBinder.setText(dialogView,R.id.easy_dialog_title, title);
            ViewBinder.setGravity(dialogView,R.id.easy_dialog_title, !center ? Gravity.LEFT : Gravity.CENTER);
        }
        EditText editText = (EditText) ViewBinder.findView(dialogView,R.id.easy_dialog_edit);
        editText.setHint(getArguments().getCharSequence("hint", ""));
        editText.setText(getArguments().getCharSequence("content", ""));
        // Places the cursor after the prefilled content.
        editText.setSelection(getArguments().getCharSequence("content", "").length());
        // Falls back to 10 lines when setMaxLines was not called.
        editText.setMaxLines(getArguments().getInt("maxLines", 10));
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        CharSequence buttonPositive = getArguments().getCharSequence("positiveText", "");
        // Each button is set up only when its text is non-empty, so without texts no button gets a
        // click handler.
        if (!TextUtils.isEmpty(buttonPositive)) {
            ViewBinder.setVisible(dialogView,R.id.easy_dialog_button_positive, true);
            ViewBinder.setText(dialogView,R.id.easy_dialog_button_positive, buttonPositive);
            ViewBinder.setOnClickListener(dialogView,R.id.easy_dialog_button_positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EasyInputDialogFragment.this.positiveListener != null) {
                        // The listener runs before dismissal, so it can still read the EditText.
                        EasyInputDialogFragment.this.positiveListener.onConfirm(EasyInputDialogFragment.this, editText);
                    }
                    // Dismisses whether or not a listener is set.
                    EasyInputDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        CharSequence buttonNegative = getArguments().getCharSequence("negativeText", "");
        if (!TextUtils.isEmpty(buttonNegative)) {
            ViewBinder.setVisible(dialogView,R.id.easy_dialog_button_negative, true);
            ViewBinder.setText(dialogView,R.id.easy_dialog_button_negative, buttonNegative);
            ViewBinder.setOnClickListener(dialogView,R.id.easy_dialog_button_negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EasyInputDialogFragment.this.negativeListener != null) {
                        EasyInputDialogFragment.this.negativeListener.onConfirm(EasyInputDialogFragment.this, editText);
                    }
                    EasyInputDialogFragment.this.dismissAllowingStateLoss();
                }
            });
        }

        // A cancel listener makes the dialog cancelable regardless of the flag; otherwise the flag
        // decides, defaulting to true.
        boolean cancelable = cancelListener != null || getArguments().getBoolean("cancelable", true);

        setCancelable(cancelable);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogView)
                .create();
        // 显示后聚焦输入框并弹出输入法
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                focusAndShowKeyboard(editText);
            }
        });
        // Touches outside never cancel the dialog; only the back key can, and only when it is
        // cancelable.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 强制聚焦到指定的EditText上，并弹出输入法
     * @param editText
     */
    public void focusAndShowKeyboard(EditText editText) {
        // A null EditText is ignored.
        if (null != editText) {
            editText.requestFocus();
            KeyboardHelper.showKeyboard(editText);
        }
    }
}
