/*
 * Finds a view by id under an Activity or View parent and applies one setting to it, or reads one
 * value back. Every helper looks the view up through findView, or through getView in getText's
 * case, which does the same lookup. When no view is found, every setter does nothing, so a null
 * parent or an absent id is silently ignored. The view's type comes from an unchecked generic cast
 * chosen by the caller's variable, so an id whose view has another type fails with
 * ClassCastException at that assignment. Image helpers pick a network URL, a local file or a
 * fallback resource, and load it through GlideUtils only while the given host is usable.
 */
package cn.drabevex.easyandroid.bind;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.util.Linkify;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.character.HanziFantiUtils;
import cn.drabevex.easyandroid.util.character.TypeFaceUtils;
import cn.drabevex.easyandroid.util.image.GlideUtils;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.easyandroid.util.system.FragmentUtils;

import java.io.File;

/**
 * The unchecked warnings come from the casts to the generic T in the two lookup methods; the cast
 * is checked only where the caller assigns the result to a concrete type.
 */
@SuppressWarnings("unchecked")
public class ViewFindUtils {

    // A view parent is returned itself when it carries the id or when id is -1
    public static <T extends View> T findView(Object parent, int id) {
        // An Activity searches its whole window; any parent that is neither an Activity nor a
        // View, for example a Fragment, falls through and yields null, which turns every helper
        // into a no-op.
        if (parent != null && parent instanceof Activity) {
            return (T) ((Activity) parent).findViewById(id);
        } else if (parent != null && parent instanceof View) {
            View parentView = (View) (parent);
            if (parentView.getId() == id || id == -1) {
                return (T) parentView;
            } else {
                return (T) parentView.findViewById(id);
            }
        }
        return null;
    }

    /**
     * Performs exactly the same lookup as findView, including the -1 and self-id shortcut, and is
     * the lookup getText uses.
     */
    public static <T extends View> T getView(Object parent, int id) {
        if (parent != null && parent instanceof Activity) {
            return (T) ((Activity) parent).findViewById(id);
        } else if (parent != null && parent instanceof View) {
            View parentView = (View) (parent);
            if (parentView.getId() == id || id == -1) {
                return (T) parentView;
            } else {
                return (T) parentView.findViewById(id);
            }
        }
        return null;
    }

    /**
     * Adds text after the existing content instead of replacing it; a missing view means the text
     * is dropped without error.
     */
    public static void append(Object parent, int id, CharSequence text) {
        TextView tv = findView(parent, id);

        if (tv != null) {
            tv.append(text);
        }
    }

    /**
     * Appending goes through HanziFantiUtils.appendFt rather than TextView.append, so any
     * conversion that helper applies happens to the new text only.
     */
    public static void appendFt(Object parent, int id, CharSequence text) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            HanziFantiUtils.appendFt(tv, text);
        }
    }

    /**
     * The short overloads pass Typeface.DEFAULT, so they reset any custom typeface the view had;
     * call the four-argument form with null to keep the current one.
     */
    public static void setText(Object parent, int id, int textId) {
        setText(parent, id, textId, Typeface.DEFAULT);
    }

    public static void setText(Object parent, int id, int resid, Typeface typeface) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            // A null typeface skips the call and leaves the view's existing typeface in place,
            // while the text is still set.
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            tv.setText(resid);
        }
    }

    public static void setText(Object parent, int id, CharSequence text) {
        setText(parent, id, text, Typeface.DEFAULT);
    }

    public static void setText(Object parent, int id, CharSequence text, Typeface typeface) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            tv.setText(text);
        }
    }

    /**
     * Same typeface handling as setText, but the text is set through HanziFantiUtils.setTextFt
     * instead of directly on the view.
     */
    public static void setTextFt(Object parent, int id, int textId) {
        setTextFt(parent, id, textId, Typeface.DEFAULT);
    }

    public static void setTextFt(Object parent, int id, int resid, Typeface typeface) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            HanziFantiUtils.setTextFt(tv, resid);
        }
    }

    public static void setTextFt(Object parent, int id, CharSequence text) {
        setTextFt(parent, id, text, Typeface.DEFAULT);
    }

    public static void setTextFt(Object parent, int id, CharSequence text, Typeface typeface) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            HanziFantiUtils.setTextFt(tv, text);
        }
    }

    public static void setTextSize(Object parent, int id, int unit, int size) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            tv.setTextSize(unit, size);
        }
    }

    public static void setTextColor(Object parent, int id, int color) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    public static void setTextColorRes(Object parent, int id, int colorResId) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            // The resource id is first resolved to a colour value with the view's own context;
            // passing the id straight to setTextColor would treat it as a raw colour value.
            tv.setTextColor(ContextCompat.getColor(tv.getContext(), colorResId));
        }
    }

    public static void setHint(Object parent, int id, int textId) {
        setHint(parent, id, textId, Typeface.DEFAULT);
    }

    public static void setHint(Object parent, int id, int textId, Typeface typeface) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            // Sets only the hint shown while the field is empty; the view's text is not touched.
            tv.setHint(textId);
        }
    }

    public static void setHint(Object parent, int id, CharSequence text) {
        setHint(parent, id, text, Typeface.DEFAULT);
    }

    public static void setHint(Object parent, int id, CharSequence text, Typeface typeface) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            if (typeface != null) {
                tv.setTypeface(typeface);
            }
            tv.setHint(text);
        }
    }

    public static void linkify(Object parent, int id) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            // Links are added to the text the view holds now, so text set afterwards replaces it
            // without links and this must run again.
            Linkify.addLinks(tv, Linkify.ALL);
        }
    }

    /**
     * Each id is looked up on its own, so ids that are not found are skipped while the rest still
     * receive the typeface.
     */
    public static void setTypeface(Object parent, Typeface typeface, int... ids) {
        for (int id : ids) {
            TextView tv = findView(parent, id);
            if (tv != null) {
                TypeFaceUtils.setTypeface(typeface, tv);
            }
        }
    }

    public static void setTypeface(Object parent, Typeface typeface, TextView... tvs) {
        // Null entries in the array are skipped, so a partly filled array is accepted.
        for (TextView tv : tvs) {
            if (tv != null) {
                TypeFaceUtils.setTypeface(typeface, tv);
            }
        }
    }

    public static void maxLines(Object parent, int id, int maxLines) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            tv.setMaxLines(maxLines);
        }
    }

    public static void minLines(Object parent, int id, int minLines) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            tv.setMinLines(minLines);
        }
    }

    public static void setGravity(Object parent, int id, int gravity) {
        // Held as a plain View so that no cast can fail; gravity is applied only if the view is a
        // TextView or a LinearLayout, and any other view type is left unchanged.
        View view = findView(parent, id);
        if (view != null && view instanceof TextView) {
            ((TextView) view).setGravity(gravity);
        }
        if (view != null && view instanceof LinearLayout) {
            ((LinearLayout) view).setGravity(gravity);
        }
    }

    public static void setOrientation(Object parent, int id, int orientation) {
        // Assigning to LinearLayout throws ClassCastException if the id belongs to another kind of
        // view.
        LinearLayout ll = findView(parent, id);
        if (ll != null) {
            ll.setOrientation(orientation);
        }
    }

    public static void setImageUrl(Object parent, int id, Context context, String url) {
        // Defaults to the transparent placeholder drawable and no circular crop.
        setImageUrl(parent, id, context, url, R.drawable.image_default_transparent, false);
    }

    public static void setImageUrl(Object parent, int id, Context context, String url, int defaultImageResId) {
        setImageUrl(parent, id, context, url, defaultImageResId, false);
    }

    /**
     * The source is chosen in order: a string with an http or https scheme is loaded as a URL;
     * otherwise a non-empty string naming an existing file is loaded from that path; otherwise the
     * fallback resource is loaded. For example, an empty url with defaultImageResId 0 loads
     * nothing, and the view keeps its previous image.
     */
    public static void setImageUrl(Object parent, int id, Context context, String url, int defaultImageResId, boolean circleCrop) {
        // A null context stops the method before the view lookup, so nothing is loaded and nothing
        // changes.
        if (context == null) {
            return;
        }
        ImageView iv = findView(parent, id);
        if (iv != null && !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            GlideUtils.with(context).load(url).placeholder(defaultImageResId).circleCrop(circleCrop).into(iv);
        } else if (iv != null && !TextUtils.isEmpty(url) && new File(url).exists()) {
            GlideUtils.with(context).load(url).placeholder(defaultImageResId).circleCrop(circleCrop).into(iv);
        } else if (iv != null && defaultImageResId != 0) {
            GlideUtils.with(context).load(defaultImageResId).circleCrop(circleCrop).into(iv);
        }
    }

    public static void setImageUrl(Object parent, int id, AppCompatActivity activity, String url) {
        setImageUrl(parent, id, activity, url, R.drawable.image_default_transparent, false);
    }

    public static void setImageUrl(Object parent, int id, AppCompatActivity activity, String url, int defaultImageResId) {
        setImageUrl(parent, id, activity, url, defaultImageResId, false);
    }

    public static void setImageUrl(Object parent, int id, AppCompatActivity activity, String url, int defaultImageResId, boolean circleCrop) {
        // Returns without looking up or changing the view when ActivityUtils reports that the
        // activity is destroyed.
        if (ActivityUtils.isDestroyed(activity)) {
            return;
        }

        ImageView iv = findView(parent, id);
        if (iv != null && !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            // The request is started with the activity rather than a plain context, so GlideUtils
            // can relate it to that activity.
            GlideUtils.with(activity).load(url).placeholder(defaultImageResId).circleCrop(circleCrop).into(iv);
        } else if (iv != null && !TextUtils.isEmpty(url) && new File(url).exists()) {
            GlideUtils.with(activity).load(url).placeholder(defaultImageResId).circleCrop(circleCrop).into(iv);
        } else if (iv != null && defaultImageResId != 0) {
            GlideUtils.with(activity).load(defaultImageResId).circleCrop(circleCrop).into(iv);
        }
    }

    public static void setImageUrl(Object parent, int id, Fragment fragment, String url) {
        setImageUrl(parent, id, fragment, url, R.drawable.image_default_transparent, false);
    }

    public static void setImageUrl(Object parent, int id, Fragment fragment, String url, int defaultImageResId) {
        setImageUrl(parent, id, fragment, url, defaultImageResId, false);
    }

    public static void setImageUrl(Object parent, int id, Fragment fragment, String url, int defaultImageResId, boolean circleCrop) {
        // The order of the checks matters: isAdded is tested first, so getActivity is only
        // consulted for a fragment that is added, since it returns null for a fragment that is not
        // attached.
        if (!FragmentUtils.isAdded(fragment) || ActivityUtils.isDestroyed(fragment.getActivity())) {
            return;
        }

        ImageView iv = findView(parent, id);
        if (iv != null && !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            // Starting the request with the fragment lets GlideUtils relate the load to that
            // fragment instead of its activity.
            GlideUtils.with(fragment).load(url).placeholder(defaultImageResId).circleCrop(circleCrop).into(iv);
        } else if (iv != null && !TextUtils.isEmpty(url) && new File(url).exists()) {
            GlideUtils.with(fragment).load(url).placeholder(defaultImageResId).circleCrop(circleCrop).into(iv);
        } else if (iv != null && defaultImageResId != 0) {
            GlideUtils.with(fragment).load(defaultImageResId).circleCrop(circleCrop).into(iv);
        }
    }

    public static void setImageResource(Object parent, int id, int resId) {
        ImageView iv = findView(parent, id);
        if (iv != null) {
            // Loads the drawable resource directly on the calling thread, bypassing GlideUtils and
            // any placeholder.
            iv.setImageResource(resId);
        }
    }

    public static void setImageBitmap(Object parent, int id, Bitmap bm) {
        ImageView iv = findView(parent, id);
        if (iv != null) {
            iv.setImageBitmap(bm);
        }
    }

    public static void setImageDrawable(Object parent, int id, Drawable drawable) {
        ImageView iv = findView(parent, id);
        if (iv != null) {
            iv.setImageDrawable(drawable);
        }
    }

    public static void setCompoundDrawables(Object parent, int id, Drawable left, Drawable top, Drawable right, Drawable bottom) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            // These drawables are drawn with the bounds they already carry, so each must have its
            // bounds set before the call or it may not appear.
            tv.setCompoundDrawables(left, top, right, bottom);
        }
    }

    public static void setBackground(Object parent, int id, Drawable background) {
        View view = findView(parent, id);
        if (view != null) {
            // A null background clears the view's current background.
            view.setBackground(background);
        }
    }

    public static void setBackgroundColor(Object parent, int id, int color) {
        View view = findView(parent, id);
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setBackgroundRes(Object parent, int id, int bgId) {
        View view = findView(parent, id);
        if (view != null) {
            view.setBackgroundResource(bgId);
        }
    }

    public static void setAlpha(Object parent, int id, float alpha) {
        View view = findView(parent, id);
        if (view != null) {
            // Alpha runs from 0 (fully transparent) to 1 (opaque); the view still takes space and
            // receives input at 0.
            view.setAlpha(alpha);
        }
    }

    public static void setEnabled(Object parent, int id, boolean enabled) {
        View view = findView(parent, id);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    public static void setVisible(Object parent, int id, boolean visible) {
        View view = findView(parent, id);
        if (view != null) {
            // False maps to GONE, not INVISIBLE, so the view also gives up its layout space; use
            // setVisibility to hide it while keeping its space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibility(Object parent, int id, int visibility) {
        View view = findView(parent, id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setTag(Object parent, int id, Object tag) {
        View view = findView(parent, id);
        if (view != null) {
            view.setTag(tag);
        }
    }

    public static void setTag(Object parent, int id, int key, Object tag) {
        View view = findView(parent, id);
        if (view != null) {
            // The key must be a resource id, because View.setTag(int, Object) rejects keys that
            // are not, throwing IllegalArgumentException.
            view.setTag(key, tag);
        }
    }

    public static void setFocusable(Object parent, int id, boolean focusable) {
        View view = findView(parent, id);
        if (view != null) {
            view.setFocusable(focusable);
        }
    }

    public static void setPadding(Object parent, int id, int left, int top, int right, int bottom) {
        View view = findView(parent, id);
        if (view != null) {
            view.setPadding(left, top, right, bottom);
        }
    }

    public static void setProgress(Object parent, int id, int progress) {
        ProgressBar pb = findView(parent, id);
        if (pb != null) {
            // Progress is clamped to the bar's current maximum.
            pb.setProgress(progress);
        }
    }

    public static void setProgress(Object parent, int id, int progress, int max) {
        ProgressBar pb = findView(parent, id);
        if (pb != null) {
            // The maximum is set before the progress because progress is clamped to the current
            // maximum: with an old max of 100 and a call of progress 150 and max 200, setting
            // progress first would leave 100, while this order keeps 150.
            pb.setMax(max);
            pb.setProgress(progress);
        }
    }

    public static void setMax(Object parent, int id, int max) {
        ProgressBar pb = findView(parent, id);
        if (pb != null) {
            pb.setMax(max);
        }
    }

    public static void setRating(Object parent, int id, float rating) {
        RatingBar rb = findView(parent, id);
        if (rb != null) {
            rb.setRating(rating);
        }
    }

    public static void setRating(Object parent, int id, float rating, int max) {
        RatingBar rb = findView(parent, id);
        if (rb != null) {
            // Uses the same order as setProgress, so the rating is applied against the new maximum
            // rather than the old one.
            rb.setMax(max);
            rb.setRating(rating);
        }
    }

    public static void setChecked(Object parent, int id, boolean checked) {
        // Checkable is an interface, so any view implementing it works, and a view that does not
        // implement it throws ClassCastException at this assignment.
        Checkable cb = findView(parent, id);
        if (cb != null) {
            cb.setChecked(checked);
        }
    }

    public static void setSelected(Object parent, int id, boolean selected) {
        View view = findView(parent, id);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    public static void setOnClickListener(Object parent, int id, View.OnClickListener l) {
        View view = findView(parent, id);
        if (view != null) {
            view.setOnClickListener(l);
        }
    }

    public static void setOnCheckedChangeListener(Object parent, int id, CompoundButton.OnCheckedChangeListener l) {
        // Only a CompoundButton can take this listener; any other view type fails at the cast, and
        // a null listener removes the existing one.
        CompoundButton cb = findView(parent, id);
        if (cb != null) {
            cb.setOnCheckedChangeListener(l);
        }
    }

    public static void setOnTouchListener(Object parent, int id, View.OnTouchListener l) {
        View view = findView(parent, id);
        if (view != null) {
            view.setOnTouchListener(l);
        }
    }

    public static void setOnLongClickListener(Object parent, int id, View.OnLongClickListener l) {
        View view = findView(parent, id);
        if (view != null) {
            view.setOnLongClickListener(l);
        }
    }

    public static void setOnFocusChangeListener(Object parent, int id, View.OnFocusChangeListener l) {
        View view = findView(parent, id);
        if (view != null) {
            view.setOnFocusChangeListener(l);
        }
    }

    public static void setOnKeyListener(Object parent, int id, View.OnKeyListener l) {
        View view = findView(parent, id);
        if (view != null) {
            view.setOnKeyListener(l);
        }
    }

    public static void setKeyListener(Object parent, int id, KeyListener l) {
        TextView tv = findView(parent, id);
        if (tv != null) {
            // Replaces the listener that handles typed input; passing null removes key handling,
            // which leaves the field not editable.
            tv.setKeyListener(l);
        }
    }

    public static CharSequence getText(Object parent, int id) {
        // Uses getView here, which performs the same lookup as every other helper.
        TextView tv = getView(parent, id);
        // Never returns null: a missing view or null text both yield an empty string, so callers
        // cannot tell them apart.
        return tv == null || tv.getText() == null ? "" : tv.getText();
    }

    public static boolean getVisible(Object parent, int id, boolean defVal) {
        View view = findView(parent, id);
        // True only when the view exists and is VISIBLE; INVISIBLE, GONE and a missing view all
        // give false.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static int getVisibility(Object parent, int id) {
        View view = findView(parent, id);
        if (view != null) {
            return view.getVisibility();
        }
        // A missing view is reported as GONE, the same as a view that is found but gone.
        return View.GONE;
    }

    public static Object getTag(Object parent, int id) {
        View view = findView(parent, id);
        // A missing view and a view without a tag both give an empty string, which also matches a
        // view whose tag really is an empty string.
        return view == null || view.getTag() == null ? "" : view.getTag();
    }

    public static Object getTag(Object parent, int id, int key) {
        View view = findView(parent, id);
        // Same empty-string fallback as the single-argument form, applied to the keyed tag.
        return view == null || view.getTag(key) == null ? "" : view.getTag(key);
    }

    public static boolean isSelected(Object parent, int id) {
        View view = findView(parent, id);
        if (view != null) {
            return view.isSelected();
        }
        // A missing view counts as not selected.
        return false;
    }
}
