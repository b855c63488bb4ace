package com.meltarix.portal.android.onlinestorage.shares.link

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Tells the share screens that the content of a share link or the connected links changed. */
class ExternalShareAlteredEventBus {
    enum class EventType {
        FILE_UPLOADED,
        CONNECTED_SHARE_MODIFIED,
    }

    /** [sharedResourceId] is the folder of the link that changed, when one did. */
    data class Event(val type: EventType, val sharedResourceId: String? = null)

    private val subject = PublishSubject.create<Event>()

    val events: Observable<Event> = subject

    fun post(event: Event) = subject.onNext(event)
}
