/*
 * Sums the heights of a dialog's title, scrolling content and button bar so that the total stays
 * within the height the parent offers. The title and buttons are measured first, and the content
 * is counted only at its minimum height. Leftover height then goes to the content, up to its
 * natural height, and any remainder goes to the buttons. A visible child with any other id makes
 * onMeasure fall back to plain LinearLayout measuring. When the width is not exact, match-parent
 * children are measured again at the final width.
 */
package com.dalviria.easyandroid.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.dalviria.easyandroid.R;

/**
 * 重写dialog布局以限制高度
 */
public class EasyAlertDialogLayout extends LinearLayout{

    public EasyAlertDialogLayout(@Nullable Context context) {
        super(context);
    }

    /**
     * Re-measures each visible child whose width is MATCH_PARENT so that it fills this layout's
     * final width. The child's height is pinned to its previous measured height by swapping that
     * value into lp.height for the call.
     */
    private void measureMatchParentChildren(int count, int heightMeasureSpec) {
        // Despite its name, this is an exact width spec built from the width just set by
        // setMeasuredDimension, so this method must run after that call.
        int heightSizeAndState = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // Temporarily force children to reuse their old measured height
                    // FIXME: this may not be right for something like wrapping text?
                    int oldHeight = lp.height;
                    lp.height = child.getMeasuredHeight();

                    // Remeasure with new height
                    measureChildWithMargins(child, heightSizeAndState, 0, heightMeasureSpec, 0);
                    // Restoring the original value keeps the pinned height from carrying into
                    // later measure passes.
                    lp.height = oldHeight;
                }
            }
        }
    }

    /**
     * Returns the view's own minimum height; if it has none and is a ViewGroup with exactly one
     * child, it returns that child's minimum, recursively. For example, a scroll view with no
     * minimum that wraps a view with minimum 120 yields 120; every other case gives 0.
     */
    private static int getMinHeight(View child) {
        // We need to account for the minimum height of the ViewGroup even
        // if no LayoutParams explicitly set a minimum height
        final int minHeight = ViewCompat.getMinimumHeight(child);
        if (minHeight > 0) {
            return minHeight;
        } else if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() == 1) {
            return getMinHeight(((ViewGroup) child).getChildAt(0));
        } else {
            return 0;
        }
    }

    /**
     * Returns false without setting a size when a visible child has none of the three known ids; a
     * part that is missing or gone is simply skipped.
     */
    private boolean measureDialogLayout(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        View titleView = null;
        View contentView = null;
        View buttonView = null;
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View childView = getChildAt(childIndex);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            int key = childView.getId();
            if (key == R.id.easy_dialog_title) {
                titleView = childView;
            } else if (key == R.id.easy_dialog_content_scrollview) {
                contentView = childView;
            } else if (key == R.id.easy_dialog_button_layout) {
                buttonView = childView;
            } else {
                return false;
            }
        }

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int allocations = getPaddingTop() + getPaddingBottom();
        int viewState = 0;

        if (titleView != null) {
            // A spec of 0 is UNSPECIFIED, so the title takes its full natural height.
            titleView.measure(widthMeasureSpec, 0);
            allocations += titleView.getMeasuredHeight();
            viewState = combineMeasuredStates(viewState, titleView.getMeasuredState());
        }
        // 内容区先只计入最小高度，多出的部分在按钮测量后再分配
        int minHeight4Content = 0;
        int contentExtraHeight = 0;
        if (contentView != null) {
            // Measured unbounded to learn its natural height; only the part above its minimum is
            // held back as extra.
            contentView.measure(widthMeasureSpec, 0);
            minHeight4Content = getMinHeight(contentView);
            contentExtraHeight = contentView.getMeasuredHeight() - minHeight4Content;
            allocations += minHeight4Content;
            viewState = combineMeasuredStates(viewState, contentView.getMeasuredState());
        }
        int buttonHeight = 0;
        if (buttonView != null) {
            // Buttons get whatever is left after padding, title and the content's minimum, in the
            // parent's mode and never below 0.
            final int childHeightMeasureSpec = heightMode == MeasureSpec.UNSPECIFIED ? 0
                    : MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - allocations), heightMode);
            buttonView.measure(widthMeasureSpec, childHeightMeasureSpec);
            buttonHeight = buttonView.getMeasuredHeight();
            allocations += buttonHeight;
            viewState = combineMeasuredStates(viewState, buttonView.getMeasuredState());
        }
        // Leftover space, which is negative when the parts overflow, or when the mode is
        // UNSPECIFIED with a size of 0.
        int calculatedMaximumHeight = heightSize - allocations;
        if (contentView != null) {
            int allocationsWithoutContent = allocations - minHeight4Content;

            // 将剩余空间分给内容区
            int extraHeight = Math.min(calculatedMaximumHeight, contentExtraHeight);
            if (extraHeight > 0) {
                calculatedMaximumHeight -= extraHeight;
                minHeight4Content += extraHeight;
            }
            contentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(minHeight4Content, MeasureSpec.EXACTLY));
            // Uses the content's actual measured height rather than the height it was asked for.
            allocations = allocationsWithoutContent + contentView.getMeasuredHeight();
            viewState = combineMeasuredStates(viewState, contentView.getMeasuredState());
        }

        // 仍有剩余空间时分给按钮区
        if (buttonView != null && calculatedMaximumHeight > 0) {
            // Buttons are measured again at their first height plus the leftover, in the parent's
            // mode.
            buttonView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(buttonHeight + calculatedMaximumHeight, heightMode));
            allocations = allocations - buttonHeight + buttonView.getMeasuredHeight();
            viewState = combineMeasuredStates(viewState, buttonView.getMeasuredState());
        }

        // Width is the widest visible child plus horizontal padding, and it carries the children's
        // combined states. Height reports the allocations with no state.
        int maxWidth = 0;
        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            if (view.getVisibility() != GONE) {
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            }
        }

        // Compute desired size.
        setMeasuredDimension(resolveSizeAndState(maxWidth + (getPaddingLeft() + getPaddingRight()), widthMeasureSpec, viewState),
                resolveSizeAndState(allocations, heightMeasureSpec, 0));
        
        // An exact width was already passed to the children; otherwise they were measured against
        // a loose spec and are redone at the final width.
        if (widthMode != MeasureSpec.EXACTLY) {
            // Fix up child views of MATCH_PARENT.
            measureMatchParentChildren(childCount, heightMeasureSpec);
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measureDialogLayout(widthMeasureSpec, heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * The two-argument constructor used when the layout is inflated from XML.
     */
    public EasyAlertDialogLayout(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
