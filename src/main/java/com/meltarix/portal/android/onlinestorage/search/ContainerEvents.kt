package com.meltarix.portal.android.onlinestorage.search

import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogFragment
import io.reactivex.Observable

/** Events that the folder screens act on, from dialogs shown by their fragments. */
class ContainerEvents(private val confirmationDialogEventBus: ConfirmationDialogEventBus) {
    fun emptyTrashObservable(tag: String): Observable<ConfirmationDialogFragment.ConfirmationDialogEvent> =
        confirmationDialogEventBus.getEvents(tag)
}
