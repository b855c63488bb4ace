/*
 * Exposes the main-thread coroutine dispatcher from one shared object.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object CDispatchers {
    val main: CoroutineDispatcher = Dispatchers.Main
}
