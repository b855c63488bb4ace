package com.meltarix.portal.android.mail.mailutils

import android.view.View
import androidx.annotation.IdRes

/** Looks the child [id] up on first use and runs [init] on it once. */
fun <T : View> View.lazyBindView(@IdRes id: Int, init: (T.() -> Unit)? = null): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id).also { view -> init?.invoke(view) } }

/** A lazy value for the main thread, without locking. */
fun <T> lazyUnsync(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/** Looks the view [id] of the activity up on first use. */
fun <T : View> android.app.Activity.lazyBindView(@IdRes id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }
