/*
 * In-memory bus for templated errors. publishTemplatedError wraps account, location and template
 * into an AppMessage and pushes it to a PublishSubject exposed as messages, so subscribers see
 * only messages published after they subscribe.
 */
package com.meltarix.portal.event.stream

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

enum class AppMessageLocation { MAIL_LIST }

data class ErrorAppMessageTemplate(
    val count: Int,
    val subjectPluralsRes: Int,
    val operationPluralsRes: Int,
    val errorStringRes: Int,
    val userActionStringRes: Int,
)

data class AppMessage(val accountId: Long, val location: AppMessageLocation, val template: ErrorAppMessageTemplate)

class AppMessageDispatcher {
    private val subject = PublishSubject.create<AppMessage>()

    val messages: Observable<AppMessage> = subject

    fun publishTemplatedError(accountId: Long, location: AppMessageLocation, template: ErrorAppMessageTemplate) {
        subject.onNext(AppMessage(accountId, location, template))
    }
}
