/*
 * Returns the confirmation dialog event stream that the shared dialog event bus keeps for the
 * given tag. It only forwards the call to the bus.
 */
package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment
import io.reactivex.Observable

class ContainerEvents(private val confirmationDialogEventBus: ConfirmationDialogEventBus) {
    fun emptyTrashObservable(tag: String): Observable<ConfirmationDialogFragment.ConfirmationDialogEvent> =
        confirmationDialogEventBus.getEvents(tag)
}
