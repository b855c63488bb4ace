/*
 * Carries sent-mail events to subscribers through a publish subject, which replays nothing to a
 * subscriber that joins late.
 */
package com.meltarix.portal.android.mail.outboxsync.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

data class MailSentEvent(val accountId: Long, val mailId: Long)

class MailSentEventDispatcher {
    private val events = PublishSubject.create<MailSentEvent>()

    /**
     * Each event is checked against this field as it arrives, so changing it also changes what
     * existing subscriptions receive.
     */
    var accountId: Long = -333L

    fun dispatch(event: MailSentEvent) = events.onNext(event)

    fun subscribe(): Observable<MailSentEvent> = events.filter { it.accountId == accountId }
}
