package com.meltarix.portal.mail.maillist.ui

import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.content.res.Resources

/** The empty state of a list: an animation with a title and a text. */
data class EmptyViewData(
    @RawRes val emptyStateAnimRes: Int,
    @StringRes val emptyStateTitleTextId: Int,
    @StringRes val emptyStateContentTextId: Int,
)

/** The screen that hosts the action mode over selected mails. */
interface MailListMenuActionHandler {
    fun refreshActionMode()
    fun closeActionModeIfOpen(clearSelection: Boolean)
    fun getActivity(): FragmentActivity?
    fun getResources(): Resources
    fun getChildFragmentManager(): FragmentManager
}

/** Looks the child [id] of [view] up on first use. */
fun <T : View> lazyBindView(view: View, @IdRes id: Int): Lazy<T> = lazyUnsync { view.findViewById<T>(id) }

/** A lazy value for the main thread, without locking. */
fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
