/*
 * Records, for each folder id, the wall-clock time of its latest push in a private preferences
 * file.
 */
package com.meltarix.portal.push

import android.content.Context

class PushProblemTracker(context: Context) {
    private val store = context.getSharedPreferences("push_problems", Context.MODE_PRIVATE)

    fun pushReceived(folderId: String) {
        store.edit().putLong("last_push.$folderId", System.currentTimeMillis()).apply()
    }
}
