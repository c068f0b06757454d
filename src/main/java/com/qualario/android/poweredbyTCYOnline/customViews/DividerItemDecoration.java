/*
 * Reserves room for a divider drawable in each row's offsets and then paints the drawable into
 * that room. A divider goes above every row but the first, above the first only when
 * showFirstDivider is set, and below the last only when showLastDivider is set. getItemOffsets and
 * onDraw share above and below, so the space and the drawing agree.
 */
package com.qualario.android.poweredbyTCYOnline.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Draws the divider between rows, and above the first or below the last row when asked. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean showFirstDivider, showLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = divider;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
    }

    private boolean above(int position) {
        // A view being removed has position -1 and gets no divider. With three rows and
        // showFirstDivider false, rows 1 and 2 get a divider above and row 0 gets none.
        return position > 0 || (position == 0 && showFirstDivider);
    }

    private boolean below(int position, RecyclerView.State state) {
        // Compares with the state's item count, so only the adapter's last row qualifies, not the
        // last row on screen.
        return showLastDivider && position == state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = above(position) ? divider.getIntrinsicHeight() : 0;
        outRect.bottom = below(position, state) ? divider.getIntrinsicHeight() : 0;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's width inside its horizontal padding and is as tall as its
        // intrinsic height.
        int left = parent.getPaddingLeft(), right = parent.getWidth() - parent.getPaddingRight();
        int height = divider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (above(position)) {
                divider.setBounds(left, child.getTop() - height, right, child.getTop());
                divider.draw(canvas);
            }
            if (below(position, state)) {
                divider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                divider.draw(canvas);
            }
        }
    }
}
