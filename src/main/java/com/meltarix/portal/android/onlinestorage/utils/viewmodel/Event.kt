package com.meltarix.portal.android.onlinestorage.utils.viewmodel

/** A value for a LiveData that is to be acted on once, even when the observer is set up again. */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}
