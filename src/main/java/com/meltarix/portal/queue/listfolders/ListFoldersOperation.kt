/*
 * Refreshes an account's folder tree from the mail REST API and stores it locally, using an ETag
 * so an unchanged list can come back as HTTP 304. onExecute sends the stored ETag chosen by
 * loadEtag. On a successful response it also runs the spam-setting command and collects
 * virtual-folder message counts. handleOperationResult then stops the folder spinner and either
 * saves the new structure, accepts a 304, or fails. Saving names the special folders on the
 * account, flattens the nested tree and hands it, with the counts, to RestUiController. Finally
 * the new ETag and the current locale language are saved on the account, and later runs compare
 * against both.
 */
package com.meltarix.portal.queue.listfolders

import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.android.lib.LoginException
import com.meltarix.portal.android.lib.RequestException
import com.meltarix.portal.android.lib.commands.CommandException
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationResult
import com.meltarix.portal.android.mail.operationqueue.OperationType
import com.meltarix.portal.commands.mail.rest.SpecialFolderDetector
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCounts
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.network.responses.RestFolderListResponse
import com.meltarix.portal.network.responses.RestFolderResponse
import com.meltarix.portal.queue.MailOperations
import com.meltarix.portal.queue.OperationHelper
import com.meltarix.portal.ui.SpinnerStateManager
import com.meltarix.portal.util.DefaultHashMap

import de.web.mobile.android.mail.R

import java.io.IOException
import java.util.Locale

import timber.log.Timber

class ListFoldersOperation(
    data: ListFoldersOperationData,
    private val mailCommunicatorProvider: MailCommunicatorProvider,
    private val folderProviderClient: FolderProviderClient,
    private val preferences: Preferences,
    private val specialFolderDetector: SpecialFolderDetector,
    private val commandProvider: CommandsProvider,
    private val virtualFolderCountHelper: VirtualFolderCountHelper,
    private val restUiController: RestUiController,
    private val spinnerStateManager: SpinnerStateManager,
    private val featureManager: FeatureManager,
    private val stringResolver: (Int) -> String
) : Operation<ListFoldersOperationData>(data) {
    override fun preQueueStep() {}
    public override fun onExecute(): OperationResult {
        val account = preferences.getAccount(data.accountId)
            ?: return OperationResult.FAILED("Account is null")
        // These defaults stand when the response is unsuccessful: etag stays empty, while
        // responseCode still holds the server's status so handleOperationResult can tell a 304
        // from other failures.
        var folderListResponse: RestFolderListResponse? = null
        var isSuccess = false
        var etag = ""
        var responseCode = 0
        val virtualFolderCounts: MutableMap<String, VirtualFolderCounts> =
            DefaultHashMap(VirtualFolderCounts(0, 0))
        try {
            if (featureManager.isFeatureEnabled(FeatureEnum.SMART_FOLDER_API)) {
                TODO("SmartFolderApi")
            } else {
                val mailCommunicator = mailCommunicatorProvider.getMailCommunicator(account.uuid)
                // loadEtag returns null when there are no local folders or the device language has
                // changed, so no stored ETag is sent in those cases.
                val response = mailCommunicator.getFolders(loadEtag(account))
                responseCode = response.code()
                if (response.isSuccessful()) {
                    isSuccess = true
                    folderListResponse = response.body()
                    // A missing ETag header becomes an empty string, and handleOperationResult
                    // then treats the call as failed even though the status was successful.
                    etag = response.headers().get("ETag") ?: ""
                    // Runs only after a successful folder response. A CommandException from this
                    // command or from the count request turns the whole operation into RETRY, and
                    // the folder body already received is dropped.
                    commandProvider.getSpamSettingCommand(account).doCommand()
                    virtualFolderCounts.putAll(virtualFolderCountHelper.requestMessageCounts(account))
                }
            }
        } catch (exception: RequestException) {
            // IO and login problems are retryable. Any other inner exception, including a null
            // one, makes isFatalRequestException return true and the operation FAILED.
            return if (isFatalRequestException(exception)) {
                OperationResult.FAILED("Failed: Unable to get ETAG", exception)
            } else {
                OperationResult.RETRY(
                    "Retry: Unable to get ETAG", exception,
                    OperationHelper.shouldScheduleForInternet(exception)
                )
            }
        } catch (exception: CommandException) {
            return OperationResult.RETRY(
                "Retry: Unable to get ETAG", exception,
                OperationHelper.shouldScheduleForInternet(exception)
            )
        }
        return handleOperationResult(
            isSuccess, etag, folderListResponse, virtualFolderCounts,
            account, responseCode
        )
    }

    private fun handleOperationResult(
        isSuccess: Boolean,
        responseEtag: String,
        folderListResponse: RestFolderListResponse?,
        virtualFolderCounts: Map<String, VirtualFolderCounts>,
        account: Account,
        responseCode: Int
    ): OperationResult {
        // Runs on every path that reaches this method, before the result is chosen.
        stopListFolderSpinner()
        return when {
            // Example: a 200 with ETag "abc" saves the folders. A 200 without an ETag header has
            // status 200, not 304, so it falls to the else branch and fails. A 304 returns SUCCESS
            // without touching stored folders or the account.
            isSuccess && !responseEtag.isBlank() -> {

                handleFolderListResponse(folderListResponse, virtualFolderCounts, account, responseEtag)
            }

            responseCode == 304 -> OperationResult.SUCCESS()
            else -> OperationResult.FAILED("Could not fetch list of folders")
        }
    }

    private fun stopListFolderSpinner() {
        spinnerStateManager.stopListFolderSpinner()
    }

    private fun handleFolderListResponse(
        folderListResponse: RestFolderListResponse?,
        virtualFolderCounts: Map<String, VirtualFolderCounts>,
        account: Account,
        responseEtag: String
    ): OperationResult {
        return if (folderListResponse != null) {
            // Runs before the null check on folder, so a body without a folder list still saves
            // special names, all from the fallbacks, with SPAM set to "-NONE-".
            saveSpecialFolders(account, folderListResponse)
            val folderResponseList = folderListResponse.folder ?: return OperationResult.FAILED("Got response, but no folders")
            val flatFolderList = createFlatFolderList(folderResponseList)
            // copy the counts into a map that defaults to zero counts
            val folderCounts: MutableMap<String, VirtualFolderCounts> = DefaultHashMap(
                VirtualFolderCounts(0, 0)
            )
            folderCounts.putAll(virtualFolderCounts)
            // The structure is updated before the ETag is assigned, so if this call throws, the
            // account keeps its previous ETag and language.
            restUiController.updateFoldersStructure(
                account,
                flatFolderList,
                folderCounts
            )
            // Storing the language next to the ETag means that a later change of device language
            // makes loadEtag send no ETag.
            account.foldersEtag = responseEtag
            account.foldersLanguage = Locale.getDefault().language
            account.save(preferences, true)
            OperationResult.SUCCESS()
        } else {
            OperationResult.FAILED("Got response, but no content")
        }
    }

    override fun onError(operationResult: OperationResult) {
        Timber.w(operationResult.exception, "Operation failed")
    }

    private fun loadEtag(account: Account): String? {
        val folderCount = folderProviderClient.getFolderCount(account.id)
        val languageChanged = Locale.getDefault().language != account.foldersLanguage
        // Example: with 12 local folders and the stored language matching the current one, the
        // stored ETag is sent. With 0 folders, or "de" stored while the device now reports "en",
        // null is returned.
        return if (folderCount != 0 && !languageChanged) {
            account.foldersEtag
        } else {
            null
        }
    }

    private fun createFlatFolderList(
        list: List<RestFolderResponse>
    ): List<RestFolderResponse> {
        Timber.v("createFlatFolderList")
        val result: MutableList<RestFolderResponse> = ArrayList()
        // Depth-first, pre-order: each folder is followed directly by all its descendants.
        // Example: A with children B (which holds C) and D yields A, B, C, D. Recursion depth
        // grows with the nesting depth of the tree.
        for (output in list) {
            result.add(output)
            result.addAll(createFlatFolderList(output.folders.folder))
        }
        return result
    }

    private fun saveSpecialFolders(
        account: Account,
        folderListResponse: RestFolderListResponse
    ) {
        val folderList = folderListResponse.folder
        // A null folder list is treated as empty, so every lookup misses and each name falls back
        // to its resolved default string.
        val specialFolders = specialFolderDetector.detectSpecialFolders(folderList ?: emptyList())
        account.inboxFolderName = specialFolders["INBOX"]
            ?: stringResolver(R.string.special_mailbox_name_inbox)
        account.draftsFolderName = specialFolders["DRAFTS"]
            ?: stringResolver(R.string.special_mailbox_name_drafts)
        account.archiveFolderName = specialFolders["ARCHIV"]
            ?: stringResolver(R.string.special_mailbox_name_archive_fmt)
        account.outboxFolderName = specialFolders["OUTBOX"]
            ?: stringResolver(R.string.special_mailbox_name_outbox)
        account.sentFolderName = specialFolders["SENT"]
            ?: stringResolver(R.string.special_mailbox_name_sent)
        // SPAM has no resolved default string; the literal "-NONE-" is stored when no spam folder
        // is detected.
        account.spamFolderName = specialFolders["SPAM"] ?: "-NONE-"
        account.trashFolderName = specialFolders["TRASH"]
            ?: stringResolver(R.string.special_mailbox_name_trash)
        // This save comes before the structure update, so the names persist even if the later
        // folder check returns FAILED.
        account.save(preferences, true)
    }

    private fun isFatalRequestException(requestException: RequestException): Boolean {
        val innerException = requestException.innerException
        // Negated check: an IOException or LoginException cause yields false (retryable), and
        // every other cause yields true.
        return !(innerException is IOException || innerException is LoginException)
    }

    override val type: OperationType
        get() = MailOperations.LIST_FOLDERS
}
