/*
 * Keeps one boolean in its own private shared-preferences file, false by default. Writes use
 * apply, so reads through the same preferences see a new value at once while saving to disk
 * happens asynchronously.
 */
package com.meltarix.portal.ui.dialog

import android.content.Context

class DeleteNotUndoableSwipesPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("delete_not_undoable_swipes", Context.MODE_PRIVATE)

    var directlyDeleteNotUndoableSwipes: Boolean
        get() = preferences.getBoolean(KEY, false)
        set(value) = preferences.edit().putBoolean(KEY, value).apply()

    private companion object {
        const val KEY = "directly_delete"
    }
}
