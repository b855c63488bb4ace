package com.meltarix.portal.android.onlinestorage.module.cloudcore.coroutines

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** The dispatchers that the storage code runs its coroutines on. */
object CDispatchers {
    val main: CoroutineDispatcher = Dispatchers.Main
}
