package com.meltarix.portal.android.mail.outboxsync.event

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** An outbox mail of [accountId] was sent. */
data class MailSentEvent(val accountId: Long, val mailId: Long)

/** Hands the sent-mail events of the selected account to whoever subscribes. */
class MailSentEventDispatcher {
    private val events = PublishSubject.create<MailSentEvent>()

    /** The account whose events [subscribe] delivers. */
    var accountId: Long = -333L

    fun dispatch(event: MailSentEvent) = events.onNext(event)

    fun subscribe(): Observable<MailSentEvent> = events.filter { it.accountId == accountId }
}
