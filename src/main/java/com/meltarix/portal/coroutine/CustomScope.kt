/*
 * Coroutine scope on the Default dispatcher; its SupervisorJob keeps one failing child from
 * cancelling its siblings or the scope.
 */
package com.meltarix.portal.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class CustomScope : CoroutineScope {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default
}
