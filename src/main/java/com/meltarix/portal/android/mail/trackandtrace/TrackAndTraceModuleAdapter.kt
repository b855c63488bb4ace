/*
 * Declares what track-and-trace needs from the host: a network communicator per account, fetching
 * mails by uid into storage, and deleting, undoing the deletion of, and starring mails.
 */
package com.meltarix.portal.android.mail.trackandtrace

import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator

/** What the track-and-trace module asks of the host app. */
interface TrackAndTraceModuleAdapter {
    /**
     * The RequestException passes through loadPage to its caller.
     */
    @Throws(RequestException::class)
    fun getTrackAndTraceCommunicator(accountUid: String): TrackAndTraceCommunicator

    @Throws(RequestException::class)
    fun searchAndPersistMailsByUids(mailUids: List<String>, accountUid: String)

    fun deleteMailsByUid(accountId: Long, mailUids: List<String>)

    /**
     * Takes the uids that were starred before the deletion so the undo can restore them;
     * starredMailUids in the repository produces such a list.
     */
    fun undoMailDeletion(accountId: Long, mailUids: List<String>, previouslyStarredMailUids: List<String>)

    fun setFavoriteState(accountId: Long, mailId: Long, newFavoriteState: Boolean)
}
