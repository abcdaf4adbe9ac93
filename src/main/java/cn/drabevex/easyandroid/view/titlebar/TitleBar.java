/*
 * Builds a toolbar from an inflated titlebar layout holding a title, three action slots (left,
 * right, third), a search box and a divider line, with methods that fill and restyle them. Each
 * set*Action call turns an Action into an ImageView (positive drawable id) or a TextView, stores
 * the Action as the view's tag and replaces the slot's content through addToLayout, which sizes
 * the slot and clamps it to the bar height. These views, and the search box in tap-only mode, use
 * this bar as click listener, and onClick runs the tagged Action's performAction. Action,
 * AbstractAction and its subclasses supply the text, icon and behaviour of a slot.
 */
package cn.drabevex.easyandroid.view.titlebar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.ClickUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.image.RippleDrawableUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;

/**
 * 导航栏
 *
 * 
 *
 */

public class TitleBar extends Toolbar implements View.OnClickListener {

    /**
     * Set in initTitleBar; stays null in the layout editor.
     */
    protected LayoutInflater inflater;

    /**
     * Found once in initTitleBar and null in the layout editor; only some methods below check them
     * for null before use.
     */
    protected TextView dividerLineView;
    protected TextView titleView;
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;
    protected LinearLayout thirdLayout;
    protected RelativeLayout searchLayout;

    public TitleBar(Context context) {
        super(context);
        initTitleBar(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTitleBar(context);
    }

    /**
     * 初始化
     *
     */

    public void initTitleBar(Context context) {
        // In the layout editor nothing is inflated, so every child field stays null.
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and added explicitly below, so the root gets layout
        // params from this Toolbar.
        View titlebarView = inflater.inflate(R.layout.titlebar, this, false);
        titleView = ViewFindUtils.findView(titlebarView, R.id.titlebar_title);
        leftLayout = ViewFindUtils.findView(titlebarView, R.id.titlebar_left_layout);
        rightLayout = ViewFindUtils.findView(titlebarView, R.id.titlebar_right_layout);
        thirdLayout = ViewFindUtils.findView(titlebarView, R.id.titlebar_third_layout);
        searchLayout = ViewFindUtils.findView(titlebarView, R.id.titlebar_search_layout);
        dividerLineView = ViewFindUtils.findView(titlebarView, R.id.titlebar_divider_line);
        addView(titlebarView);
    }

    /**
     * 隐藏
     *
     */

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 显示
     *
     */

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏分割线
     *
     */

    public void hideDividerLine() {
        // Needs initTitleBar to have run outside the editor, since dividerLineView is used without
        // a null check.
        dividerLineView.setVisibility(GONE);
    }

    /**
     * 显示分割线
     *
     */

    public void showDividerLine() {
        dividerLineView.setVisibility(VISIBLE);
    }

    /**
     * 显示分割线
     * 
     *
     */

    public void showDividerLine(int dividerLineHeightDp, int dividerLineColorRes) {
        dividerLineView.setVisibility(VISIBLE);
        // Height is given in dp and converted to pixels; the colour argument is a resource id, not
        // a colour value.
        dividerLineView.setHeight(DimenUtils.dp2px(getContext(), dividerLineHeightDp));
        dividerLineView.setBackgroundColor(ContextCompat.getColor(getContext(), dividerLineColorRes));
    }

    /**
     * 设置是否显示
     *
     */

    public void setVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * After setting the bar colour, rebuilds the ripple of every view already in the three slots
     * from the new colour with radius 20. Views added later by set*Action get the plain item
     * background until this runs again. Null checks cover calls made before the slots are found.
     */
    public void setBackgroundColor(int backgroundColor) {
        super.setBackgroundColor(backgroundColor);
        // 左边按钮区域
        if (leftLayout != null && leftLayout.getChildCount() > 0) {
            for (int i = 0; i < leftLayout.getChildCount(); i++) {
                RippleDrawableUtils.createRadiusRipple(getContext(), leftLayout.getChildAt(i), backgroundColor, 20);
            }
        }
        // 右边按钮区域
        if (rightLayout != null && rightLayout.getChildCount() > 0) {
            for (int i = 0; i < rightLayout.getChildCount(); i++) {
                RippleDrawableUtils.createRadiusRipple(getContext(), rightLayout.getChildAt(i), backgroundColor, 20);
            }
        }
        // 第三按钮区域
        if (thirdLayout != null && thirdLayout.getChildCount() > 0) {
            for (int i = 0; i < thirdLayout.getChildCount(); i++) {
                RippleDrawableUtils.createRadiusRipple(getContext(), thirdLayout.getChildAt(i), backgroundColor, 20);
            }
        }
    }

    /**
     * 设置标题
     *
     */

    public void setTitle(int resourceId) {
        // Each setTitle variant also makes the whole bar visible, undoing hide().
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            ViewFindUtils.setText(titleView, -1, resourceId);
        }
    }

    /**
     * 设置标题
     *
     */

    public void setTitle(CharSequence title) {
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            ViewFindUtils.setText(titleView, -1, title);
        }
    }

    /**
     * 设置标题
     *
     */

    public void setTitleFt(int resourceId) {
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            ViewFindUtils.setTextFt(titleView, -1, resourceId);
        }
    }

    /**
     * 设置标题
     *
     */

    public void setTitleFt(CharSequence title) {
        setVisibility(View.VISIBLE);
        if (titleView != null) {
            ViewFindUtils.setTextFt(titleView, -1, title);
        }
    }

    /**
     * 获取标题View
     *
     */

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 设置标题颜色
     *
     */

    public void setTitleColor(int titleColor) {
        // Colours with the top bit set (opaque ARGB) are negative ints, so this check skips only
        // zero.
        if (titleColor != 0 && titleView != null) {
            titleView.setTextColor(titleColor);
        }
    }

    /**
     * 设置对齐模式
     *
     */

    public void setTitleGravity(int gravity) {
        // Aligns text inside the title view, not the title view's place in the bar.
        if (titleView != null) {
            titleView.setGravity(gravity);
        }
    }

    /**
     * 设置左边动作
     *
     */

    public View setLeftAction(Action action) {
        // Uses the item padding resource and no margin.
        return setLeftAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, action);
    }

    /**
     * 设置左边动作
     *
     */

    public View setLeftAction(int padding, int margin, Action action) {
        // A null action yields a null view; addToLayout then only empties the slot and returns
        // null.
        View view = inflateAction(padding, action);
        // Icons get a square slot of item height; text slots wrap their width at the same height.
        if (view instanceof ImageView) {
            return addToLayout(leftLayout, view, margin, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height), getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        } else {
            return addToLayout(leftLayout, view, margin, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
    }

    /**
     * 设置右边动作
     *
     */

    public View setRightAction(Action action) {
        return setRightAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, action);
    }

    /**
     * 设置右边动作
     *
     */

    public View setRightAction(int padding, int margin, Action action) {
        View view = inflateAction(padding, action);
        if (view instanceof ImageView) {
            return addToLayout(rightLayout, view, margin, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height), getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        } else {
            return addToLayout(rightLayout, view, margin, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
    }

    /**
     * 设置第三区域动作
     *
     */
    public View setThirdAction(Action action) {
        return setThirdAction(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding), 0, action);
    }

    /**
     * 设置第三区域动作
     *
     */
    public View setThirdAction(int padding, int margin, Action action) {
        // Same as the left and right slots, but for the third slot.
        View view = inflateAction(padding, action);
        if (view instanceof ImageView) {
            return addToLayout(thirdLayout, view, margin, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height), getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        } else {
            return addToLayout(thirdLayout, view, margin, ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
    }

    /**
     * 设置搜索模块
     *
     */
    public EditText setSearchAction(String mode, final SimpleAction searchAction) {
        // 按模式切换各区域的显示
        if (TextUtils.isEmpty(mode)) {
            // Empty or null mode shows the title and all three slots and hides the search box.
            // Mode "1" shows only the search box; "2" shows it beside the left and right slots.
            titleView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            leftLayout.setVisibility(View.VISIBLE);
            rightLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
        } else {
            // Any mode other than "1" or "2" leaves visibility unchanged, though the input below
            // is still configured.
            if (TextUtils.equals(mode, "1")) {
                // 标识居中模式，左右隐藏
                titleView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                rightLayout.setVisibility(View.GONE);
                thirdLayout.setVisibility(View.GONE);
            } else if (TextUtils.equals(mode, "2")) {
                // 标准模式，显示左右按钮
                titleView.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.VISIBLE);
                thirdLayout.setVisibility(View.GONE);
            }
        }
        EditText etSearch = ViewFindUtils.findView(searchLayout, R.id.titlebar_search_input);
        // With an action, the input becomes a tap target: no key listener and not focusable, so
        // tapping runs the tagged action through onClick rather than editing text.
        if (searchAction != null) {
            etSearch.setTag(searchAction);
            etSearch.setOnClickListener(this);
            etSearch.setKeyListener(null);
            etSearch.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            etSearch.setFocusable(false);
        } else {
            // Without an action the input is editable and a delete icon clears it. Each such call
            // attaches another delete click listener and another TextWatcher; earlier watchers
            // stay attached.
            etSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            etSearch.setFocusable(true);
            final ImageView searchDeleteView = ViewFindUtils.findView(searchLayout, R.id.titlebar_search_delete);
            searchDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewFindUtils.setText(searchLayout, R.id.titlebar_search_input, "");
                }
            });
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The delete icon is hidden for empty text and shown otherwise; it is not
                    // touched before the first edit, so its starting state comes from the layout.
                    if (editable.length() <= 0) {
                        searchDeleteView.setVisibility(GONE);
                    } else {
                        searchDeleteView.setVisibility(VISIBLE);
                    }
                }
            });
        }
        return etSearch;
    }

    /**
     * 获取View
     *
     */
    private View inflateAction(int padding, Action action) {
        View view = null;
        if (action != null) {
            // A positive id selects an icon; AbstractAction stores -1 for text actions, so any
            // value of 0 or less builds a text view.
            if (action.getDrawable() > 0) {
                // 使用图标
                view = new ImageView(getContext());
                ((ImageView) view).setImageResource(action.getDrawable());
                ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Padding only at top and bottom, so the image scales to the slot height while
                // filling its width.
                view.setPadding(0, padding, 0, padding);
                view.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                view.setTag(action);
                view.setOnClickListener(this);
            } else {
                // 使用文本
                view = new TextView(getContext());
                // A null typeface keeps the TextView default; null or empty text is shown as
                // empty; size is 15sp converted to pixels and applied as raw px.
                if (action.getTypeface() != null) {
                    ((TextView) view).setTypeface(action.getTypeface());
                }
                ((TextView) view).setText(TextUtils.isEmpty(action.getText()) ? "" : action.getText());
                ((TextView) view).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtils.sp2px(getContext(), 15.0F));
                ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.titlebar_title_text));
                // Text gets 1.2 times the padding at left and right only, truncated by the cast:
                // padding 10 gives 12, padding 7 gives 8.
                view.setPadding((int) (padding * 1.2), 0, (int) (padding * 1.2), 0);
                view.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                view.setTag(action);
                view.setOnClickListener(this);
            }
        }
        return view;
    }

    /**
     * 加入到Layout中
     *
     */

    private View addToLayout(LinearLayout layout, View view, int margin, int width, int height) {
        // Emptying the slot first means each slot holds at most one action and a new call replaces
        // the old one.
        layout.removeAllViews();
        if (view != null) {
            // Casts the slot's params to RelativeLayout params, so the slot's parent in the
            // titlebar layout must be a RelativeLayout or this throws ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            layoutParams.leftMargin = margin;
            layoutParams.bottomMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.topMargin = margin;
            int maxHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            // Example: were the bar height 56px, item height 48 with margin 8 gives 48+16 = 64 >
            // 56, so an icon slot becomes 40x40 and a text slot keeps its width with height 40.
            if (height + margin * 2 > maxHeight) {
                // 超过TitleBar的默认高度了 调整内嵌view的宽高
                if (view instanceof ImageView) {
                    layoutParams.height = layoutParams.width = maxHeight - margin * 2;
                } else {
                    layoutParams.width = width;
                    layoutParams.height = maxHeight - margin * 2;
                }
            }
            layout.setLayoutParams(layoutParams);
            // The action view fills the slot, whose size is set by the params above.
            layout.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setVisibility(VISIBLE);
        }
        return view;
    }

    /**
     * 动作项
     *
     */

    public interface Action {

        /**
         * Default typeface; inflateAction applies it only when non-null.
         */
        default Typeface getTypeface() {
            return Typeface.DEFAULT;
        }

        /**
         * 获取标题文本
         *
         */

        CharSequence getText();

        /**
         * 获取标题图片资源
         *
         */

        int getDrawable();

        /**
         * 执行动作
         *
         */

        void performAction(View view);
    }

    /**
     * 动作抽象实现
     *
     */

    public static abstract class AbstractAction implements Action {

        protected CharSequence text;
        protected int drawable;

        /**
         * Icon constructor; text stays null.
         */
        public AbstractAction(int drawable) {
            this.drawable = drawable;
            text = null;
        }

        public AbstractAction(CharSequence text) {
            this.text = text;
            // -1 marks a text action so inflateAction builds a TextView.
            drawable = -1;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }

        @Override
        public CharSequence getText() {
            return text;
        }
    }

    /**
     * Drawable -1 with null text: as a slot action it would render as an empty text view;
     * setSearchAction uses it as the tap callback of the search box.
     */
    public static abstract class SimpleAction extends AbstractAction {
        public SimpleAction() {
            super(-1);
        }
    }

    /**
     * 启动页面
     *
     */

    public static class IntentAction extends AbstractAction {

        protected Context context;
        protected Intent intent;

        public IntentAction(Context context, Intent intent, int drawable) {
            super(drawable);
            this.context = context;
            this.intent = intent;
        }

        public IntentAction(Context context, Intent intent, CharSequence text) {
            super(text);
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void performAction(View view) {
            try {
                // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
                // addFlags changes the stored intent itself, so the flag stays on it for later
                // taps.
                if (context instanceof Activity) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } catch (ActivityNotFoundException ex) {
                // A missing target activity is logged, not thrown to the click handler.
                LogUtils.e(ex, ex.getMessage());
            }
        }
    }

    /**
     * 返回事件
     *
     */

    public static class BackAction extends AbstractAction {

        protected Activity activity;

        public BackAction(Activity activity) {
            super(R.drawable.ic_action_back);
            this.activity = activity;
        }

        public BackAction(Activity activity, int drawable) {
            super(drawable);
            this.activity = activity;
        }

        @Override
        public void performAction(View view) {
            // With a null activity the action does nothing.
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores the tap when ClickUtils.isFastClick() returns true.
        if (ClickUtils.isFastClick()) {
            return;
        }
        Object object = view.getTag();
        // The tag was set in inflateAction or setSearchAction; views without an Action tag do
        // nothing.
        if (object instanceof TitleBar.Action) {
            ((TitleBar.Action) object).performAction(view);
        }
    }
}
