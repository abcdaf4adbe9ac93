/*
 * Builds a horizontal row of RadioButtons, one per BottomNav description, and turns their clicks
 * into selection, reselection and click callbacks carrying a zero-based position. addBottomNav
 * appends the description to mList and creates the button, storing its one-based position as a tag
 * keyed by the bar's own id. onClick reads that tag back, compares it with mSelectPosition and
 * notifies listeners. selected(position) checks a button and replays onClick. setViewPager links
 * bar and pager both ways: clicks move the pager and page changes call selected. BottomNav is a
 * fluent holder of text, colors, size, icon, background, typeface and tag, with defaults from
 * library resources.
 */
package cn.drabevex.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPager;
import cn.drabevex.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback positions index mList while selected indexes children, so both rely on buttons being
 * added only through addBottomNav, one per list entry.
 */
public class BottomNavBar extends RadioGroup implements View.OnClickListener {
    private List<BottomNav> mList;
    /**
     * Zero-based index of the last handled click, or -1 before any.
     */
    private int mSelectPosition;
    private OnBottomNavClickListener mClickListener;
    private OnBottomNavSelectedListener mSelectListener;
    private EasyViewPager mViewPager;
    /**
     * Passed to the pager as its swipe flag and as the smoothScroll argument of setCurrentItem.
     */
    private boolean mViewPagerScrollable;

    public BottomNavBar(Context context) {
        super(context);
        init();
    }

    public BottomNavBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Starts with no selection; the default background is applied only when none came from
     * attributes, and existing children are removed so button positions start at zero.
     */
    public void init() {
        mList = new ArrayList<>();
        mSelectPosition = -1;
        mViewPagerScrollable = false;
        this.setOrientation(LinearLayout.HORIZONTAL);
        if (this.getBackground() == null) {
            this.setBackgroundResource(R.drawable.bottomnavbar_background);
        }
        this.removeAllViews();
    }

    public BottomNav newBottomNav() {
        return new BottomNav(getContext());
    }

    public void addBottomNav(BottomNav bottomNav) {
        if (bottomNav != null) {
            mList.add(bottomNav);
            RadioButton radioButton = new RadioButton(getContext());
            // Zero width with a weight shares the bar's width in proportion: weights 1, 1 and 2
            // give a quarter, a quarter and a half.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = bottomNav.weight();
            radioButton.setLayoutParams(params);
            // Ids run 1, 2, 3 in add order, giving RadioGroup distinct ids to track the checked
            // button.
            radioButton.setId(mList.size());
            // The keyed tag holds the one-based position read by onClick. Its key is the bar's id,
            // so the bar needs an id declared in resources, since View.setTag(int, Object) rejects
            // other keys. The plain tag below is separate and holds the user tag or an empty
            // string.
            radioButton.setTag(getId(), mList.size());
            radioButton.setTag(bottomNav.tag() != null ? bottomNav.tag() : "");
            //去除radiobutton自带的select背景引起的字体变色问题
            radioButton.setButtonDrawable(new ColorDrawable(0));
            radioButton.setClickable(true);
            radioButton.setFocusable(true);
            radioButton.setOnClickListener(this);
            //设置文字对齐方式
            radioButton.setGravity(Gravity.CENTER);
            //设置文字和字体
            if (!TextUtils.isEmpty(bottomNav.text())) {
                // The typeface is applied only when there is text to show.
                if (bottomNav.typeface() != null) {
                    radioButton.setTypeface(bottomNav.typeface());
                }
                radioButton.setText(bottomNav.text());
            }
            // Size is in pixels; zero or less keeps the button's default size.
            if (bottomNav.size() > 0) {
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomNav.size());
            }
            // A color of 0 counts as unset, so both must be nonzero for the two-state list. The
            // checked state comes first because ColorStateList uses the first matching state set
            // and the empty set matches every state.
            if (bottomNav.color() != 0 && bottomNav.selectColor() != 0) {
                //给RadioButton设置字体颜色有默认颜色和选择颜色
                int[] colors = new int[]{bottomNav.selectColor(), bottomNav.color()};
                int[][] states = new int[2][];
                states[0] = new int[]{android.R.attr.state_checked};
                states[1] = new int[]{};
                radioButton.setTextColor(new ColorStateList(states, colors));
            } else if (bottomNav.selectColor() != 0) {
                radioButton.setTextColor(bottomNav.selectColor());
            } else if (bottomNav.color() != 0) {
                radioButton.setTextColor(bottomNav.color());
            }
            // With text the icon is dp2px(18) square above it with top padding three times
            // dp2px(2); without text it is dp2px(24) with twice that top padding and text size 0.
            // Bounds are set first because setCompoundDrawablesRelative draws each drawable at its
            // own bounds.
            if (bottomNav.icon() != null && !TextUtils.isEmpty(bottomNav.text())) {
                int padding = DimenUtils.dp2px(getContext(), 2);
                radioButton.setPadding(padding, padding * 3, 0, padding);
                int px = DimenUtils.dp2px(getContext(), 18);
                bottomNav.icon().setBounds(0, 0, px, px);
                radioButton.setCompoundDrawablesRelative(null, bottomNav.icon(), null, null);
                radioButton.setCompoundDrawablePadding(0);
            } else if (bottomNav.icon() != null) {
                int padding = DimenUtils.dp2px(getContext(), 2);
                radioButton.setPadding(padding, padding * 6, 0, padding);
                int px = DimenUtils.dp2px(getContext(), 24);
                bottomNav.icon().setBounds(0, 0, px, px);
                radioButton.setCompoundDrawablesRelative(null, bottomNav.icon(), null, null);
                radioButton.setCompoundDrawablePadding(0);
                radioButton.setTextSize(0);
            }
            if (bottomNav.background() != null) {
                radioButton.setBackground(bottomNav.background());
            }
            addView(radioButton);
        }
    }

    public BottomNav getBottomNavItem(int position) {
        return mList.get(position);
    }

    /**
     * Throws IndexOutOfBoundsException while mSelectPosition is -1, that is until a button has
     * been clicked or selected.
     */
    public BottomNav getBottomNavSelectItem() {
        return mList.get(mSelectPosition);
    }

    public int getBottomNavSelectPosition() {
        return mSelectPosition;
    }

    /**
     * Views without the keyed tag are ignored. A new position updates mSelectPosition and fires
     * onBottomNavSelected, a repeated one fires onBottomNavReselected. Both move the pager if one
     * is set, and the click listener runs last in either case.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag(getId()) != null) {
            int position = Integer.parseInt(v.getTag(getId()).toString()) - 1;
            //判断如果选中的是原来的，不加载
            if (position != mSelectPosition) {
                mSelectPosition = position;
                if (mSelectListener != null) {
                    mSelectListener.onBottomNavSelected(v, position, mList.get(position));
                }
                if (mViewPager != null) {
                    // When the change came from the pager through selected, mSelectPosition
                    // already matches the page, so the pager listener's guard stops it from
                    // calling selected again.
                    mViewPager.setCurrentItem(position, mViewPagerScrollable);
                }
            } else {
                if (mSelectListener != null) {
                    mSelectListener.onBottomNavReselected(v, position, mList.get(position));
                }
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(position, mViewPagerScrollable);
                }
            }
            if (mClickListener != null) {
                mClickListener.onBottomNavClick(v, position, mList.get(position));
            }
        }
    }

    public void setOnBottomNavClickListener(OnBottomNavClickListener clickListener) {
        mClickListener = clickListener;
    }

    public interface OnBottomNavClickListener {
        void onBottomNavClick(View view, int position, BottomNavBar.BottomNav bottomNav);
    }

    public void setOnBottomNavSelectedListener(OnBottomNavSelectedListener selectedListener) {
        mSelectListener = selectedListener;
    }

    public interface OnBottomNavSelectedListener {
        void onBottomNavSelected(View view, int position, BottomNavBar.BottomNav bottomNav);

        void onBottomNavReselected(View view, int position, BottomNav bottomNav);
    }

    public static class BottomNav {
        private Context context;
        private float weight;
        private float size;
        private int color;
        private int selectColor;
        private CharSequence text;
        private Drawable icon;
        private Drawable background;
        private Typeface typeface;
        private Object tag;

        public BottomNav(Context context) {
            this.context = context;
            this.weight = 1f;
            // Defaults come from library resources: micro text size, item text color, action color
            // as selected color and a flat item background; weight 1 shares space evenly.
            this.size = context.getResources().getDimension(R.dimen.easy_text_size_micro);
            this.color = ContextCompat.getColor(context, R.color.easy_item_text);
            this.selectColor = ContextCompat.getColor(context, R.color.easy_action_color);
            this.background = ContextCompat.getDrawable(context, R.drawable.easy_item_flat_background);
            this.typeface = Typeface.DEFAULT;
        }

        public float weight() {
            return weight;
        }

        public BottomNav weight(float weight) {
            this.weight = weight;
            return this;
        }

        public int color() {
            return color;
        }

        public BottomNav color(int color) {
            this.color = color;
            return this;
        }

        /**
         * Resource ids of 0 or less leave the value unchanged; selectColorRes, sizeRes and textRes
         * use the same guard, but the icon and background resource setters do not.
         */
        public BottomNav colorRes(@ColorRes int colorRes) {
            if (colorRes > 0) {
                this.color = ContextCompat.getColor(context, colorRes);
            }
            return this;
        }

        public int selectColor() {
            return selectColor;
        }

        public BottomNav selectColor(int selectColor) {
            this.selectColor = selectColor;
            return this;
        }

        public BottomNav selectColorRes(@ColorRes int selectColorRes) {
            if (selectColorRes > 0) {
                this.selectColor = ContextCompat.getColor(context, selectColorRes);
            }
            return this;
        }

        public float size() {
            return this.size;
        }

        public BottomNav size(float size) {
            this.size = size;
            return this;
        }

        public BottomNav sizeRes(@DimenRes int sizeRes) {
            if (sizeRes > 0) {
                this.size = context.getResources().getDimension(sizeRes);
            }
            return this;
        }

        public CharSequence text() {
            return text;
        }

        public BottomNav text(CharSequence text) {
            this.text = text;
            return this;
        }

        public BottomNav textRes(@StringRes int textRes) {
            if (textRes > 0) {
                this.text = context.getText(textRes);
            }
            return this;
        }

        public Drawable icon() {
            return icon;
        }

        public BottomNav icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public BottomNav icon(@DrawableRes int iconRes) {
            this.icon = ContextCompat.getDrawable(context, iconRes);
            return this;
        }

        public Drawable background() {
            return background;
        }

        public BottomNav background(Drawable background) {
            this.background = background;
            return this;
        }

        public BottomNav background(@DrawableRes int backgroundRes) {
            this.background = ContextCompat.getDrawable(context, backgroundRes);
            return this;
        }

        public Typeface typeface() {
            return typeface;
        }

        public BottomNav typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Object tag() {
            return tag;
        }

        public BottomNav tag(Object tag) {
            this.tag = tag;
            return this;
        }
    }

    /**
     * Out-of-range positions are ignored. setChecked updates the RadioGroup's checked button, and
     * onClick is called directly because checking does not dispatch a click.
     */
    public void selected(int position) {
        if (position < getChildCount() && position > -1) {
            ((RadioButton) getChildAt(position)).setChecked(true);
            onClick(getChildAt(position));
        }
    }

    public void setViewPager(EasyViewPager easyViewPager, EasyViewPagerFragmentAdapter<BottomNav> easyViewPagerFragmentAdapter) {
        setViewPager(easyViewPager, false, easyViewPagerFragmentAdapter);
    }

    /**
     * The pager adapter receives mList itself, so pages line up with button positions, and the
     * offscreen limit equals the item count, keeping every page alive. The final selected(0) fires
     * onBottomNavSelected for position 0 when nothing was selected, or onBottomNavReselected if 0
     * already was; with no items it does nothing.
     */
    public void setViewPager(EasyViewPager easyViewPager, boolean scrollable, EasyViewPagerFragmentAdapter<BottomNav> easyViewPagerFragmentAdapter) {
        easyViewPagerFragmentAdapter.setItems(mList);
        mViewPagerScrollable = scrollable;
        mViewPager = easyViewPager;
        mViewPager.setScrollable(mViewPagerScrollable);
        mViewPager.setOffscreenPageLimit(mList.size());
        mViewPager.setAdapter(easyViewPagerFragmentAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Skips the page the bar already shows, so a page change caused by a click is not
                // replayed.
                if (position != mSelectPosition) {
                    selected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        selected(0);
    }
}
