/*
 * Draws a divider drawable below every visible row of a RecyclerView, spanning the list's width
 * inside its horizontal padding.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brideto.brideto.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private android.graphics.drawable.Drawable divider;

	public DividerItemDecoration(Resources resources) {
		divider = resources.getDrawable(R.drawable.divider);
	}

	/**
	 * onDrawOver runs after the children are drawn, so the divider paints on top of item content.
	 */
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

			// Example: a child with bottom 200, a bottom margin of 8 and a 2-pixel divider gets
			// bounds from top 208 to bottom 210.
			int top = child.getBottom() + params.bottomMargin;
			int bottom = top + divider.getIntrinsicHeight();

			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
}
