// Stand-in for the fast-scroll library com.futuremind.recyclerviewfastscroll (not served by the
// registry here): a small working vertical fast scroller with a handle and a bubble.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class ScrollerViewProvider {
    private FastScroller scroller;

    void setFastScroller(FastScroller scroller) {
        this.scroller = scroller;
    }

    protected Context getContext() {
        return scroller.getContext();
    }

    public abstract View provideHandleView(ViewGroup container);

    public abstract View provideBubbleView(ViewGroup container);

    public abstract TextView provideBubbleTextView();

    public abstract int getBubbleOffset();
}
