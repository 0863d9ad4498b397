package com.wt.meihekou.utils.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Equal gaps (px) between the cells of a grid with spanCount columns. With includeEdge the same gap
 * also runs along the outer edges of the grid.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // each column gives away a share of its side gaps so that all cells stay the same width
        if (includeEdge) {
            // Example with 3 columns and spacing 30: the left/right gaps are 30/10, 20/20 and
            // 10/30, so every cell loses 40 px.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets the top gap, and every row gets the bottom gap, so gaps
            // between rows are not doubled.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Integer division can leave cells 1 px apart in width. With spacing 10 and 3 columns,
            // the edge-including sums are 13, 13 and 14.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, every row but the first gets a top gap, so nothing lies above the
            // grid.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
