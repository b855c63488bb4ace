/*
 * Creates lazy view lookups that run findViewById only on first access, so the layout must already
 * be in place by then. NONE mode means no locking, so each lookup is meant for one thread.
 */
package com.meltarix.portal.android.mail.mailutils

import android.view.View
import androidx.annotation.IdRes

fun <T : View> View.lazyBindView(@IdRes id: Int, init: (T.() -> Unit)? = null): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id).also { view -> init?.invoke(view) } }

fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun <T : View> android.app.Activity.lazyBindView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }
