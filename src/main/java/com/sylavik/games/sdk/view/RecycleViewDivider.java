/*
 * Draws dividers between RecyclerView items, painting each with a drawable taken from the theme's
 * list divider or a resource, or with a filled colour Paint built from a size and colour.
 * getItemOffsets reserves the space, and onDraw picks a drawing path from orientation. The
 * constructors fill the public fields that both drawing paths read on every pass. Each path draws
 * with whichever of dividerDrawable and dividerPaint is non-null, and with both if both are set.
 */
package com.sylavik.games.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/*
 * RecyclerView item decoration that draws a divider either from a drawable or
 * from a solid color paint.
 * Orientation VERTICAL draws a divider on the right of each child,
 * any other orientation draws a divider above the list and below each child.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Compared against LinearLayoutManager.VERTICAL in onDraw. Only the first constructor rejects
     * values other than LinearLayoutManager's two orientations.
     */
    public final int orientation;
    /**
     * Single-entry attribute array, so index 0 of the TypedArray read by the first constructor is
     * the theme's list divider.
     */
    public static final int[] LIST_DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};

    /**
     * Thickness in pixels of every divider, used both for the reserved offset and for the drawn
     * bar; stays 1 unless a constructor sets it.
     */
    public int dividerSize = 1;
    /**
     * Pixels trimmed from both the top and the bottom of each bar in the VERTICAL path;
     * drawHorizontal never reads it.
     */
    public int verticalInset = 0;
    /**
     * Only kept when orientation is HORIZONTAL. The constructors leave it false for any other
     * orientation.
     */
    public boolean halfChildren = false;
    /**
     * Left null by both Paint constructors and possibly null from the theme; the draw paths skip
     * it when null.
     */
    public Drawable dividerDrawable;
    /**
     * Set only by the two Paint constructors, so it is null for the drawable-based dividers.
     */
    public Paint dividerPaint;

    /**
     * Leaves dividerSize at 1 whatever the height of the theme drawable, which may be null.
     */
    public RecycleViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        // The TypedArray has to be recycled once read, which happens right after the drawable is
        // taken from index 0.
        TypedArray a = context.obtainStyledAttributes(LIST_DIVIDER_ATTRS);
        dividerDrawable = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Unlike the first constructor, this accepts any orientation value; anything other than
     * VERTICAL takes the horizontal path in onDraw.
     */
    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this.orientation = orientation;
        dividerDrawable = ContextCompat.getDrawable(context, drawableId);
        // A drawable with no intrinsic height reports -1 and keeps the default size of 1 pixel.
        if (dividerDrawable.getIntrinsicHeight() >= 0) {
            dividerSize = dividerDrawable.getIntrinsicHeight();
        }
    }

    /**
     * Colour-only divider: dividerDrawable stays null, so only the Paint branch of each draw path
     * runs.
     */
    public RecycleViewDivider(int orientation, int dividerSize, int dividerColor, boolean halfChildren) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setColor(dividerColor);
        this.dividerPaint.setStyle(Paint.Style.FILL);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            this.halfChildren = halfChildren;
        }
    }

    /**
     * Same as the four-argument constructor plus verticalInset, which only the VERTICAL draw path
     * uses.
     */
    public RecycleViewDivider(int orientation, int dividerSize, int dividerColor, int verticalInset, boolean halfChildren) {
        this.orientation = orientation;
        this.dividerSize = dividerSize;
        this.verticalInset = verticalInset;
        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setColor(dividerColor);
        this.dividerPaint.setStyle(Paint.Style.FILL);
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            this.halfChildren = halfChildren;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever super set with dividerSize pixels under every item, whatever the
        // orientation; nothing is reserved on the left, top or right.
        outRect.set(0, 0, 0, this.dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (this.orientation == LinearLayoutManager.VERTICAL) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }

    }

    /**
     * Walks only the currently attached children. Example: top 100, bottom 200, right 300,
     * rightMargin 4, dividerSize 2 and verticalInset 10 give a bar from x 304 to 306 and y 110 to
     * 190.
     */
    public final void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            int right = left + this.dividerSize;
            int top = child.getTop() + verticalInset;
            int bottom = child.getBottom() - verticalInset;
            if (null != dividerDrawable) {
                this.dividerDrawable.setBounds(left, top, right, bottom);
                this.dividerDrawable.draw(c);
            }
            if (null != dividerPaint) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    public final void drawHorizontal(Canvas c, RecyclerView parent) {
        // Every bar spans the parent's measured width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        int childCount = parent.getChildCount();
        //绘制头顶divider
        if (null != dividerDrawable) {
            this.dividerDrawable.setBounds(left, top, right, top + this.dividerSize);
            this.dividerDrawable.draw(c);
        }
        if (null != dividerPaint) {
            c.drawRect(left, top, right, top + dividerSize, dividerPaint);
        }
        if (halfChildren) {
            // Integer division: with 7 attached children only the first 3 get a bar beneath them,
            // while the top bar is drawn either way.
            childCount = childCount / 2;
        }
        for (int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each bar starts below the child's bottom margin, reusing top once the first bar is
            // done.
            top = child.getBottom() + params.bottomMargin;
            int bottom = top + this.dividerSize;
            if (null != dividerDrawable) {
                this.dividerDrawable.setBounds(left, top, right, bottom);
                this.dividerDrawable.draw(c);
            }
            if (null != dividerPaint) {
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
