/*
 * Helpers for the mail list view: the ad row types grouped as upsellBackgroundTypes, a rule for
 * loading more mails while scrolling, interfaces for selection and action mode, and a
 * swipe-refresh layout that can be kept from intercepting touches.
 */
package com.meltarix.portal.ui.maillist.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.meltarix.portal.mail.maillist.view.adapter.MailListAdapterNew

val upsellBackgroundTypes = setOf(
    MailListAdapterNew.TYPE_INBOX_AD,
    MailListAdapterNew.TYPE_CRITEO_AD,
    MailListAdapterNew.TYPE_GOOGLE_AD,
)

class EndlessScrollDecider(private val threshold: Int = 5) {
    // More mails load only when scrolling down and the last visible position is within threshold
    // of the end. With 50 items and threshold 5, position 44 or higher triggers and 43 doesn't. An
    // empty list never triggers.
    fun shouldLoadMoreMails(dy: Int, lastVisibleItemPosition: Int, itemCount: Int): Boolean =
        dy > 0 && itemCount > 0 && lastVisibleItemPosition >= itemCount - 1 - threshold
}

interface MailSelectorInterface {
    fun isEverySelectionInSpam(): Boolean
    fun getSelectedCount(): Int
    fun isSelectionUnread(): Boolean
    fun isSelectionStarred(): Boolean
    fun allSelected(): Boolean
    fun noneSelected(): Boolean
    fun setAllSelected(selected: Boolean)
    fun getSelectedIds(): Set<Long>
    fun deleteSelected()
}

interface MailListActionMode {
    fun refreshActionMode()
    fun closeActionModeIfOpen(clearSelection: Boolean)
}

interface OnEmptyFolderItemClicked {
    fun onEmptyFolderItemClicked()
}

class MailSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {
    private var lockedTouches = 0

    /**
     * With a count of 2, no event is intercepted until and including the second touch-down after
     * this call.
     */
    fun lockSwipeToRefreshUntilNextTouchEvent(count: Int) {
        lockedTouches = count
    }

    fun releaseLock() {
        // Clears the lock at once, whatever count is left.
        lockedTouches = 0
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (lockedTouches > 0) {
            // Only ACTION_DOWN lowers the count. The other events of a locked gesture are also
            // passed on without interception.
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) lockedTouches--
            return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
