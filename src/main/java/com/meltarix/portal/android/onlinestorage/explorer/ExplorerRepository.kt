/*
 * Gives the explorer its folder data and its view-mode setting. loadFolder reads a folder's
 * children and sort order from StorageDatabase. refreshFolder fetches the children from the server
 * and replaces the stored ones; both run on the caller's thread. observeChanges merges database
 * changes and view-mode changes into one flow, which FolderListDbChangeFilter screens before
 * onChange runs.
 */
package com.meltarix.portal.android.onlinestorage.explorer

import android.content.Context
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.config.PreferencesToRxJavaConverter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.Contract
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow

class ExplorerRepository(
    context: Context,
    private val database: StorageDatabase,
    private val contentObserverConverter: ContentObserverToRxJavaConverter,
    private val preferencesConverter: PreferencesToRxJavaConverter,
) {
    private val preferences = context.getSharedPreferences("onlinestorage_explorer", Context.MODE_PRIVATE)

    /**
     * Falls back to DEFAULT_VIEW_MODE when nothing is stored. The setter's apply() writes in the
     * background, and the change reaches observeChanges through the same key.
     */
    var viewMode: FileViewMode
        get() = FileViewMode.valueOf(preferences.getString(KEY_VIEW_MODE, null) ?: FileViewMode.DEFAULT_VIEW_MODE.name)
        set(value) = preferences.edit().putString(KEY_VIEW_MODE, value.name).apply()

    class FolderContent(val resources: List<Resource>, val sortOrder: SortOrder)

    fun loadFolder(accountId: AccountId, folderId: String) =
        FolderContent(database.children(accountId.toString(), folderId), database.getSortOrder(folderId))

    fun refreshFolder(account: OnlineStorageAccount, folderId: String) =
        database.replaceChildren(account.accountId.toString(), folderId, account.smartDriveCommunicator.getChildren(folderId))

    /**
     * The launched coroutine collects until the scope is cancelled, which ExplorerViewModel does
     * in onCleared.
     */
    fun observeChanges(scope: CoroutineScope, viewModel: ExplorerViewModel, onChange: Runnable): Job = scope.launch {
        merge(
            contentObserverConverter.observeUri(Contract.BASE_URI).asFlow(),
            preferencesConverter.observeString(preferences, KEY_VIEW_MODE, FileViewMode.DEFAULT_VIEW_MODE.name).asFlow(),
        ).collect(FolderListDbChangeFilter(FlowCollector { onChange.run() }, viewModel))
    }

    private companion object {
        /**
         * The view mode is read, written and observed under this one key, so all three change
         * together.
         */
        const val KEY_VIEW_MODE = "view_mode"
    }
}
