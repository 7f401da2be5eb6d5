package com.belvito.umirides.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Used for margin among GridView items.
 *
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Number of columns; must be above zero, because every offset divides by it and a zero value
	 * throws an ArithmeticException.
	 */
	private int spanCount;
	private int spacing;
	private boolean includeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		this.spanCount = spanCount;
		this.spacing = spacing;
		this.includeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view); // item position
		int column = position % spanCount; // item column

		if (includeEdge) {
			// Integer math, multiplied before dividing. With spanCount 3 and spacing 30 the
			// left/right offsets are 30/10, 20/20 and 10/30, so every gap and both outer edges
			// come to 30.
			outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
			outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

			if (position < spanCount) { // top edge
				outRect.top = spacing;
			}
			outRect.bottom = spacing; // item bottom
		} else {
			// With spanCount 3 and spacing 30 the left/right offsets are 0/20, 10/10 and 20/0, so
			// the gaps are 30 and the outer edges stay flush.
			outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
			outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
			if (position >= spanCount) {
				outRect.top = spacing; // item top
			}
		}
	}
}
