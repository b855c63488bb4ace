/*
 * Keeps the folder path as a deque of segments, with the last one being the current folder. goDown
 * appends a segment and goUp removes the last one, but it never removes the first. The scroll
 * position is read from and written to the current segment.
 */
package com.meltarix.portal.android.onlinestorage.explorer.navigation;

import androidx.annotation.Nullable;

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition;

import java.util.ArrayDeque;
import java.util.Deque;

public class NavigationManager {
    private final Deque<NavigationSegment> navigationSegments;

    public NavigationManager(Deque<NavigationSegment> navigationSegments) {
        // The passed deque is copied, so later changes to the caller's deque don't alter this
        // manager's path.
        this.navigationSegments = new ArrayDeque<>(navigationSegments);
    }

    public NavigationSegment getCurrentNavigationSegment() {
        return navigationSegments.peekLast();
    }

    public Deque<NavigationSegment> getNavigationSegments() {
        // This returns the internal deque itself, so a caller that changes it changes the path.
        return navigationSegments;
    }

    public boolean isRoot() {
        // One remaining segment counts as root, and so does an empty deque; goUp then refuses to
        // remove anything.
        return navigationSegments.size() <= 1;
    }

    public boolean goUp() {
        if (isRoot()) {
            return false;
        }
        navigationSegments.pollLast();
        return true;
    }

    public void goDown(NavigationSegment segment) {
        navigationSegments.offerLast(segment);
    }

    @Nullable
    public ScrollPosition getCurrentScrollPosition() {
        return getCurrentNavigationSegment().getScrollPosition();
    }

    public void setCurrentScrollPosition(@Nullable ScrollPosition scrollPosition) {
        getCurrentNavigationSegment().setScrollPosition(scrollPosition);
    }
}
