/*
 * Feeds the RecyclerView's touch stream into one GestureDetector. A detected tap or long press is
 * turned into the child under the finger, then its ViewHolder and adapter position, and then into
 * onItemClick or onLongItemClick. Subclasses must implement onItemClick, while a long press does
 * nothing unless it is overridden.
 */
package com.tencent.qcloud.timchat.Interface;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item taps and long presses on a RecyclerView, found from the touched child.
 */
public abstract class OnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final RecyclerView recyclerView;

    public OnItemTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on empty space, with no child under the point, calls nothing.
                View child = OnItemTouchListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder vh = OnItemTouchListener.this.recyclerView.getChildViewHolder(child);
                    // The position is passed on unchanged, so it may be RecyclerView.NO_POSITION
                    // (-1) while the adapter is changing.
                    onItemClick(vh, vh.getAdapterPosition());
                }
                // Returning true only tells the detector the tap was handled; the RecyclerView's
                // event is not consumed.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = OnItemTouchListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder vh = OnItemTouchListener.this.recyclerView.getChildViewHolder(child);
                    onLongItemClick(vh, vh.getAdapterPosition());
                }
            }
        });
    }

    public abstract void onItemClick(RecyclerView.ViewHolder vh, int position);

    public void onLongItemClick(RecyclerView.ViewHolder vh, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Returning false means the gesture is never taken over, so item views and scrolling still
        // get their touches. The RecyclerView also never routes the stream to onTouchEvent below;
        // the detector only watches.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
