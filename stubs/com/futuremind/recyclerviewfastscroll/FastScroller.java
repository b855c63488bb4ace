// Stand-in for the fast-scroll library com.futuremind.recyclerviewfastscroll (not served by the
// registry here): a small working vertical fast scroller with a handle and a bubble.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends FrameLayout {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ScrollerViewProvider viewProvider;
    private View handle;
    private View bubble;
    private TextView bubbleText;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                moveHandle(scrollProportion());
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes reach only FrameLayout, so the library's own fast-scroll attributes such as
     * the handle and bubble colours are never read, and only vertical scrolling is handled.
     */
    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    public void setViewProvider(ScrollerViewProvider viewProvider) {
        removeAllViews();
        this.viewProvider = viewProvider;
        viewProvider.setFastScroller(this);
        bubble = viewProvider.provideBubbleView(this);
        handle = viewProvider.provideHandleView(this);
        bubbleText = viewProvider.provideBubbleTextView();
        // The bubble is only shown and hidden through visibility in this stub, with none of the
        // appear and disappear behaviours that the library's view provider supplies.
        bubble.setVisibility(INVISIBLE);
        addView(bubble);
        addView(handle);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setLinearLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || handle == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < handle.getX() || event.getX() > handle.getX() + handle.getWidth()) {
                    return false;
                }
                dragging = true;
                bubble.setVisibility(VISIBLE);
                // fall through: the press moves the handle too
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float range = Math.max(1, getHeight() - handle.getHeight());
                    float proportion = Math.max(0f, Math.min(1f, (event.getY() - handle.getHeight() / 2f) / range));
                    moveHandle(proportion);
                    scrollTo(proportion);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float proportion) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int position = Math.round(proportion * (adapter.getItemCount() - 1));
        LinearLayoutManager manager = layoutManager;
        if (manager == null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }
        if (manager != null) {
            manager.scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (adapter instanceof SectionTitleProvider && bubbleText != null) {
            bubbleText.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
        }
    }

    private float scrollProportion() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : (float) recyclerView.computeVerticalScrollOffset() / range;
    }

    private void moveHandle(float proportion) {
        if (handle == null) {
            return;
        }
        float y = proportion * (getHeight() - handle.getHeight());
        handle.setY(y);
        bubble.setY(Math.max(0, y + handle.getHeight() / 2f - viewProvider.getBubbleOffset()));
    }
}
