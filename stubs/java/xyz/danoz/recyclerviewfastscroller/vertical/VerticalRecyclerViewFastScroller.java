// A stand-in for the fast scroller library (xyz.danoz:recyclerviewfastscroller), which is built on the
// old support library's RecyclerView and so cannot take the androidx RecyclerView the app passes.
// Only the members the app calls: the layout constructor, setRecyclerView and getOnScrollListener.
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical bar beside a RecyclerView. Touching or dragging it scrolls the list to the same
 * proportion (scrollToPosition); the handle follows the list's own scrolling through the listener
 * from {@link #getOnScrollListener()}, which the caller adds to the list.
 */
public class VerticalRecyclerViewFastScroller extends View {

    private static final int TRACK_COLOR = 0x1F000000;   // light translucent grey
    private static final int HANDLE_COLOR = Color.rgb(0x75, 0x75, 0x75); // dark grey

    private final Paint trackPaint = new Paint();
    private final Paint handlePaint = new Paint();
    private final float minHandleHeight;

    private RecyclerView recyclerView;
    /** Scroll progress from 0 (top) to 1 (bottom), where the handle is drawn. */
    private float progress;
    /** Visible part of the list as a share of its whole height, which sizes the handle. */
    private float visibleShare = 1f;
    private boolean dragging;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            updateFromList(rv);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(TRACK_COLOR);
        trackPaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(HANDLE_COLOR);
        handlePaint.setStyle(Paint.Style.FILL);
        minHandleHeight = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        updateFromList(recyclerView);
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    private void updateFromList(RecyclerView rv) {
        if (rv == null) return;
        int range = rv.computeVerticalScrollRange();
        int extent = rv.computeVerticalScrollExtent();
        int offset = rv.computeVerticalScrollOffset();
        visibleShare = range > 0 ? Math.min(1f, (float) extent / range) : 1f;
        if (!dragging) {
            progress = range > extent ? clamp((float) offset / (range - extent)) : 0f;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || getHeight() == 0) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                ViewParent parent = getParent();
                if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                updateFromList(recyclerView);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the handle under the finger and scrolls the list to the same proportion. */
    private void scrollListTo(float y) {
        float handleHeight = handleHeight();
        float free = getHeight() - handleHeight;
        progress = free > 0 ? clamp((y - handleHeight / 2) / free) : 0f;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count > 0) {
            recyclerView.scrollToPosition(Math.round(progress * (count - 1)));
        }
        invalidate();
    }

    private float handleHeight() {
        float h = getHeight();
        return Math.min(h, Math.max(minHandleHeight, h * visibleShare));
    }

    private static float clamp(float f) {
        return f < 0f ? 0f : (f > 1f ? 1f : f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, h, trackPaint);
        float handleHeight = handleHeight();
        float top = progress * (h - handleHeight);
        canvas.drawRect(0, top, w, top + handleHeight, handlePaint);
    }
}
