/*
 * Paints a copy of the top item's header over a RecyclerView, so the header stays pinned while
 * rows scroll under it. onDrawOver runs after the children are drawn and asks the adapter for the
 * top item's header type. It then reuses or inflates the header view, lays it out at the top-left,
 * and shifts it up once a header row reaches its bottom edge.
 */
package com.brideto.brideto.UI;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    private StickyHeaderAdapter adapter;
    private View headerView;
    /**
     * Type of the cached header view. Starting at NO_POSITION makes the first draw inflate a view,
     * unless the adapter itself returns that value.
     */
    private int currentHeaderType = RecyclerView.NO_POSITION;

    public interface StickyHeaderAdapter {
        boolean isHeader(int position);
        int getHeaderType(int position);
        int getHeaderLayoutId(int headerType);
        void bindHeader(View view, int headerType);
    }

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    // Inflates and binds a new header view only when the header type changes
    private View getHeaderView(int position, RecyclerView parent) {
        int headerType = adapter.getHeaderType(position);
        // The view is rebound only when the type changes, so a header whose content varies within
        // one type keeps what it showed at its first bind.
        if (headerType != currentHeaderType) {
            this.headerView = LayoutInflater.from(parent.getContext())
                    .inflate(adapter.getHeaderLayoutId(headerType), parent, false);
            adapter.bindHeader(headerView, headerType);
            currentHeaderType = headerType;
        }
        return headerView;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        View topView = parent.getChildAt(0);
        if (topView == null) return;

        int position = parent.getChildAdapterPosition(topView);
        if (position == RecyclerView.NO_POSITION) return;

        View header = getHeaderView(position, parent);
        // Layout must come before getBottom() is read. Because the header is placed at y 0, its
        // bottom equals its measured height.
        measureAndLayout(parent, header);

        View childInContact = findHeaderAt(parent, header.getBottom(), currentHeaderType);

        if (childInContact != null && adapter.isHeader(parent.getChildAdapterPosition(childInContact))) {
            drawPushedHeader(c, header, childInContact);
        } else {
            drawHeader(c, header);
        }
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    // Draws the header shifted up so the next header pushes it out of view
    private void drawPushedHeader(Canvas c, View header, View childInContact) {
        c.save();
        // Example: a header 50 tall and the next header row at top 30 give a shift of -20, so the
        // pinned header's bottom meets that row's top.
        int translationY = childInContact.getTop() - header.getHeight();
        c.translate(0, translationY);
        header.draw(c);
        c.restore();
    }

    // Returns the child whose vertical bounds contain the given y coordinate
    private View findHeaderAt(RecyclerView parent, int top, int headerType) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int joinPoint = child.getTop() > 0 ? child.getBottom() + 0 : child.getBottom();
            if (joinPoint > top && child.getTop() <= top) {
                return child;
            }
        }
        return null;
    }

    private void measureAndLayout(ViewGroup parent, View header) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is fixed to the list's width and height is left unspecified, so the header takes
        // its natural height. getChildMeasureSpec then takes off the list's padding according to
        // the header's layout params.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidthSpec, childHeightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
