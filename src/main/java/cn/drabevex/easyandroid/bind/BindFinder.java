/*
 * Gives binding code one lookup surface over whatever it is bound to. Each instance holds exactly
 * one of view, activity or group, according to the constructor used. Every lookup tries them in a
 * fixed order and returns null when the held kind cannot answer, as findPreference does on a
 * finder built from a plain View.
 */
package cn.drabevex.easyandroid.bind;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;

/**
 * Finds views and preferences under what is being bound: a View, an Activity, a
 * PreferenceActivity or a PreferenceGroup.
 */
public class BindFinder {
    private View view;
    private Activity activity;
    private PreferenceGroup group;

    public BindFinder(View view) {
        this.view = view;
    }

    public BindFinder(Activity activity) {
        this.activity = activity;
    }

    public BindFinder(PreferenceGroup group) {
        this.group = group;
    }

    /**
     * A finder built from a group has neither view nor activity, so it always gets null here.
     */
    public View findViewById(int id) {
        if (view != null) {
            return view.findViewById(id);
        }
        return activity != null ? activity.findViewById(id) : null;
    }

    /**
     * With a parentId above 0 the view is looked up inside that parent; when the parent is
     * missing, in the whole tree.
     */
    public View findViewById(int id, int parentId) {
        // For example, a parentId of 0, or a parent id that is not found, falls back to the
        // whole-tree lookup, so a view outside the intended parent can be returned.
        View parent = parentId > 0 ? findViewById(parentId) : null;
        return parent != null ? parent.findViewById(id) : findViewById(id);
    }

    public Preference findPreference(CharSequence key) {
        if (group != null) {
            return group.findPreference(key);
        }
        return activity instanceof PreferenceActivity ? ((PreferenceActivity) activity).findPreference(key) : null;
    }

    public Context getContext() {
        if (view != null) {
            return view.getContext();
        }
        if (activity != null) {
            return activity;
        }
        return group != null ? group.getContext() : null;
    }
}
