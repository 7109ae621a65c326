/*
 * Adds even horizontal gaps between grid columns and a top gap above every row after the first,
 * ignoring a number of leading adapter positions.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int verticalSpacing;
    private int spacing;
    private int skipCount;

    public GridSpacingItemDecoration(final int spanCount, final int skipCount, final int spacing,
            final int verticalSpacing) {
        this.spanCount = spanCount;
        this.skipCount = skipCount;
        this.spacing = spacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public final void getItemOffsets(final Rect outRect, final View view,
            final RecyclerView parent, final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view) - skipCount;
        // Skipped leading items, and views with no adapter position (-1), get no offsets.
        if (position < 0) {
            outRect.setEmpty();
            return;
        }
        final int column = position % spanCount;

        // Each column's insets sum to spacing*(spanCount-1)/spanCount while neighbours add up to
        // spacing: with 3 columns and spacing 30, column 0 gets 0/20, column 1 10/10, column 2
        // 20/0.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing
                - (column + 1) * spacing / spanCount;
        if (position >= spanCount) {
            outRect.top = verticalSpacing;
        }
    }

}
