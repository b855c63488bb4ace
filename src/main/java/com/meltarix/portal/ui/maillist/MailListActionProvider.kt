/*
 * Chooses, per folder type, the click executor, mail getter and delete handler that the mail list
 * uses. A connector registered for that type in specialMailListConnectors takes precedence over
 * the injected default. It also limits the action-mode actions for drafts and outbox, and it
 * reports failed item clicks to the crash manager so they don't propagate.
 */
package com.meltarix.portal.ui.maillist

import android.app.Activity
import android.view.View
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.injection.modules.MailListConnector
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.ui.maillist.data.MailListContentItem
import com.meltarix.portal.ui.maillist.viewmodel.MailFilter
import com.meltarix.portal.ui.maillist.viewmodel.MailListClickExecutor

class MailListActionProvider(
    private val mailListClickExecutor: MailListClickExecutor,
    private val mailsGetter: MailsGetter,
    private val mailsDeleteActionHandler: MailsDeleteActionHandler,
    private val specialMailListConnectors: Map<Int, @JvmSuppressWildcards MailListConnector>,
    private val mailRepository: MailRepository,
    private val folderRepository: FolderRepository,
    private val crashManager: CrashManager,
) {

    fun getListOfSupportedActions(folderType: Int, accountId: Long): List<MailListAction> = when (folderType) {
        // Drafts and outbox offer only SELECT_ALL. Every other folder type gets all MailListAction
        // values in their declaration order.
        DRAFTS, OUTBOX -> listOf(MailListAction.SELECT_ALL)
        else -> MailListAction.values().toList()
    }

    /**
     * Falls back to the injected handler when no connector is registered for the folder type.
     */
    fun provideMailDeleteActionHandler(folderType: Int): MailsDeleteActionHandler =
        specialMailListConnectors[folderType]?.deleteActionHandler ?: mailsDeleteActionHandler

    /**
     * Same fallback rule as the delete handler.
     */
    fun provideMailListGetter(folderType: Int): MailListGetter = specialMailListConnectors[folderType]?.getter ?: mailsGetter

    fun executeMailItemClickAction(
        item: MailListContentItem,
        folderType: Int,
        activity: Activity,
        snackbarContainer: View?,
        filters: Set<MailFilter>?,
    ) {
        // The executor is chosen by the same connector lookup as the getter and the delete
        // handler.
        val executor = specialMailListConnectors[folderType]?.clickExecutor ?: mailListClickExecutor
        try {
            // A null filter set is passed on as empty.
            executor.openItem(item, activity, filters.orEmpty(), snackbarContainer, folderType)
        } catch (e: RuntimeException) {
            // Only a RuntimeException is caught. It is reported as a handled crash, so a failing
            // open leaves the list on screen.
            crashManager.submitHandledCrash(e, "Opening a mail list item failed")
        }
    }

    /**
     * Folder type codes compared in getListOfSupportedActions.
     */
    private companion object {
        const val DRAFTS = 1
        const val OUTBOX = 4
    }
}
