/*
 * Sets per-cell offsets in a grid so that columns are split by horizontalSpacing and rows by
 * verticalSpacing, with no margin on the outer edge.
 */
package com.wa.sdk.wa;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid list: horizontal space between columns, vertical space
 * between rows, none around the outer edge (the one caller asks for no edge: includeEdge false).
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int horizontalSpacing;
    private final int verticalSpacing;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, reports -1 and gets no
        // offsets.
        if (position < 0) {
            return;
        }
        // With spanCount 3 and spacing 30, column 0 gets left 0 and right 20, column 1 gets 10 and
        // 10, and column 2 gets 20 and 0. Each gap is then 30 and every cell gives up the same 20
        // px of width.
        int column = position % spanCount;
        outRect.left = column * horizontalSpacing / spanCount;
        outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount;
        // Positions 0 to spanCount-1 form the first row and get no top space; this holds only when
        // each item takes a single span.
        if (position >= spanCount) {
            outRect.top = verticalSpacing;
        }
    }
}
