/*
 * Builds a horizontal RadioGroup navigation bar from BottomNavItem descriptions, one weighted
 * RadioButton per item, and routes clicks to listeners and an optional ViewPager. addItem records
 * each item and gives its button a 1-based id, plus a tag stored under the bar's own id. onClick
 * turns that tag back into a 0-based position and compares it with selectedIndex to tell a new
 * selection from a repeat click. selectItem checks a button and replays onClick, and
 * setupWithViewPagerAndScroll links the pager both ways: bar clicks move the pager, and page
 * changes call selectItem. BottomNavItem is a fluent builder whose constructor fills in defaults
 * from resources.
 */
package com.dalviria.easyandroid.view.bottomnavbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DensityUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;
import com.dalviria.easyandroid.view.viewpager.EasyViewPagerFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 基于RadioGroup的底部导航栏
 */
public class BottomNavBar extends RadioGroup implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // Views without a tag under the bar's id are ignored. The tag stores the list size after
        // adding, so the third item holds 3 and maps to position 2.
        if (view.getTag(getId()) != null) {
            final int position = Integer.parseInt(view.getTag(getId()).toString()) - 1;
            // A new position fires onNavSelected and a repeat fires onNavReselected. The pager is
            // moved in both cases, and the click listener runs after either.
            if (position != selectedIndex) {
                selectedIndex = position;
                if (selectedListener != null) {
                    //当该item被选中
                    selectedListener.onNavSelected(view, position, items.get(position));
                }

                if (viewPager != null) {
                    viewPager.setCurrentItem(position, smoothScroll);
                }
            } else {
                if (selectedListener != null) {
                    //当该item被重复点击
                    selectedListener.onNavReselected(view, position, items.get(position));
                }

                if (viewPager != null) {
                    viewPager.setCurrentItem(position, smoothScroll);
                }
            }

            if (clickListener != null) {
                //当该item单击
                clickListener.onNavClick(view, position, items.get(position));
            }
        }
    }

    /**
     * RadioGroup item的Selected回调
     */
    public interface OnBottomNavSelectedListener {
        //当该item被选中
        void onNavSelected(View view, int position, BottomNavItem navItem);

        //当该item被重复点击
        void onNavReselected(View view, int position, BottomNavItem navItem);
    }

    /**
     * RadioGroup item的click回调
     */
    public interface OnBottomNavClickListener {
        //当该item被点击
        void onNavClick(View view, int position, BottomNavItem navItem);
    }

    //RadioGroup监听器相关方法

    public void setOnBottomNavClickListener(OnBottomNavClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnBottomNavSelectedListener(OnBottomNavSelectedListener listener) {
        this.selectedListener = listener;
    }

    public BottomNavBar(Context context) {
        super(context);
        init();
    }

    public BottomNavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 添加一个item
     */
    public void addItem(BottomNavItem item) {
        // Null items are dropped before anything is recorded, which keeps items and the child
        // buttons in step.
        if (item == null) {
            return;
        }

        items.add(item);
        RadioButton navItem = new RadioButton(getContext());
        // Zero width plus a weight shares the row by weight; with the default weight of 1, every
        // button gets an equal width.
        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParams.weight = item.getWeight();
        navItem.setLayoutParams(layoutParams);
        // The id and keyed tag are both the 1-based count, so item i has id i + 1. The plain tag
        // holds the item's own tag, or an empty string when it has none.
        navItem.setId(items.size());
        navItem.setTag(getId(), items.size());
        navItem.setTag(item.getTag() == null ? "" : item.getTag());

        //设置item的文本、图标和背景
        navItem.setPadding(DensityUtils.dp2px(getContext(), 2),
            DensityUtils.dp2px(getContext(), 6), 0,
            DensityUtils.dp2px(getContext(), DensityUtils.dp2px(getContext(), 2)));
        // A transparent button drawable hides the radio circle so only the text and icon show.
        navItem.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        navItem.setClickable(true);
        navItem.setFocusable(true);
        navItem.setOnClickListener(BottomNavBar.this);
        navItem.setGravity(Gravity.CENTER);

        if (!TextUtils.isEmpty(item.getTitle())) {
            navItem.setText(item.getTitle());
        }

        if (item.getTextSize() > 0.0f) {
            navItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.getTextSize());
        }

        // A colour of 0 counts as unset. With both colours set, the checked state gets the
        // selected colour and everything else gets the normal one. The empty state set matches any
        // state, so it must come last.
        if (item.getTextColor() != 0 && item.getSelectedTextColor() != 0) {
            int[] colors = new int[]{item.getSelectedTextColor(), item.getTextColor()};
            int[][] states = new int[][]{new int[]{android.R.attr.state_checked},
                new int[]{}};
            ColorStateList stateList = new ColorStateList(states, colors);
            navItem.setTextColor(stateList);
        } else if (item.getSelectedTextColor() != 0) {
            navItem.setTextColor(item.getSelectedTextColor());
        } else if (item.getTextColor() != 0) {
            navItem.setTextColor(item.getTextColor());
        }

        // setCompoundDrawablesRelative uses the drawable's current bounds, so they are set first:
        // 20dp for an icon above a title, 30dp for an icon alone. With no title, the text size is
        // also set to 0.
        if (item.getIcon() != null && !TextUtils.isEmpty(item.getTitle())) {
            item.getIcon().setBounds(0, 0, DensityUtils.dp2px(getContext(), 20),
                DensityUtils.dp2px(getContext(), 20));
            navItem.setCompoundDrawablesRelative(null, item.getIcon(), null, null);
            navItem.setCompoundDrawablePadding(0);
        } else if (item.getIcon() != null) {
            item.getIcon().setBounds(0, 0, DensityUtils.dp2px(getContext(), 30),
                DensityUtils.dp2px(getContext(), 30));
            navItem.setCompoundDrawablesRelative(null, item.getIcon(), null, null);
            navItem.setCompoundDrawablePadding(0);
            navItem.setTextSize(0.0f);
        }

        // Null only if the item's background was set to null, because the item constructor
        // supplies a default.
        if (item.getBackground2() != null) {
            navItem.setBackground(item.getBackground2());
        }

        addView(navItem);
    }

    public BottomNavItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Runs from both constructors. selectedIndex -1 means nothing is selected, so the first click
     * on any item counts as a new selection. A background from XML attributes is kept; otherwise
     * the default drawable is applied.
     */
    public void init() {
        items = new ArrayList<>();
        selectedIndex = -1;
        smoothScroll = false;
        setOrientation(HORIZONTAL);

        if (getBackground() == null) {
            setBackgroundResource(R.drawable.bottomnavbar_background);
        }

        removeAllViews();
    }

    public BottomNavItem createItem() {
        return new BottomNavItem(getContext());
    }

    /**
     * Out-of-range positions are ignored. Checking the button updates the RadioGroup visuals, and
     * replaying onClick fires the listeners and moves the pager. Selecting the current position
     * therefore reports a reselection. Child indices match item positions only when every child
     * came from addItem.
     */
    public void selectItem(int position) {
        if (position < getChildCount() && position > -1) {
            ((RadioButton) getChildAt(position)).setChecked(true);
            onClick(getChildAt(position));
        }
    }

    /**
     * 搭配ViewPager使用
     */
    public void setupWithViewPager(EasyViewPager viewPager,
                                   EasyViewPagerFragmentAdapter<BottomNavItem> vpAdapter) {
        setupWithViewPagerAndScroll(viewPager, false, vpAdapter);
    }

    public BottomNavItem getBottomNavSelectItem() {
        // Requires a prior selection; while selectedIndex is -1 the list lookup throws
        // IndexOutOfBoundsException.
        return items.get(selectedIndex);
    }

    public int getBottomNavSelectPosition() {
        return selectedIndex;
    }

    /**
     * 搭配ViewPager使用
     */
    public void setupWithViewPagerAndScroll(EasyViewPager viewPager, boolean smoothScroll,
                                            EasyViewPagerFragmentAdapter<BottomNavItem> vpAdapter) {
        // Hands over the current item list and sets the offscreen limit from its size, so items
        // should be added before this call. The same flag controls both smooth page changes and
        // whether the pager passes true to setScrollable.
        vpAdapter.setItems(items);
        this.smoothScroll = smoothScroll;
        this.viewPager = viewPager;
        this.viewPager.setScrollable(smoothScroll);
        this.viewPager.setOffscreenPageLimit(items.size());
        this.viewPager.setAdapter(vpAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // onClick updates selectedIndex before moving the pager, so a page change caused
                // by a bar click sees an equal position here and does not loop back.
                if (position != selectedIndex) {
                    selectItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Selects the first item at once, which fires onNavSelected and shows page 0. It does
        // nothing when no items were added.
        selectItem(0);
    }

    private OnBottomNavSelectedListener selectedListener;
    private OnBottomNavClickListener clickListener;

    /**
     * 当viewPager控制时，使用该变量
     */
    private boolean smoothScroll;
    /**
     * Null until setupWithViewPagerAndScroll runs; onClick checks this before moving pages.
     */
    private EasyViewPager viewPager;
    /**
     * Kept in step with the child buttons: index i holds the item whose button has id and tag i +
     * 1.
     */
    private List<BottomNavItem> items;
    private int selectedIndex;

    /**
     * @Description 用于构建BottomNavBar的item
     */
    public static class BottomNavItem {
        /**
         * Holds the application context, which the resource-id setters use for lookups.
         */
        private Context context;
        private CharSequence title;
        private Object tag;
        private Drawable icon;
        private float weight;
        private float textSize;
        private int selectedTextColor;
        private int textColor;
        private Drawable background;

        /**
         * Defaults are weight 1, the micro text size in pixels, the normal and action colours, and
         * a flat background.
         */
        public BottomNavItem(Context context) {
            this.context = context.getApplicationContext();
            this.weight = 1f;
            this.textSize = context.getResources()
                .getDimension(R.dimen.easy_text_size_micro);
            this.textColor = ContextCompat.getColor(context, R.color.easy_item_text);
            this.selectedTextColor = ContextCompat.getColor(context, R.color.easy_action_color);
            this.background = ContextCompat.getDrawable(context,
                R.drawable.easy_item_flat_background);
        }

        public Drawable getBackground2() {
            return background;
        }

        public BottomNavItem setBackgroundRes(int resId) {
            background = context.getResources().getDrawable(resId);
            return this;
        }

        public BottomNavItem setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public int getTextColor() {
            return textColor;
        }

        public BottomNavItem setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * The resource-id setters ignore ids of 0 or less and leave the previous value in place.
         */
        public BottomNavItem setTextColorRes(int textColorId) {
            if (textColorId > 0) {
                textColor = ContextCompat.getColor(context, textColorId);
            }
            return this;
        }

        public Drawable getIcon() {
            return icon;
        }

        public BottomNavItem setIconRes(int iconId) {
            this.icon = context.getResources().getDrawable(iconId);
            return this;
        }

        public BottomNavItem setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public int getSelectedTextColor() {
            return selectedTextColor;
        }

        public BottomNavItem setSelectedTextColor(int selectedTextColor) {
            // Setting 0 marks the colour as unset; addItem then falls back to the normal colour
            // alone.
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public BottomNavItem setSelectedTextColorRes(int selectedTextColorId) {
            if (selectedTextColorId > 0) {
                selectedTextColor = ContextCompat.getColor(context, selectedTextColorId);
            }
            return this;
        }

        public float getTextSize() {
            return textSize;
        }

        public BottomNavItem setTextSize(float textSize) {
            // Read as pixels, because addItem applies it with COMPLEX_UNIT_PX; a value of 0 or
            // less leaves the button's default size.
            this.textSize = textSize;
            return this;
        }

        public BottomNavItem setTextSizeRes(int textSizeId) {
            if (textSizeId > 0) {
                textSize = context.getResources().getDimension(textSizeId);
            }

            return this;
        }

        public BottomNavItem setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public BottomNavItem setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CharSequence getTitle() {
            return title;
        }

        public BottomNavItem setTitleRes(int titleId) {
            if (titleId > 0) {
                title = context.getText(titleId);
            }
            return this;
        }

        public float getWeight() {
            return weight;
        }

        /**
         * 设置item的权重
         */
        public BottomNavItem setWeight(float weight) {
            // Used as the button's layout weight; for example, weights 2, 1 and 1 give half, a
            // quarter and a quarter of the bar.
            this.weight = weight;
            return this;
        }
    }
}
