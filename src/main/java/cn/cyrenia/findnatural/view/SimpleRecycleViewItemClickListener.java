/*
 * Turns touches on a RecyclerView into row events without consuming them. Every intercepted event
 * goes to a GestureDetector, and its callbacks find the child under the touch point and report it
 * with its adapter position. The detector is built lazily on the first event and remembers that
 * RecyclerView, so one instance serves only the first RecyclerView it sees.
 */
package cn.cyrenia.findnatural.view;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a single tap, a long press or a double tap on a row of a RecyclerView, with the row's
 * adapter position in that RecyclerView (header rows counted).
 */
public class SimpleRecycleViewItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        void onItemDoubleClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public SimpleRecycleViewItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null) {
            recyclerView = rv;
            // SimpleOnGestureListener also handles double taps, so onSingleTapConfirmed fires only
            // after the double-tap timeout passes with no second tap; a single tap is therefore
            // reported late and never alongside a double tap.
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // A touch between rows finds no child and reports nothing.
                    if (child != null) {
                        listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        listener.onItemDoubleClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Reported while the finger is still down, once the long-press delay passes.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Returning false leaves every event with the RecyclerView, so scrolling and the rows' own
        // clicks keep working, and onTouchEvent below receives nothing.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
