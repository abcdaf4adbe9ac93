/*
 * Overlays a centered status panel on its parent and switches it between a progress bar, a text
 * line, a button, an image and a custom view slot. The constructor inflates the panel once and
 * adds it as the only child. Each show method makes the layout visible, sets the visibility of all
 * six ids so nothing is left over from an earlier call, fills the chosen view and returns this for
 * chaining. Clicking the text, button or image hides the whole layout before the caller's listener
 * runs, and hide does the same without a callback.
 */
package com.dalviria.easyandroid.view.loadinglayout;

import android.content.Context;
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

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;

public class LoadingLayout extends RelativeLayout {
    /**
     * The inflated panel, or null in the layout editor; every view id used below is looked up
     * inside it.
     */
    private LinearLayout loadingContainer;

    public void hide() {
        // GONE also removes the overlay from layout so the content beneath gets its space back.
        this.setVisibility(GONE);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor the panel is never inflated, so only the empty RelativeLayout is
        // drawn there.
        if (!isInEditMode()) {
            // Inflated with attachToRoot false so the panel is not added with its own params; it
            // is added next with params that center it.
            this.loadingContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.loading_layout, this, false);
            if (this.loadingContainer != null) {
                LayoutParams layoutParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(CENTER_IN_PARENT);
                this.addView(loadingContainer, layoutParams);
            }
        }
    }

    /**
     * Display the button
     *
     * @param text           button text
     * @param onClickListener Click on the event handler
     * @return
     */
    public LoadingLayout showButton(CharSequence text, final OnClickListener onClickListener) {
        this.setVisibility(VISIBLE);
        // Every show method sets all six ids, because a view shown by one state stays visible
        // until another state hides it.
        ViewBinder.setVisibility(this.loadingContainer, R.id.loading_linearlayout, LinearLayout.VISIBLE);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_progressbar, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_text, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_button, true);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_image, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_custom_view, false);

        ViewBinder.setText(this.loadingContainer, R.id.loading_button, text);
        // The wrapper hides the layout first and then calls the caller's listener, which may be
        // null.
        ViewBinder.setOnClickListener(this.loadingContainer, R.id.loading_button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingLayout.this.setVisibility(GONE);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });

        return this;
    }

    /**
     * Custom UI
     *
     * @param customView view
     * @return
     */
    public LoadingLayout showCustomView(View customView) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(this.loadingContainer, R.id.loading_linearlayout, LinearLayout.VISIBLE);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_progressbar, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_text, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_button, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_image, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_custom_view, true);


        // The custom slot is cast to LinearLayout and emptied, so only the latest custom view is
        // shown; a null argument leaves the slot empty.
        LinearLayout layout = (LinearLayout) ViewBinder.getView(this.loadingContainer, R.id.loading_custom_view);
        layout.removeAllViews();
        if (customView != null) {
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(CENTER_IN_PARENT);
            layout.addView(customView, layoutParams);
        }
        return this;
    }

    /**
     * Show picture
     *
     * @param imageResId      picture ID
     * @param onClickListener Click on event
     * @return
     */
    public LoadingLayout showImageResource(int imageResId, final OnClickListener onClickListener) {


        // Resolves the resource through ContextCompat, then shares all visibility and click
        // handling with showImage.
        return showImage(ContextCompat.getDrawable(this.getContext(), imageResId), onClickListener);
    }

    /**
     * Show picture
     *
     * @param drawable        picture
     * @param onClickListener Click on the event handler
     * @return
     */
    public LoadingLayout showImage(Drawable drawable, final OnClickListener onClickListener) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(this.loadingContainer, R.id.loading_linearlayout, LinearLayout.VISIBLE);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_progressbar, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_text, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_button, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_image, true);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_custom_view, false);

        ViewBinder.setDrawable(this.loadingContainer, R.id.loading_image, drawable);

        // As with the button, a tap on the image hides the layout before the caller's listener
        // runs.
        ViewBinder.setOnClickListener(this.loadingContainer, R.id.loading_image, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingLayout.this.setVisibility(GONE);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });


        return this;
    }

    /**
     * Display progress
     *
     * @param text show text
     * @return
     */
    public LoadingLayout showProgress(CharSequence text) {
        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(loadingContainer, R.id.loading_linearlayout, LinearLayout.VISIBLE);
        ViewBinder.setVisible(loadingContainer, R.id.loading_progressbar, true);
        ViewBinder.setVisible(loadingContainer, R.id.loading_text, false);
        ViewBinder.setVisible(loadingContainer, R.id.loading_button, false);
        ViewBinder.setVisible(loadingContainer, R.id.loading_image, false);
        ViewBinder.setVisible(loadingContainer, R.id.loading_custom_view, false);


        // TextUtils.isEmpty counts null as empty, so with no text only the spinner shows and the
        // text view stays hidden.
        if (!TextUtils.isEmpty(text)) {
            ViewBinder.setVisible(loadingContainer, R.id.loading_text, true);
            ViewBinder.setText(loadingContainer, R.id.loading_text, text);
        }


        return this;


    }

    /**
     * Displays only the specified text
     *
     * @param text Text to show
     * @return
     */
    public LoadingLayout showText(CharSequence text) {
        // A null listener still installs the wrapper, so tapping the text hides the layout with no
        // further callback.
        return showTextWithIcon(text, null, null);
    }

    /**
     * Get button loading
     *
     * @return
     */
    public TextView getLoadingButtonView() {
        // The getters give direct access to the panel's children for styling beyond what the show
        // methods set.
        return (TextView) ViewBinder.findView(loadingContainer, R.id.loading_button);
    }


    /**
     * Get picture
     *
     * @return
     */
    public ImageView getLoadingImageView() {
        return (ImageView) ViewBinder.findView(loadingContainer, R.id.loading_image);
    }

    /**
     * Get LinearLayoutWrapper loading
     *
     * @return
     */
    public LinearLayout getLoadingLinearLayout() {
        return (LinearLayout) ViewBinder.findView(loadingContainer, R.id.loading_linearlayout);
    }

    /**
     *  Gets the loading control
     *
     * @return
     */
    public ProgressBar getLoadingProgressbar() {
        return (ProgressBar) ViewBinder.findView(loadingContainer, R.id.loading_progressbar);
    }

    /**
     *  Get text loading
     *
     * @return
     */
    public TextView getLoadingTextView() {
        return (TextView) ViewBinder.findView(loadingContainer, R.id.loading_text);
    }

    /**
     * Display text and the corresponding icon
     *
     * @param text     Text to show
     * @param drawable Show drawable
     * @return
     */
    public LoadingLayout showTextWithIcon(CharSequence text, Drawable drawable, final OnClickListener onClickListener) {

        this.setVisibility(VISIBLE);
        ViewBinder.setVisibility(this.loadingContainer, R.id.loading_linearlayout, LinearLayout.VISIBLE);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_progressbar, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_text, true);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_button, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_image, false);
        ViewBinder.setVisible(this.loadingContainer, R.id.loading_custom_view, false);

        ViewBinder.setText(this.loadingContainer, R.id.loading_text, text);
        // The listener stays on the text view after this call, so the text hides the layout on tap
        // in every state that shows it.
        ViewBinder.setOnClickListener(this.loadingContainer, R.id.loading_text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingLayout.this.setVisibility(GONE);
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        if (drawable != null) {
            TextView loadingTextView = (TextView) ViewBinder.getView(this.loadingContainer, R.id.loading_text);
            // setCompoundDrawables uses the drawable's current bounds, so the caller must call
            // setBounds on it first or it draws at zero size.
            loadingTextView.setCompoundDrawables(null, drawable, null, null);
        } else {
            ((TextView) ViewBinder.getView(this.loadingContainer, R.id.loading_text)).setCompoundDrawables(null, null, null, null);
        }

        return this;
    }

    /**
     * Text click event
     *
     * @param text
     * @param onClickListener
     * @return
     */
    public LoadingLayout showTextWithClick(CharSequence text, final OnClickListener onClickListener) {
        // Same as showText but with the caller's listener run after the layout hides.
        return showTextWithIcon(text, null, onClickListener);
    }
}
