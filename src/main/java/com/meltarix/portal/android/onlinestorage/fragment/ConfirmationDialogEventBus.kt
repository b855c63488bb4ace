/*
 * Routes dialog button results by tag. post emits a tag and event pair, and getEvents gives each
 * subscriber only the events for its tag. Because this is a PublishSubject, events posted before
 * someone subscribes are not replayed.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ConfirmationDialogEventBus {
    private val events = PublishSubject.create<Pair<String, ConfirmationDialogFragment.ConfirmationDialogEvent>>()

    fun post(tag: String, event: ConfirmationDialogFragment.ConfirmationDialogEvent) = events.onNext(tag to event)

    fun getEvents(tag: String): Observable<ConfirmationDialogFragment.ConfirmationDialogEvent> =
        events.filter { it.first == tag }.map { it.second }
}
