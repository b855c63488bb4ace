package com.meltarix.portal.event.stream

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** Where an app message is shown. */
enum class AppMessageLocation { MAIL_LIST }

/** An error message built from resources: "<operation> <subject> failed: <error>. <user action>". */
data class ErrorAppMessageTemplate(
    val count: Int,
    val subjectPluralsRes: Int,
    val operationPluralsRes: Int,
    val errorStringRes: Int,
    val userActionStringRes: Int,
)

/** An error for the account's screen at [location]. */
data class AppMessage(val accountId: Long, val location: AppMessageLocation, val template: ErrorAppMessageTemplate)

/** Hands messages from background work to the screen that shows them. */
class AppMessageDispatcher {
    private val subject = PublishSubject.create<AppMessage>()

    val messages: Observable<AppMessage> = subject

    fun publishTemplatedError(accountId: Long, location: AppMessageLocation, template: ErrorAppMessageTemplate) {
        subject.onNext(AppMessage(accountId, location, template))
    }
}
