/*
 * Shared UI pieces for the mail list: the resources for the empty state, the callbacks a menu
 * action handler provides, and lazy view lookup helpers.
 */
package com.meltarix.portal.mail.maillist.ui

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.content.res.Resources

data class EmptyViewData(
    @RawRes val emptyStateAnimRes: Int,
    @StringRes val emptyStateTitleTextId: Int,
    @StringRes val emptyStateContentTextId: Int,
)

interface MailListMenuActionHandler {
    fun refreshActionMode()
    fun closeActionModeIfOpen(clearSelection: Boolean)
    fun getActivity(): FragmentActivity?
    fun getResources(): Resources
    fun getChildFragmentManager(): FragmentManager
}

/**
 * The lookup runs on first access and its result is kept, so the view must already hold the child
 * by then.
 */
fun <T : View> lazyBindView(view: View, @IdRes id: Int): Lazy<T> = lazyUnsync { view.findViewById<T>(id) }

/**
 * NONE skips locking, so the value must be read from one thread only.
 */
fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
