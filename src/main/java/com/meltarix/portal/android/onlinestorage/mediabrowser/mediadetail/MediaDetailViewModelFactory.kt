/*
 * Hands the three dependencies MediaDetailViewModel needs to a ViewModelProvider, which cannot
 * call a constructor with arguments by itself.
 */
package com.meltarix.portal.android.onlinestorage.mediabrowser.mediadetail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase

class MediaDetailViewModelFactory(
    private val accountManager: OnlineStorageAccountManager,
    private val database: StorageDatabase,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
) : ViewModelProvider.Factory {
    /**
     * Returns a MediaDetailViewModel whatever class is asked for, so this factory may only serve
     * requests for that class; any other request fails at the caller because of the unchecked
     * cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = MediaDetailViewModel(accountManager, database, resourceNameDialogEventBus) as T
}
