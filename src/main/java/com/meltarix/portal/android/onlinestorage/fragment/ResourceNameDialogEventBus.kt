/*
 * Routes name-dialog results to listeners by tag. post pushes a tag and result pair into a single
 * PublishSubject, and getEvents filters that stream for one tag. A listener only receives results
 * posted after it subscribes.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ResourceNameDialogEventBus {
    private val events = PublishSubject.create<Pair<String, ResourceNameDialogResult>>()

    fun post(tag: String, result: ResourceNameDialogResult) = events.onNext(tag to result)

    fun getEvents(tag: String): Observable<ResourceNameDialogResult> = events.filter { it.first == tag }.map { it.second }
}
