/*
 * A RelativeLayout overlay that shows one status panel at a time: a spinner with optional text,
 * clickable text, a button, an image or a caller-supplied view. Every constructor calls init,
 * which inflates the panel from R.layout.loading_layout, centres it, and sets the background
 * colour. Each show method makes the overlay visible, sets the inner LinearLayout horizontal,
 * shows only the children that state needs, and returns this so calls can be chained. Clicking the
 * text, button or image hides the overlay before the caller's listener runs. In edit mode init
 * returns early, so rootView stays null and no background is set.
 */
package cn.drabevex.easyandroid.view.loadinglayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.PreferencesUtils;
import cn.drabevex.easyandroid.util.res.ColorUtils;

public class LoadingLayout extends RelativeLayout {

    /**
     * The inflated panel. Every getter and show method looks up its child views under it by id, so
     * it must be set by init before any of them is called.
     */
    private LinearLayout rootView;

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Public and not guarded: calling it again inflates and adds a second panel and points
     * rootView at the new one.
     */
    public void init(Context context){
        if(isInEditMode()){
            return;
        }
        // Passing this as the parent with attachToRoot false lets the inflater resolve the panel's
        // layout attributes without attaching it. The view is then added below with wrap-content
        // params that centre it in this layout.
        rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout, this, false);
        if (rootView != null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            this.addView(rootView, layoutParams);
        }
        // The resource colour is turned into a string so both branches below feed the same
        // Color.parseColor call.
        String def = ColorUtils.colorToString(ContextCompat.getColor(getContext(), R.color.easy_activity_background));
        // A non-empty "activity_background" preference wins over the resource default.
        // Color.parseColor throws IllegalArgumentException if the stored string is not a colour
        // format it accepts.
        this.setBackgroundColor(Color.parseColor(!TextUtils.isEmpty(PreferencesUtils.get(getContext(), "activity_background", "")) ? PreferencesUtils.get(getContext(), "activity_background", "") : def));
    }

    /**
     * These getters look the child up under rootView on every call and keep no reference, so they
     * reflect whatever the panel currently holds.
     */
    public LinearLayout getLoadingLinearLayout() {
        return ViewFindUtils.findView(rootView, R.id.loading_linearlayout);
    }

    public ProgressBar getLoadingProgressbar() {
        return ViewFindUtils.findView(rootView, R.id.loading_progressbar);
    }

    public TextView getLoadingTextView() {
        return ViewFindUtils.findView(rootView, R.id.loading_text);
    }

    public TextView getLoadingButtonView() {
        return ViewFindUtils.findView(rootView, R.id.loading_button);
    }

    public ImageView getLoadingImageView() {
        return ViewFindUtils.findView(rootView, R.id.loading_image);
    }

    public void hide(){
        setVisibility(View.GONE);
    }

    /**
     * Loading state: the progress bar is shown and every other child is hidden first. The text is
     * then turned back on only when there is something to say.
     */
    public LoadingLayout showLoadingText(CharSequence text){
        setVisibility(View.VISIBLE);
        ViewFindUtils.setOrientation(rootView, R.id.loading_linearlayout, LinearLayout.HORIZONTAL);
        ViewFindUtils.setVisible(rootView, R.id.loading_progressbar, true);
        ViewFindUtils.setVisible(rootView, R.id.loading_text, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_button, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_image, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_custom_view, false);
        // With null or empty text the label stays hidden from the line above. For example,
        // showLoadingText("") shows only the spinner.
        if (!TextUtils.isEmpty(text)) {
            ViewFindUtils.setVisible(rootView, R.id.loading_text, true);
            ViewFindUtils.setTextFt(rootView, R.id.loading_text, text);
        }
        return this;
    }

    /**
     * Delegates with no drawable and no listener. Clicking the text still hides the overlay.
     */
    public LoadingLayout showText(CharSequence text) {
        return showText(text, null, null);
    }

    public LoadingLayout showText(CharSequence text, final View.OnClickListener listener) {
        return showText(text, null, listener);
    }

    /**
     * Message state: only the text view is shown. The text is clickable even when listener is
     * null, because the wrapper below always hides the overlay.
     */
    public LoadingLayout showText(CharSequence text, Drawable drawable, final View.OnClickListener listener) {
        setVisibility(View.VISIBLE);
        ViewFindUtils.setOrientation(rootView, R.id.loading_linearlayout, LinearLayout.HORIZONTAL);
        ViewFindUtils.setVisible(rootView, R.id.loading_progressbar, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_text, true);
        ViewFindUtils.setVisible(rootView, R.id.loading_button, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_image, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_custom_view, false);
        ViewFindUtils.setTextFt(rootView, R.id.loading_text, text);
        // The overlay is hidden before the caller's listener runs. A listener that calls a show
        // method again, such as showLoadingText for a retry, therefore leaves the overlay visible.
        // Reversing the order would hide it again straight away.
        ViewFindUtils.setOnClickListener(rootView, R.id.loading_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });
        // With a null drawable no call is made, so a drawable set on the text view by an earlier
        // call is left in place.
        if (drawable != null) {
            ViewFindUtils.setCompoundDrawables(rootView, R.id.loading_text, null, drawable, null, null);
        }
        return this;
    }

    /**
     * Button state follows the same pattern as showText. Only the button is visible, and a click
     * hides the overlay and then calls the listener if one is given.
     */
    public LoadingLayout showButton(CharSequence button, final View.OnClickListener listener) {
        setVisibility(View.VISIBLE);
        ViewFindUtils.setOrientation(rootView, R.id.loading_linearlayout, LinearLayout.HORIZONTAL);
        ViewFindUtils.setVisible(rootView, R.id.loading_progressbar, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_text, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_button, true);
        ViewFindUtils.setVisible(rootView, R.id.loading_image, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_custom_view, false);
        ViewFindUtils.setTextFt(rootView, R.id.loading_button, button);
        ViewFindUtils.setOnClickListener(rootView, R.id.loading_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });
        return this;
    }


    /**
     * Resolves the resource id through ContextCompat.getDrawable and then uses the Drawable
     * overload.
     */
    public LoadingLayout showImage(int resource, final View.OnClickListener listener) {
        return showImage(ContextCompat.getDrawable(getContext(), resource), listener);
    }

    /**
     * Image state: only the image view is shown. Clicking it hides the overlay and then forwards
     * to the listener.
     */
    public LoadingLayout showImage(Drawable drawable, final View.OnClickListener listener) {
        setVisibility(View.VISIBLE);
        ViewFindUtils.setOrientation(rootView, R.id.loading_linearlayout, LinearLayout.HORIZONTAL);
        ViewFindUtils.setVisible(rootView, R.id.loading_progressbar, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_text, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_button, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_image, true);
        ViewFindUtils.setVisible(rootView, R.id.loading_custom_view, false);
        ViewFindUtils.setImageDrawable(rootView, R.id.loading_image, drawable);
        ViewFindUtils.setOnClickListener(rootView, R.id.loading_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                if(listener != null){
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    /**
     * Custom state: the container is emptied on every call, so it holds at most the view from the
     * latest call. A null customView leaves an empty container visible.
     */
    public LoadingLayout showCustomView(View customView){
        setVisibility(View.VISIBLE);
        ViewFindUtils.setOrientation(rootView, R.id.loading_linearlayout, LinearLayout.HORIZONTAL);
        ViewFindUtils.setVisible(rootView, R.id.loading_progressbar, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_text, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_button, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_image, false);
        ViewFindUtils.setVisible(rootView, R.id.loading_custom_view, true);
        RelativeLayout custom_view = ViewFindUtils.findView(rootView, R.id.loading_custom_view);
        custom_view.removeAllViews();
        if(customView!=null){
            // This LayoutParams is the inherited RelativeLayout.LayoutParams. It matches the
            // RelativeLayout container, so the CENTER_IN_PARENT rule takes effect. Adding a view
            // that already has a parent makes addView throw IllegalStateException.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            custom_view.addView(customView, layoutParams);
        }
        return this;
    }

}
