/*
 * Replaces the toolbar's content with an inflated layout that holds a title, three item slots
 * (left, right, third), a search box and a divider line. Each item is described by a TitleItem.
 * createItemView builds an ImageView when the icon resource is positive and a TextView otherwise,
 * tags the view with the item and points its click at this class. onClick throttles fast repeat
 * taps and calls the tagged item's onClick2. Each slot holds at most one item, since adding a new
 * one clears the slot first. setBackgroundColor restyles only the items that are present when it
 * is called.
 */
package com.dalviria.easyandroid.view.titlebar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.bind.ViewBinder;
import com.dalviria.easyandroid.helper.ClickUtils;
import com.dalviria.easyandroid.helper.LogUtils;
import com.dalviria.easyandroid.helper.text.TextViewUtils;
import com.dalviria.easyandroid.helper.view.BackgroundUtils;
import com.dalviria.easyandroid.util.res.DensityUtils;

/**
 * 顶部Title
 */
public class TitleBar extends Toolbar implements View.OnClickListener {

    /**
     * These references come from the inflated layout; they all stay null in edit mode, where the
     * null-checked setters do nothing.
     */
    protected TextView titleView;
    protected LinearLayout leftLayout;
    protected LinearLayout rightLayout;
    protected LinearLayout thirdLayout;
    protected RelativeLayout searchLayout;
    protected TextView dividerLine;
    protected LayoutInflater inflater;

    public TitleBar(Context context) {
        super(context);
        initView(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context){
        if (isInEditMode()) {
            return;
        }
        this.inflater= LayoutInflater.from(context);
        // Inflated with this view as parent only for layout params, then attached by addView at
        // the end of initView.
        View titleBarView = inflater.inflate(R.layout.titlebar,this,false);

        titleView=(TextView) ViewBinder.findViewById(titleBarView, R.id.titlebar_title);
        leftLayout=(LinearLayout) ViewBinder.findViewById(titleBarView, R.id.titlebar_left_layout);
        rightLayout=(LinearLayout) ViewBinder.findViewById(titleBarView, R.id.titlebar_right_layout);
        thirdLayout=(LinearLayout) ViewBinder.findViewById(titleBarView, R.id.titlebar_third_layout);
        searchLayout=(RelativeLayout) ViewBinder.findViewById(titleBarView, R.id.titlebar_search_layout);
        dividerLine=(TextView) ViewBinder.findViewById(titleBarView, R.id.titlebar_divider_line);
        addView(titleBarView);
    }

    /**
     * Clears the slot first, so a null view just empties it and leaves its visibility unchanged.
     * The slot's params are cast to RelativeLayout.LayoutParams, so each slot must sit directly in
     * a RelativeLayout. Returns the view it was given.
     */
    private View setupItemView(LinearLayout layout,View view,int margin,int width, int height){
        layout.removeAllViews();
        if (view!=null){
            RelativeLayout.LayoutParams itemlayoutparams=(RelativeLayout.LayoutParams)layout.getLayoutParams();
            itemlayoutparams.width=width;
            itemlayoutparams.height=height;
            itemlayoutparams.leftMargin=margin;
            itemlayoutparams.bottomMargin=margin;
            itemlayoutparams.rightMargin=margin;
            itemlayoutparams.topMargin=margin;

            int titleHeight=getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            // Keeps the item inside the bar's height. Example: titleHeight 56, height 48, margin 8
            // gives 64 > 56. An ImageView then becomes a 40x40 square, while a TextView keeps its
            // width and gets height 40.
            if (height+2*margin>titleHeight) {
                if (view instanceof ImageView) {
                    itemlayoutparams.height=itemlayoutparams.width=titleHeight-2*margin;
                }else {
                    itemlayoutparams.width=width;
                    itemlayoutparams.height=titleHeight-2*margin;
                }
            }
            layout.setLayoutParams(itemlayoutparams);

            // The child fills the slot, so the slot's params decide the item's size.
            layout.addView(view,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            layout.setVisibility(VISIBLE);

        }


        return view;
    }

    @SuppressLint("SetTextI18n")
    private View createItemView(int padding,TitleItem obj){
        View item=null;
        if (obj!=null) {
            if (obj.getIconRes()>0) {
                item=new ImageView(getContext());
                ((ImageView)item).setImageResource(obj.getIconRes());
                ((ImageView)item).setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Icons get only vertical padding, so the image fits inside the square slot.
                item.setPadding(0,padding,0,padding);
                item.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                // The tag carries the item for dispatch in onClick.
                item.setTag(obj);
                item.setOnClickListener(this);
            }else {
                item=new TextView(getContext());
                ((TextView)item).setText(TextUtils.isEmpty(obj.getText())?"":obj.getText());
                ((TextView)item).setGravity(Gravity.CENTER);
                ((TextView)item).setTextSize(TypedValue.COMPLEX_UNIT_PX,DensityUtils.sp2px(getContext(),15.0F));
                ((TextView)item).setTextColor(ContextCompat.getColor(getContext(), R.color.titlebar_title_text));
                // Text items get 1.2 times the padding, applied horizontally, for example 10
                // becomes 12, with the fraction cut off by the int cast.
                padding=(int)(padding*1.2);
                item.setPadding(padding,0,padding,0);
                item.setBackgroundResource(R.drawable.titlebar_item_radius_background);
                item.setTag(obj);
                item.setOnClickListener(this);

            }
        }


        return item;
    }

    public TextView getTitleView(){
        return titleView;
    }

    @Override
    public void setTitle(int resId) {
        // Setting a title also makes the bar visible; the setTitleFt overloads do the same.
        this.setVisibility(VISIBLE);
        if (titleView!=null) {
            titleView.setText(resId);
        }
    }
    @Override
    public void setTitle(CharSequence title) {
        this.setVisibility(VISIBLE);
        if (titleView!=null) {
            titleView.setText(title);
        }
    }
    public void setTitleFt(CharSequence title){
        this.setVisibility(VISIBLE);
        if (titleView!=null) {
            TextViewUtils.setTextFt(titleView,title);
        }
    }
    public void setTitleFt(int sp){
        this.setVisibility(VISIBLE);
        if (titleView!=null) {
            TextViewUtils.setTextResFt(titleView, sp);
        }
    }
    public void setTitleColor(int colorRes){
        // The value goes straight to TextView.setTextColor(int), which takes a color value; 0 is
        // skipped.
        if (colorRes!=0 && titleView!=null) {
            titleView.setTextColor(colorRes);
        }
    }

    public void setTitleGravity(int gravity){
        if (titleView!=null) {
            titleView.setGravity(gravity);
        }
    }

    public void setVisible(boolean isVisible){
        this.setVisibility(isVisible? VISIBLE: GONE);
    }

    public View addLeftItemWithDefaults(TitleItem obj){
        return addLeftItem(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding),0,obj);
    }

    /**
     * The first createItemView call, made with the default padding, only decides whether the item
     * is an image; the item is then rebuilt with the caller's padding. Images get a square of
     * titlebar_item_height and text gets WRAP_CONTENT width. Returns the placed view, or null if
     * obj is null.
     */
    public View addLeftItem(int padding,int margin,TitleItem obj){
        View item=createItemView(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding),obj);
        if (item instanceof ImageView) {
            item=createItemView(padding,obj);
            item=setupItemView(leftLayout,item,margin
                    ,getResources().getDimensionPixelSize(R.dimen.titlebar_item_height),getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }else {
            item=createItemView(padding,obj);
            item=setupItemView(leftLayout,item,margin
                    ,LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }


        return item;
    }

    /**
     * Same sizing rules as addLeftItem, applied to the right slot.
     */
    public View addRightItemWithDefaults(TitleItem obj){
        return addRightItem(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding),0,obj);
    }

    public View addRightItem(int padding,int margin,TitleItem obj){
        View item=createItemView(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding),obj);
        if (item instanceof ImageView) {
            item=createItemView(padding,obj);
            item=setupItemView(rightLayout,item,margin
                    ,getResources().getDimensionPixelSize(R.dimen.titlebar_item_height),getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }else {
            item=createItemView(padding,obj);
            item=setupItemView(rightLayout,item,margin
                    ,LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        return item;
    }

    /**
     * Same sizing rules as addLeftItem, applied to the third slot.
     */
    public View addThirdItemWithDefaults(TitleItem obj){
        return addThirdItem(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding),0,obj);
    }
    public View addThirdItem(int padding,int margin,TitleItem obj){
        View item=createItemView(getResources().getDimensionPixelSize(R.dimen.titlebar_item_padding),obj);
        if (item instanceof ImageView) {
            item=createItemView(padding,obj);
            item=setupItemView(thirdLayout,item,margin
                    ,getResources().getDimensionPixelSize(R.dimen.titlebar_item_height),getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }else {
            item=createItemView(padding,obj);
            item=setupItemView(thirdLayout,item,margin
                    ,LayoutParams.WRAP_CONTENT,getResources().getDimensionPixelSize(R.dimen.titlebar_item_height));
        }
        return item;
    }

    /**
     * A null or empty mode shows the title and all slots. "1" shows only the search box. "2" shows
     * the search box with the left and right slots. Any other value leaves visibility as it is.
     * With clickListener set, the input turns into a non-editable, unfocusable button tagged with
     * that item. Otherwise it is editable and gets a delete button.
     */
    public EditText setSearchMode(String searchMode, BlankItem clickListener){
        if (TextUtils.isEmpty(searchMode)) {
            titleView.setVisibility(VISIBLE);
            searchLayout.setVisibility(GONE);
            leftLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(VISIBLE);
            thirdLayout.setVisibility(VISIBLE);
        }else if (TextUtils.equals(searchMode,"1")) {
            titleView.setVisibility(GONE);
            searchLayout.setVisibility(VISIBLE);
            leftLayout.setVisibility(GONE);
            rightLayout.setVisibility(GONE);
            thirdLayout.setVisibility(GONE);
        }else if (TextUtils.equals(searchMode,"2")) {
            titleView.setVisibility(GONE);
            searchLayout.setVisibility(VISIBLE);
            leftLayout.setVisibility(VISIBLE);
            rightLayout.setVisibility(VISIBLE);
            thirdLayout.setVisibility(GONE);
        }

        final EditText input=(EditText) ViewBinder.getView(searchLayout,R.id.titlebar_search_input);
        if (clickListener!=null) {
            input.setTag(clickListener);
            input.setOnClickListener(this);
            // A null key listener stops typing, so a tap only reaches onClick and then the
            // BlankItem.
            input.setKeyListener(null);
            input.setGravity(Gravity.CENTER);
            input.setFocusable(false);
        }else {
            input.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            input.setFocusable(true);
            final ImageView deleteButton = (ImageView) ViewBinder.getView(searchLayout,R.id.titlebar_search_delete);
            deleteButton.setOnClickListener(new OnClickListener(){
                @Override public void onClick(View view) {
                            ViewBinder.setText(searchLayout,R.id.titlebar_search_input,"");
                }
            });
            input.addTextChangedListener(new TextWatcher(){@Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

                @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override public void afterTextChanged(Editable editable) {
                            // The delete button shows only while the input has text.
                            if (editable.length()<=0) {
                        deleteButton.setVisibility(View.GONE);
                    }else {
                        deleteButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        return input;
    }


    @Override public void onClick(View v) {
        // Returns early when ClickUtils treats the tap as a fast repeat.
        if (ClickUtils.isFastClick()) {
            return;
        }

        Object object=v.getTag();
        if (object!=null) {
            // Only TitleItem tags are dispatched; the search input's BlankItem qualifies through
            // BaseItem.
            if (object instanceof TitleItem) {
                ((TitleItem)object).onClick2(v);
            }
        }
    }

    public void hide(){
        this.setVisibility(GONE);
    }
    public void show(){
        this.setVisibility(VISIBLE);
    }
    public void showDivider(){
        this.dividerLine.setVisibility(VISIBLE);
    }
    public void hideDivider(){
        this.dividerLine.setVisibility(GONE);
    }
    /**
     * height is in dp and is converted to pixels. color is a resource id resolved by
     * ContextCompat.getColor, unlike the raw value taken by setTitleColor.
     */
    public void setDividerStyle(int height,int color){
        this.dividerLine.setVisibility(VISIBLE);
        this.dividerLine.setHeight(DensityUtils.dp2px(getContext(),height));
        this.dividerLine.setBackgroundColor(ContextCompat.getColor(getContext(),color));
    }

    /**
     * 设置背景色，同时给子view设置与背景色对应的pressed背景
     * */
    @Override public void setBackgroundColor(int color) {
        // Only children present now get the pressed background, so items added later keep the
        // default drawable.
        super.setBackgroundColor(color);
        if (leftLayout!=null && leftLayout.getChildCount()>0) {
            for (int i = 0; i < leftLayout.getChildCount(); i++) {
                BackgroundUtils.setPressedBackground(getContext(),leftLayout.getChildAt(i), color,20);
            }
        }
        if (rightLayout!=null && rightLayout.getChildCount()>0) {
            for (int i = 0; i < rightLayout.getChildCount(); i++) {
                BackgroundUtils.setPressedBackground(getContext(),rightLayout.getChildAt(i), color,20);
            }
        }
        if (thirdLayout!=null && thirdLayout.getChildCount()>0) {
            for (int i = 0; i < thirdLayout.getChildCount(); i++) {
                BackgroundUtils.setPressedBackground(getContext(),thirdLayout.getChildAt(i), color,20);
            }
        }
    }

    /**
     * Describes a bar item. A positive getIconRes selects an image; otherwise getText supplies the
     * label, and null becomes an empty label.
     */
    public interface TitleItem {
        void onClick2(View v);
        int getIconRes();
        CharSequence getText();
    }

    /**
     * Has no icon (-1) and no text, so createItemView would make an empty TextView. setSearchMode
     * uses it as the click target of the search input, and subclasses supply onClick2.
     */
    public abstract static class BlankItem extends BaseItem {
        public BlankItem() {
            super(-1);
        }
    }

    public static class IntentItem extends BaseItem {
        protected Context context;
        protected Intent intent;
        public IntentItem(Context context, Intent intent, int icon) {
            super(icon);
            this.context=context;
            this.intent = intent;
        }
        public IntentItem(Context context, Intent intent, CharSequence text) {
            super(text);
            this.context=context;
            this.intent = intent;
        }
        @Override public void onClick2(View v) {
            try {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK. addFlags changes the stored intent, so the flag stays on
                // it for later clicks.
                if (context instanceof Activity) {
                    context.startActivity(intent);
                }else {
                    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

            } catch (ActivityNotFoundException ex) {
                // A missing target activity is logged rather than thrown.
                LogUtils.error(ex,ex.getMessage());
            }
        }


    }

    public static class BackItem extends BaseItem {
        protected Activity activity;
        public BackItem(Activity activity) {
            // Uses the library's back arrow icon.
            super(R.drawable.ic_action_back);
            this.activity=activity;
        }

        public BackItem(Activity activity,int icon) {
            super(icon);
            this.activity = activity;
        }

        @Override public void onClick2(View v) {
            if (activity!=null) {
                // A null activity makes the click do nothing.
                activity.onBackPressed();
            }
        }
    }

    /**
     * Holds either an icon or text, and sets the other to -1 or null so createItemView's iconRes >
     * 0 test picks the view type. An icon id of 0 or less therefore gives a text item with null
     * text, shown as an empty label.
     */
    public abstract static class BaseItem implements TitleItem {
        protected int iconRes;
        protected CharSequence text;

        public BaseItem(int icon) {
            this.iconRes=icon;
            this.text=null;
        }

        public BaseItem(CharSequence text) {
            this.text=text;
            iconRes=-1;
        }

        @Override
        public int getIconRes() {
            return iconRes;
        }

        @Override
        public CharSequence getText() {
            return text;
        }
    }
}
