/*
 * Base dialog fragment that dismisses the last shown dialog before adding a new one, and turns
 * resource-id bundle entries into text first. show(EasyActivity) picks a fragment manager.
 * show(activity, manager) then dismisses the previous dialog, stamps a fresh tag, resolves ids,
 * sets the bundle as arguments and commits at once. dismissCurrent chooses its manager the same
 * way and looks up the same tag. TAG is static and shared by every instance, so dismissCurrent can
 * only find the most recently shown dialog.
 */
package cn.drabevex.easyandroid.dialog;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;

public class AppCompatBaseDialogFragment extends AppCompatDialogFragment {
    /**
     * Overwritten on each show with the current time in milliseconds, so it names the last dialog
     * shown by any subclass.
     */
    public static String TAG = "BaseDialogFragment";
    /**
     * Filled by subclass builder methods before show, then attached as the fragment's arguments.
     */
    protected Bundle bundle = new Bundle();

    public AppCompatBaseDialogFragment() {
    }

    public void show(EasyActivity easyActivity) {
        if (easyActivity != null) {
            // Example: fragments [home page, an open dialog] give size 1 and index 0, so the
            // dialog goes into the home page's child manager. Zero, or two or more, non-dialog
            // fragments fall back to the activity's manager.
            if (easyActivity.getSupportFragmentManager().getFragments() != null && easyActivity.getSupportFragmentManager().getFragments().size() > 0) {
                int size = 0;
                int index = 0;
                for (int i = 0; i < easyActivity.getSupportFragmentManager().getFragments().size(); i++) {
                    if (!(easyActivity.getSupportFragmentManager().getFragments().get(i) instanceof AppCompatDialogFragment)) {
                        size = size + 1;
                        index = i;
                    }
                }

                // 解决Fragment的嵌套弹层问题
                if (size == 1) {
                    // The index of the counted non-dialog fragment is used.
                    this.show(easyActivity, easyActivity.getSupportFragmentManager().getFragments().get(index).getChildFragmentManager());
                    return;
                }
            }

            this.show(easyActivity, easyActivity.getSupportFragmentManager());
        }
    }


    public void show(EasyActivity easyActivity, FragmentManager fragmentManager) {
        if (!ActivityUtils.isDestroyed(easyActivity)) {
            // The previous dialog must be dismissed before TAG is replaced on the next line, or it
            // could no longer be found by tag.
            dismissCurrent(easyActivity, fragmentManager);
            this.TAG = System.currentTimeMillis() + "";

            // Keys are copied to an array first because the loop puts new keys into the same
            // bundle. A key ending in sId is read as a string-array resource, so itemsId fills
            // items. Any other key ending in Id is read as a string, so titleId fills title and
            // replaces a directly set title.
            for (String key : bundle.keySet().toArray(new String[0])) {
                if (!TextUtils.isEmpty(key) && key.endsWith("sId")) {
                    String baseKey = key.substring(0, key.length() - 2);
                    bundle.putCharSequenceArray(baseKey, easyActivity.getResources().getStringArray(bundle.getInt(key, 0)));
                } else if (!TextUtils.isEmpty(key) && key.endsWith("Id")) {
                    String baseKey = key.substring(0, key.length() - 2);
                    bundle.putCharSequence(baseKey, easyActivity.getString(bundle.getInt(key, 0)));
                }
            }

            // Arguments are set before the fragment is added below.
            this.setArguments(bundle);

            try {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(AppCompatBaseDialogFragment.this, TAG);
                // The add runs synchronously, so the dialog can be found by TAG right away, and it
                // does not throw after the activity state is saved. Other exceptions are only
                // logged.
                transaction.commitNowAllowingStateLoss();
            } catch (Exception e) {
                LogUtils.e(e, e.getMessage());
            }
        }
    }

    public static void dismissCurrent(EasyActivity easyActivity) {
        if (easyActivity != null) {
            // Uses the same manager choice as show(EasyActivity), so the lookup happens where the
            // dialog was added.
            if (easyActivity.getSupportFragmentManager().getFragments() != null && easyActivity.getSupportFragmentManager().getFragments().size() > 0) {
                int size = 0;
                int index = 0;
                for (int i = 0; i < easyActivity.getSupportFragmentManager().getFragments().size(); i++) {
                    if (!(easyActivity.getSupportFragmentManager().getFragments().get(i) instanceof AppCompatDialogFragment)) {
                        size = size + 1;
                        index = i;
                    }
                }

                // 解决Fragment的嵌套弹层问题
                if (size == 1) {
                    dismissCurrent(easyActivity, easyActivity.getSupportFragmentManager().getFragments().get(index).getChildFragmentManager());
                    return;
                }
            }

            dismissCurrent(easyActivity, easyActivity.getSupportFragmentManager());
        }
    }

    public static void dismissCurrent(EasyActivity easyActivity, FragmentManager fragmentManager) {
        if (easyActivity != null) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAG);
            // Only a dialog that is currently showing is dismissed; with no fragment under TAG, or
            // a hidden one, nothing happens.
            if (fragment != null && fragment instanceof AppCompatDialogFragment) {
                AppCompatDialogFragment dialogFragment = (AppCompatDialogFragment) fragment;
                if (dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            }
        }
    }
}
