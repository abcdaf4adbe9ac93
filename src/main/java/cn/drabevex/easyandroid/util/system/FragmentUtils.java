/*
 * True only for a non-null fragment that has an activity, isn't detached and is added; anything
 * else gives false.
 */
package cn.drabevex.easyandroid.util.system;

import androidx.fragment.app.Fragment;

public class FragmentUtils {
    
    public static boolean isAdded(Fragment fragment) {
        return fragment != null
                && fragment.getActivity() != null
                && !fragment.isDetached()
                && fragment.isAdded();
    }
}
