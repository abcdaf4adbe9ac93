/*
 * Draws configurable rectangular dividers around RecyclerView items, where a subclass supplies an
 * ItemSpec for each layout position with four DividerSide settings given in dp. getItemOffsets
 * reserves the pixel size of each enabled side around the item. onDraw walks the attached
 * children, converts each enabled side's size, start and end with DimenUtils.dp2px and passes them
 * to the matching draw method, which paints a rectangle just outside the child's margins. One
 * Paint is shared by every draw and is recolored before each rectangle, and ItemSpecBuilder fills
 * unset sides with a disabled default.
 */
package cn.drabevex.easyandroid.view.recyclerview.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.easyandroid.util.res.DimenUtils;

/**
 * 普通分割线
 */
public abstract class CommonDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single Paint reused for every divider; its color is set right before each drawRect, so no
     * side depends on the color left by a previous one.
     */
    private Paint paint;
    /**
     * Needed only for DimenUtils.dp2px, which turns the dp values of a DividerSide into pixels.
     */
    private Context context;

    public CommonDividerItemDecoration(Context context) {
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Paints a strip size pixels tall directly under the child's bottom margin. A start or end of
     * 0 or less makes the strip run size pixels past that margin edge, covering the corner where
     * it meets a side divider of the same size; a positive value moves that end inward instead.
     * Example with the child spanning 100 to 300, no margins and size 2: start 0 and end 0 draw 98
     * to 302, while start 16 and end 16 draw 116 to 284.
     */
    private void drawBottom(View child, Canvas canvas, RecyclerView parent, @ColorInt int color, int size, int shortenStart, int shortenEnd) {
        if (shortenStart <= 0) {
            shortenStart = -size;
        }
        // The end value is added to the right edge, so a positive inset is negated to pull that
        // edge left, while 0 or less pushes it out by size.
        if (shortenEnd <= 0) {
            shortenEnd = size;
        } else {
            shortenEnd = -shortenEnd;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
        int dividerLeft = child.getLeft() - params.leftMargin;
        dividerLeft = dividerLeft + shortenStart;
        int right = child.getRight()
                + params.rightMargin;
        right = right + shortenEnd;
        int bottom = child.getBottom() + params.bottomMargin;

        paint.setColor(color);
        canvas.drawRect(dividerLeft, bottom, right,
                bottom + size, paint);
    }

    /**
     * Paints a strip size pixels wide immediately left of the child's left margin, spanning the
     * margin box vertically; start and end apply to the top and bottom ends by the same rule as
     * drawBottom, so by default the strip overhangs both by size pixels.
     */
    private void drawLeft(View child, Canvas canvas, RecyclerView parent, @ColorInt int color, int size, int shortenStart, int shortenEnd) {
        if (shortenStart <= 0) {
            shortenStart = -size;
        }
        if (shortenEnd <= 0) {
            shortenEnd = size;
        } else {
            shortenEnd = -shortenEnd;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
        int top = child.getTop() - params.topMargin;
        top = top + shortenStart;
        int bottom = child.getBottom()
                + params.bottomMargin;
        bottom = bottom + shortenEnd;
        // The strip's right edge is the outer edge of the left margin, and the strip grows size
        // pixels leftward into the space getItemOffsets reserved.
        int dividerRight = child.getLeft() - params.leftMargin;
        paint.setColor(color);
        canvas.drawRect(dividerRight - size, top, dividerRight,
                bottom, paint);
    }

    /**
     * Mirror of drawLeft: the strip begins at the outer edge of the right margin and grows size
     * pixels rightward, with the same top and bottom extension or inset.
     */
    private void drawRight(View child, Canvas canvas, RecyclerView parent, @ColorInt int color, int size, int shortenStart, int shortenEnd) {
        if (shortenStart <= 0) {
            shortenStart = -size;
        }
        if (shortenEnd <= 0) {
            shortenEnd = size;
        } else {
            shortenEnd = -shortenEnd;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
        int top = child.getTop() - params.topMargin;
        top = top + shortenStart;
        int bottom = child.getBottom()
                + params.bottomMargin;
        bottom = bottom + shortenEnd;
        int dividerRight = child.getRight() + params.rightMargin;
        paint.setColor(color);
        canvas.drawRect(dividerRight, top, dividerRight + size,
                bottom, paint);
    }

    /**
     * Mirror of drawBottom above the child: the strip ends at the outer edge of the top margin and
     * rises size pixels, its left and right ends extended by size unless a positive start or end
     * insets them.
     */
    private void drawTop(View child, Canvas canvas, RecyclerView parent, @ColorInt int color, int size, int shortenStart, int shortenEnd) {
        if (shortenStart <= 0) {
            shortenStart = -size;
        }
        if (shortenEnd <= 0) {
            shortenEnd = size;
        } else {
            shortenEnd = -shortenEnd;
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                .getLayoutParams();
        int dividerLeft = child.getLeft() - params.leftMargin;
        dividerLeft = dividerLeft + shortenStart;
        int right = child.getRight()
                + params.rightMargin;
        right = right + shortenEnd;
        int top = child.getTop() - params.topMargin;

        paint.setColor(color);
        canvas.drawRect(dividerLeft, top - size, right,
                top, paint);


    }

    /**
     * Reserves, on each side, the dp size converted to pixels when that side is enabled and 0 when
     * it is not. A null spec is replaced by the builder's all-disabled default, so such an item
     * gets no extra space. The key is the view's layout position, the same one onDraw uses, so the
     * reserved space and the painted strip match for each item.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        ItemSpec itemSpec = getItemSpec(((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition());
        if (itemSpec == null) itemSpec = new ItemSpecBuilder().build();

        int left = itemSpec.getLeft().isEnabled() ? DimenUtils.dp2px(context, itemSpec.getLeft().getSize()) : 0;
        int top = itemSpec.getTop().isEnabled() ? DimenUtils.dp2px(context, itemSpec.getTop().getSize()) : 0;
        int right = itemSpec.getRight().isEnabled() ? DimenUtils.dp2px(context, itemSpec.getRight().getSize()) : 0;
        int bottom = itemSpec.getBottom().isEnabled() ? DimenUtils.dp2px(context, itemSpec.getBottom().getSize()) : 0;

        outRect.set(left, top, right, bottom);
    }

    /**
     * Item decorations draw here before the children, so dividers lie beneath item content; only
     * children currently attached to the RecyclerView are visited.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            ItemSpec itemSpec = getItemSpec(
                    ((RecyclerView.LayoutParams) child.getLayoutParams()).getViewLayoutPosition());
            if (itemSpec.getLeft().isEnabled()) {
                int size = DimenUtils.dp2px(context, itemSpec.getLeft().getSize());
                int start = DimenUtils.dp2px(context, itemSpec.getLeft().getStart());
                int end = DimenUtils.dp2px(context, itemSpec.getLeft().getEnd());
                drawLeft(child, c, parent, itemSpec.getLeft().getColor(), size, start, end);
            }
            if (itemSpec.getTop().isEnabled()) {
                int size = DimenUtils.dp2px(context, itemSpec.getTop().getSize());
                int start = DimenUtils.dp2px(context, itemSpec.getTop().getStart());
                int end = DimenUtils.dp2px(context, itemSpec.getTop().getEnd());
                drawTop(child, c, parent, itemSpec.top.getColor(), size, start, end);
            }
            if (itemSpec.getRight().isEnabled()) {
                int size = DimenUtils.dp2px(context, itemSpec.getRight().getSize());
                int start = DimenUtils.dp2px(context, itemSpec.getRight().getStart());
                int end = DimenUtils.dp2px(context, itemSpec.getRight().getEnd());
                drawRight(child, c, parent, itemSpec.getRight().getColor(), size, start, end);
            }
            if (itemSpec.getBottom().isEnabled()) {
                int size = DimenUtils.dp2px(context, itemSpec.getBottom().getSize());
                int start = DimenUtils.dp2px(context, itemSpec.getBottom().getStart());
                int end = DimenUtils.dp2px(context, itemSpec.getBottom().getEnd());
                drawBottom(child, c, parent, itemSpec.getBottom().getColor(), size, start, end);
            }

        }
    }


    /**
     * Returns the divider settings for the item at a layout position; it is called for each item
     * from getItemOffsets and again for each attached child in onDraw, and only getItemOffsets
     * replaces a null result.
     */
    public abstract ItemSpec getItemSpec(int position);

    /**
     * Holds one DividerSide per edge; the constructor takes them in the order left, top, right,
     * bottom, which differs from the field order.
     */
    public static class ItemSpec {
        public DividerSide bottom;
        public DividerSide left;
        public DividerSide right;
        public DividerSide top;

        public ItemSpec(DividerSide left, DividerSide top, DividerSide right, DividerSide bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }

        public DividerSide getBottom() {
            return bottom;
        }

        public void setBottom(DividerSide bottom) {
            this.bottom = bottom;
        }

        public DividerSide getLeft() {
            return left;
        }

        public void setLeft(DividerSide left) {
            this.left = left;
        }

        public DividerSide getRight() {
            return right;
        }

        public void setRight(DividerSide right) {
            this.right = right;
        }

        public DividerSide getTop() {
            return top;
        }

        public void setTop(DividerSide top) {
            this.top = top;
        }
    }

    /**
     * Settings for one edge. size, start and end are in dp and are converted with DimenUtils
     * where used; color is an ARGB int. The side takes space and is drawn only while enabled is
     * true.
     */
    public static class DividerSide {
        public boolean enabled = false;
        public int color;
        public float size;
        public float start;
        public float end;

        public DividerSide(boolean enabled, @ColorInt int color, float size, float start, float end) {
            this.enabled = enabled;
            this.color = color;
            this.size = size;
            this.start = start;
            this.end = end;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public float getEnd() {
            return end;
        }

        public void setEnd(float end) {
            this.end = end;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public float getStart() {
            return start;
        }

        public void setStart(float start) {
            this.start = start;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }
    }

    /**
     * Collects optional per-side settings; each setter replaces that side with a new DividerSide,
     * so the last call for a side wins, and a side never set comes out of build disabled.
     */
    public static class ItemSpecBuilder {
        private DividerSide bottom;
        private DividerSide left;
        private DividerSide right;
        private DividerSide top;

        public ItemSpecBuilder() {
        }

        public ItemSpec build() {

            // Every unset side receives this one instance, so changing it through a DividerSide
            // setter on the built spec changes all of those sides together.
            DividerSide defaultDividerSide = new DividerSide(false, 0xff666666, 0, 0, 0);

            DividerSide b = bottom == null ? defaultDividerSide : bottom;
            DividerSide l = left == null ? defaultDividerSide : left;
            DividerSide r = right == null ? defaultDividerSide : right;
            DividerSide t = top == null ? defaultDividerSide : top;

            // The resolved sides are written back, so a later build returns a new ItemSpec that
            // shares these same DividerSide objects.
            bottom = b;
            left = l;
            right = r;
            top = t;

            return new ItemSpec(left, top, right, bottom);
        }

        public ItemSpecBuilder setTop(boolean enabled, @ColorInt int color, float size, float start, float end) {
            this.top = new DividerSide(enabled, color, size, start, end);
            return this;
        }

        public ItemSpecBuilder setBottom(boolean enabled, @ColorInt int color, float size, float start, float end) {
            this.bottom = new DividerSide(enabled, color, size, start, end);
            return this;
        }

        public ItemSpecBuilder setRight(boolean enabled, @ColorInt int color, float size, float start, float end) {
            this.right = new DividerSide(enabled, color, size, start, end);
            return this;
        }

        public ItemSpecBuilder setLeft(boolean enabled, @ColorInt int color, float size, float start, float end) {
            this.left = new DividerSide(enabled, color, size, start, end);
            return this;
        }
    }
}
