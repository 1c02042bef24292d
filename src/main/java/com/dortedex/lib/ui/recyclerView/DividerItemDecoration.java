/*
 * Reserves space for horizontal divider strips in a RecyclerView and paints them there.
 * getItemOffsets adds the divider's intrinsic height below every item, and also above the item at
 * adapter position 0. onDraw fills those gaps across the padded width, above child index 0 and
 * below each attached child. Both constructors only choose the drawable, either the theme's list
 * divider or a given resource.
 */
package com.dortedex.lib.ui.recyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider above the first item and below every item of a RecyclerView.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // Index 0 in getDrawable refers to the single entry in ATTRS; recycle releases the
        // TypedArray once the drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, int dividerResourceId) {
        divider = ContextCompat.getDrawable(context, dividerResourceId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (i == 0) {
                // The strip ends where the first child's top margin begins, so with top 100,
                // margin 8 and height 2 it spans 90 to 92.
                final int topOffsetTop = child.getTop() - params.topMargin - divider.getIntrinsicHeight();
                final int bottomOffsetTop = topOffsetTop + divider.getIntrinsicHeight();
                divider.setBounds(left, topOffsetTop, right, bottomOffsetTop);
                divider.draw(c);
            }

            // Starts just past the bottom margin, filling the bottom offset reserved in
            // getItemOffsets.
            final int topOffsetBot = child.getBottom() + params.bottomMargin;
            final int bottomOffsetBot = topOffsetBot + divider.getIntrinsicHeight();
            divider.setBounds(left, topOffsetBot, right, bottomOffsetBot);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // A view whose adapter position is unknown leaves outRect as passed in.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Only adapter position 0 gets room above it, which onDraw fills when that view is child
        // index 0.
        if (itemPosition == 0) {
            outRect.set(0, divider.getIntrinsicHeight(), 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }
}
