/*
 * Broadcasts share change events through a PublishSubject. Subscribers receive only events posted
 * after they subscribe, and nothing is replayed.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ExternalShareAlteredEventBus {
    enum class EventType {
        FILE_UPLOADED,
        CONNECTED_SHARE_MODIFIED,
    }

    data class Event(val type: EventType, val sharedResourceId: String? = null)

    private val subject = PublishSubject.create<Event>()

    val events: Observable<Event> = subject

    fun post(event: Event) = subject.onNext(event)
}
