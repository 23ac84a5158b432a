/*
 * Turns touches on a RecyclerView into item tap and long-press callbacks that carry the child view
 * and its adapter position. A GestureDetector tells a tap from other movement, and the events are
 * never consumed.
 */
package com.brideto.brideto.DisplayImagePreview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private ItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(final Context context, final RecyclerView recyclerView, final ItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, final MotionEvent event) {
        View child = rv.findChildViewUnder(event.getX(), event.getY());

        // The detector is fed last, so events outside every child, or events arriving with no
        // listener, never reach it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(event)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }

        // Returning false lets the RecyclerView keep scrolling and lets children keep their own
        // touch handling.
        return false;
    }

    @Override
    public void onTouchEvent(final RecyclerView rv, final MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    public interface ItemClickListener {
        void onItemClick(View child, int position);

        void onItemLongClick(View child, int position);
    }

}
