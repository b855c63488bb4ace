/*
 * Supplies the ViewModelProvider with an ExternalShareViewModel built from the injected
 * collaborators, adding a new ResourceListSorter on each call.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.explorer.resourceopener.ResourceOpenerDecider
import com.meltarix.portal.android.onlinestorage.fragment.ConfirmationDialogEventBus
import com.meltarix.portal.android.onlinestorage.fragment.ResourceNameDialogEventBus
import com.meltarix.portal.android.onlinestorage.shares.ConnectedSharesRepository
import com.meltarix.portal.android.onlinestorage.shares.link.network.ExternalShareNetworkRequest
import com.meltarix.portal.android.onlinestorage.transfer.TransferHelper

/**
 * Holds only the references handed in at construction, so every view model this factory makes
 * shares the same collaborator instances.
 */
class ExternalShareViewModelFactory(
    private val externalShareNetworkRequest: ExternalShareNetworkRequest,
    private val transferHelper: TransferHelper,
    private val externalShareContextEditor: ExternalShareContextEditor,
    private val externalShareAlteredEventBus: ExternalShareAlteredEventBus,
    private val resourceNameDialogEventBus: ResourceNameDialogEventBus,
    private val confirmationDialogEventBus: ConfirmationDialogEventBus,
    private val connectedSharesRepository: ConnectedSharesRepository,
    private val resourceOpenerDecider: ResourceOpenerDecider,
) : ViewModelProvider.Factory {
    /**
     * The requested modelClass is never checked: create always builds an ExternalShareViewModel
     * and casts it, so this factory must only be asked for that class, or the caller fails with a
     * ClassCastException where it uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ExternalShareViewModel(
        externalShareNetworkRequest,
        transferHelper,
        externalShareContextEditor,
        ResourceListSorter(),
        externalShareAlteredEventBus,
        resourceNameDialogEventBus,
        confirmationDialogEventBus,
        connectedSharesRepository,
        resourceOpenerDecider,
    ) as T
}
