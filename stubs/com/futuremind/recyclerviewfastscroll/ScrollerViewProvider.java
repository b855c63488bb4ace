// Stand-in for the fast-scroll library com.futuremind.recyclerviewfastscroll (not served by the
// registry here): a small working vertical fast scroller with a handle and a bubble.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Makes the handle and bubble views of a {@link FastScroller}. */
public abstract class ScrollerViewProvider {
    private FastScroller scroller;

    void setFastScroller(FastScroller scroller) {
        this.scroller = scroller;
    }

    protected Context getContext() {
        return scroller.getContext();
    }

    /** The handle that the user drags; it is added to the container. */
    public abstract View provideHandleView(ViewGroup container);

    /** The bubble shown beside the handle while dragging; it is added to the container. */
    public abstract View provideBubbleView(ViewGroup container);

    /** The text view of the bubble, which gets the section title. */
    public abstract TextView provideBubbleTextView();

    /** Where the bubble's pointing edge sits, in pixels from its top. */
    public abstract int getBubbleOffset();
}
