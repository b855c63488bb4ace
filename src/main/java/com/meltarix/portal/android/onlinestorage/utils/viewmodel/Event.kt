/*
 * Hands out its content once, and every later call returns null.
 */
package com.meltarix.portal.android.onlinestorage.utils.viewmodel

class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }
}
