/*
 * Turns raw touches on a RecyclerView into item taps and, with the RecyclerView constructor, into
 * long presses as well. Every event passes through a GestureDetector inside onInterceptTouchEvent.
 * The detector reports true only for the up event of a single tap, and then the child under that
 * point and its adapter position go to the callback. Long presses come from the detector's own
 * onLongPress, which finds the child itself.
 */
package com.brideto.brideto.CustomCameraSample;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickCallback listener;

    public interface ItemClickCallback {
        public void onItemClick(View view, int position);
        public void onItemLongPress(View view, int position);
    }

    /**
     * Tap-only callback for the constructor without a RecyclerView.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Reports taps only; long presses are not reported, since no RecyclerView is given to find
     * the child under them.
     */
    public RecyclerItemClickListener(Context context, final OnItemClickListener clickListener) {
        // Adapts the tap-only listener to ItemClickCallback, so onInterceptTouchEvent has a single
        // callback type to call.
        this.listener = new ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                clickListener.onItemClick(view, position);
            }

            @Override
            public void onItemLongPress(View view, int position) {
            }
        };
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, ItemClickCallback listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            public void onLongPress(MotionEvent e) {
                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView != null && listener != null) {
                    // The position can be RecyclerView.NO_POSITION while the adapter has pending
                    // updates.
                    listener.onItemLongPress(childView, recyclerView.getChildAdapterPosition(childView));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // Events are never intercepted, so scrolling and the children's own handling continue. A
        // tap that ends over empty space reports nothing.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
}
