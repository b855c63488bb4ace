/*
 * Implements TrackAndTraceModuleAdapter on top of the app's mail services. Network calls and
 * searches take an account UID string. Deletion, undo and star changes take a numeric account id
 * and are queued through PersistentCommandEnqueuer rather than run directly. Fetching mails by UID
 * is two steps in order: a blocking search stores the mails, then their text bodies are
 * downloaded.
 */
package com.meltarix.portal.trackandtrace

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.mail.trackandtrace.TrackAndTraceModuleAdapter
import com.meltarix.portal.android.mail.trackandtrace.network.TrackAndTraceCommunicator
import com.meltarix.portal.commands.NoNetworkCommandException
import com.meltarix.portal.commands.mail.rest.TextBodyDownloader
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.service.PersistentCommandEnqueuer
import com.meltarix.portal.ui.search.SearchRepo

import dagger.Reusable

import timber.log.Timber

@Reusable
class TrackAndTraceAdapter(
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val searchRepo: SearchRepo,
    private val preferences: Preferences,
    private val persistentCommandEnqueuer: PersistentCommandEnqueuer,
    private val textBodyDownloader: TextBodyDownloader
) : TrackAndTraceModuleAdapter {

    /**
     * @return the track and trace V3 network communicator of the account with [accountUid]
     */
    @Throws(RequestException::class)
    override fun getTrackAndTraceCommunicator(accountUid: String): TrackAndTraceCommunicator {
        val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(accountUid)
        return mailCommunicator.createTrackAndTraceV3NetworkCommunicator()
    }

    /**
     * Searches for the [mailUids] in the account with [accountUid]
     * and downloads the text bodies of these mails
     */
    @Throws(RequestException::class)
    override fun searchAndPersistMailsByUids(mailUids: List<String>, accountUid: String) {
        try {
            // When no account matches accountUid, the let block is skipped and the method returns
            // without doing anything or throwing.
            preferences.getAccount(accountUid)?.let { account ->
                searchRepo.searchBlocking(mailUids, account.id)

                // Because searchBlocking returns only after the search finishes, the body download
                // starts after the search step. Download failures are caught and logged inside
                // downloadMessagesTextBody, so they never fail this call.
                downloadMessagesTextBody(account.uuid, account.id, mailUids)
            }
        } catch (e: NoNetworkCommandException) {
            // NoNetworkCommandException is wrapped, so callers only need to handle the
            // RequestException this interface declares.
            throw RequestException("NoNetworkCommandException", e)
        }
    }

    /**
     * Deletes the mails with the given [mailUids]
     */
    override fun deleteMailsByUid(accountId: Long, mailUids: List<String>) {
        persistentCommandEnqueuer.deleteMessageByUId(accountId, mailUids.toTypedArray())
    }

    override fun undoMailDeletion(
        accountId: Long,
        mailUids: List<String>,
        previouslyStarredMailUids: List<String>
    ) {
        // The undo target is the account's default folder. If that default folder equals the
        // folder held as trashFolder, the type-0 folder is used instead. The when compares the two
        // folders with equals.
        val defaultFolder = folderHelperWrapper.getDefaultFolder(accountId)
        val trashFolder = folderHelperWrapper.getFolderForType(12, accountId)
        val undoTargetFolder = when (defaultFolder) {
                trashFolder -> folderHelperWrapper.getFolderForType(0, accountId)
                else -> defaultFolder
        }

        // All given UIDs are moved to the single undo target, whatever folder each one was in
        // before deletion.
        persistentCommandEnqueuer.moveMessagesByUid(accountId, mailUids.toTypedArray(), undoTargetFolder.folderId)

        // Only the mails that were starred before get their star back, always set to true. The
        // command is not queued when that list is empty.
        if (previouslyStarredMailUids.isNotEmpty()) {
            persistentCommandEnqueuer.toggleStarByMailUid(accountId, previouslyStarredMailUids.toTypedArray(), true)
        }
    }

    /**
     * Any exception, not just network errors, is logged and swallowed, so body download is best
     * effort.
     */
    private fun downloadMessagesTextBody(accountUuid: String, accountId: Long, mailUids: List<String>) {
        try {
            val bodyRemoteUris = mailUids.map {
                "../../Mail/$it"
            }

            textBodyDownloader.download(accountUuid, accountId, bodyRemoteUris)
        } catch (e: Exception) {
            Timber.e(e, "Error while downloading body previews")
        }
    }

    /**
     * The desired state is passed explicitly, so repeating the call with the same value sets the
     * same state rather than flipping it.
     */
    override fun setFavoriteState(accountId: Long, mailId: Long, newFavoriteState: Boolean) {
        persistentCommandEnqueuer.toggleStar(accountId, mailId, newFavoriteState)
    }
}
