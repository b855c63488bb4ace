/*
 * Sends a synthetic touch-up event at 0,0 to a view, then recycles the event back to the pool.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

object TouchEventDispatcher {
    @JvmStatic
    fun actionUp(view: View) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0f, 0f, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }
}
