package com.meltarix.portal.push

import android.content.Context

/** Records when the last push arrived for a folder, to tell a silent push channel from a quiet mailbox. */
class PushProblemTracker(context: Context) {
    private val store = context.getSharedPreferences("push_problems", Context.MODE_PRIVATE)

    fun pushReceived(folderId: String) {
        store.edit().putLong("last_push.$folderId", System.currentTimeMillis()).apply()
    }
}
