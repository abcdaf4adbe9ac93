/*
 * Measures a dialog layout whose visible children are a title, a scrolling content panel and a
 * button panel, told apart by resource id, and falls back to plain LinearLayout measurement when
 * any other visible child is present. The title and button panel keep their natural heights, while
 * the content panel first reserves only its minimum height. Whatever height the parent still
 * allows then goes to the content, up to its full height, and any leftover goes to the button
 * panel. When the width is not exact, MATCH_PARENT children are measured again at the final width.
 */
package cn.drabevex.easyandroid.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import cn.drabevex.android.R;

public class EasyAlertDialogLayout extends LinearLayout {

    public EasyAlertDialogLayout(Context context) {
        super(context);
    }

    public EasyAlertDialogLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // tryOnMeasure returns false when a visible child has an unexpected id, and only then does
        // the inherited LinearLayout measurement run.
        if (!tryOnMeasure(widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean tryOnMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View title = null;
        View contentPanel = null;
        View buttonPanel = null;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            // GONE children take no space and are skipped, so a hidden title or button panel just
            // leaves its variable null and its step below is skipped.
            if (child.getVisibility() == GONE) {
                continue;
            }

            final int childId = child.getId();
            if (childId == R.id.easy_dialog_title) {
                title = child;
            } else if (childId == R.id.easy_dialog_content_scrollview) {
                contentPanel = child;
            } else if (childId == R.id.easy_dialog_button_layout) {
                buttonPanel = child;
            } else {
                // Any other visible child means the three-slot scheme cannot place it, so the
                // whole custom pass is abandoned before anything is measured.
                return false;
            }
        }

        int childWidthMeasureSpec;
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int childState = 0;
        int usedHeight = getPaddingTop() + getPaddingBottom();

        if (title != null) {
            // The title is measured with unbounded height because its height is never reduced
            // later.
            title.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
            usedHeight += title.getMeasuredHeight();
            childState = View.combineMeasuredStates(childState, title.getMeasuredState());
        }

        int contentRemovableHeight = 0;
        int contentPreferredHeight = 0;

        if (contentPanel != null) {
            contentPanel.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

            // Example: content that measures 800 tall when unbounded, with a minimum of 100,
            // counts 100 as preferred and 700 as removable, and only the 100 is reserved now.
            contentPreferredHeight = resolveMinimumHeight(contentPanel);
            contentRemovableHeight = contentPanel.getMeasuredHeight() - contentPreferredHeight;
            usedHeight += contentPreferredHeight;

            childState = View.combineMeasuredStates(childState, contentPanel.getMeasuredState());
        }

        int buttonPreferredHeight = 0;

        if (buttonPanel != null) {
            // The buttons are measured before the content gets any extra height, so they claim
            // their space first; with a bounded parent they get at most the height left after the
            // title and the content minimum, clamped at 0.
            if (heightMode == MeasureSpec.UNSPECIFIED) {
                childWidthMeasureSpec = MeasureSpec.UNSPECIFIED;
            } else {
                int remainingHeight = Math.max(0, heightSize - usedHeight);
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(remainingHeight, heightMode);
            }

            buttonPanel.measure(widthMeasureSpec, childWidthMeasureSpec);
            buttonPreferredHeight = buttonPanel.getMeasuredHeight();
            usedHeight += buttonPreferredHeight;

            childState = View.combineMeasuredStates(childState, buttonPanel.getMeasuredState());
        }

        // Continuing the example with a 500 AT_MOST parent, a 50 title and 60 of buttons,
        // usedHeight is 210 and remainingHeight is 290.
        int remainingHeight = heightSize - usedHeight;
        int maxWidth = 0;

        if (contentPanel != null) {
            // The reserved minimum is taken out here and replaced below by the content's real
            // measured height after the exact measure.
            usedHeight -= contentPreferredHeight;

            // Give the content as much of its removable height as still fits
            final int removedHeight = Math.min(remainingHeight, contentRemovableHeight);
            // In the example min(290, 700) = 290, which raises the content to 390 and leaves 0; a
            // zero or negative result, when the parent is already full, keeps the content at its
            // minimum.
            if (removedHeight > 0) {
                remainingHeight -= removedHeight;
                contentPreferredHeight += removedHeight;
            }

            childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentPreferredHeight,
                    MeasureSpec.EXACTLY);
            contentPanel.measure(widthMeasureSpec, childWidthMeasureSpec);

            usedHeight += contentPanel.getMeasuredHeight();
            childState = View.combineMeasuredStates(childState, contentPanel.getMeasuredState());
        }

        if (buttonPanel != null) {
            // This is reached only when height is left after the content took all of its removable
            // height; the buttons are measured again at their height plus that leftover, in the
            // parent's mode.
            if (remainingHeight > 0) {
                usedHeight -= buttonPreferredHeight;
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        buttonPreferredHeight + remainingHeight, heightMode);
                buttonPanel.measure(widthMeasureSpec, childWidthMeasureSpec);

                usedHeight += buttonPanel.getMeasuredHeight();
                childState = View.combineMeasuredStates(childState, buttonPanel.getMeasuredState());
            }
        }

        // The width comes from the final measurements of the visible children, taken after any
        // second measure above.
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
        }

        // Compare to our width spec.
        maxWidth = maxWidth + getPaddingLeft() + getPaddingRight();

        // Reconcile our calculated size with the widthMeasureSpec
        int widthSizeAndState = resolveSizeAndState(maxWidth, widthMeasureSpec, childState);
        // Only the width result carries the children's combined measured state; the height is
        // resolved against the parent's spec with no state bits.
        int heightSizeAndState = resolveSizeAndState(usedHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthSizeAndState, heightSizeAndState);

        // Under AT_MOST or UNSPECIFIED width, children measured against the parent spec can be
        // narrower than the width just resolved, so MATCH_PARENT children are stretched to it.
        if (widthMode != MeasureSpec.EXACTLY) {
            forceUniformWidth(childCount, heightMeasureSpec);
        }

        return true;
    }

    /**
     * Must run after setMeasuredDimension, because it reads getMeasuredWidth as the exact width
     * for the children.
     */
    private void forceUniformWidth(int count, int heightMeasureSpec) {
        // Pretend that the linear layout has an exact size.
        int uniformMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                MeasureSpec.EXACTLY);
        for (int i = 0; i < count; ++i) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Temporarily force children to reuse their old
                    // measured height.
                    int oldHeight = lp.height;
                    // With lp.height set to a fixed size, measureChildWithMargins gives the child
                    // an EXACTLY height spec of that size, so only its width changes; restoring
                    // the old value keeps the declared layout params intact.
                    lp.height = child.getMeasuredHeight();

                    // Remeasure with new dimensions
                    measureChildWithMargins(child, uniformMeasureSpec, 0, heightMeasureSpec, 0);
                    lp.height = oldHeight;
                }
            }
        }
    }

    /**
     * Attempts to resolve the minimum desired height of a View, which is a
     * height before padding.
     *
     * @param view Non-null view for which to resolve minimum desired height.
     */
    private static int resolveMinimumHeight(View view) {
        final int minHeight = ViewCompat.getMinimumHeight(view);
        if (minHeight > 0) {
            return minHeight;
        }

        // A group with one child, such as a scroll view wrapping a single text view, takes that
        // child's minimum, recursing down the chain. Groups with no children or with several
        // children give 0, which makes the whole content height removable.
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() == 1) {
                return resolveMinimumHeight(viewGroup.getChildAt(0));
            }
        }

        return 0;
    }
}
