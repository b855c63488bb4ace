/*
 * Turns persisted mail queue entries back into runnable operations for seven kinds of work: flag
 * changes, moves, folder listing, folder refresh, emptying a folder, deletion and spam marking.
 * The entry's operationType selects the branch in both overridden methods: mapOperationDataClass
 * names the data class for that type, and createOperation casts the data it receives to that same
 * class and hands it to a matching create method. Each create method calls get() on its Dagger
 * Lazy dependencies only at that moment, so a dependency is first built when an operation that
 * needs it is created. Both overrides reject unknown types with IllegalArgumentException.
 */
package com.meltarix.portal.queue

import android.content.Context

import com.meltarix.portal.account.Preferences
import com.meltarix.portal.adapter.RestUiController
import com.meltarix.portal.ads.inboxad.InboxAdDeleter
import com.meltarix.portal.android.mail.operationqueue.Operation
import com.meltarix.portal.android.mail.operationqueue.OperationData
import com.meltarix.portal.android.mail.operationqueue.OperationFactory
import com.meltarix.portal.android.mail.operationqueue.persistence.OperationStoreEntity
import com.meltarix.portal.commands.mail.rest.SpecialFolderDetector
import com.meltarix.portal.core.controller.rest.CommandsProvider
import com.meltarix.portal.core.restmail.sync.MailSyncer
import com.meltarix.portal.core.restmail.sync.virtualfolder.VirtualFolderCountHelper
import com.meltarix.portal.database.providers.clients.FolderProviderClient
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.event.stream.AppMessageDispatcher
import com.meltarix.portal.featuretoggle.FeatureManager
import com.meltarix.portal.network.MailCommunicatorProvider
import com.meltarix.portal.queue.delete.DeleteMailsOperation
import com.meltarix.portal.queue.delete.DeleteMailsOperationData
import com.meltarix.portal.queue.emptyfolder.EmptyFolderOperation
import com.meltarix.portal.queue.emptyfolder.EmptyFolderOperationData
import com.meltarix.portal.queue.listfolders.ListFoldersOperation
import com.meltarix.portal.queue.listfolders.ListFoldersOperationData
import com.meltarix.portal.queue.move.MoveMailsOperation
import com.meltarix.portal.queue.move.MoveMailsOperationData
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperation
import com.meltarix.portal.queue.refreshfolder.RefreshFolderOperationData
import com.meltarix.portal.queue.setflag.SetFlagOperation
import com.meltarix.portal.queue.setflag.SetFlagOperationData
import com.meltarix.portal.queue.setspam.SetSpamOperation
import com.meltarix.portal.queue.setspam.SetSpamOperationData
import com.meltarix.portal.ui.SpinnerStateManager

import dagger.Lazy
import dagger.Reusable

/**
 * Dagger's Reusable scope lets a factory instance be shared without making it a strict singleton,
 * so the factory keeps no per-operation state. All sixteen constructor dependencies are Lazy, and
 * a given Lazy returns the same instance on every get().
 */
@Reusable
class MailOperationFactory(
    private val folderClientProvider: Lazy<FolderProviderClient>,
    private val folderRepository: Lazy<FolderRepository>,
    private val mailRepository: Lazy<MailRepository>,
    private val mailProviderClient: Lazy<MailProviderClient>,
    private val mailCommunicatorProvider: Lazy<MailCommunicatorProvider>,
    private val commandsProvider: Lazy<CommandsProvider>,
    private val inboxAdDeleter: Lazy<InboxAdDeleter>,
    private val preferences: Lazy<Preferences>,
    private val mailSyncer: Lazy<MailSyncer>,
    private val context: Lazy<Context>,
    private val specialFolderDetector: Lazy<SpecialFolderDetector>,
    private val messageDispatcher: Lazy<AppMessageDispatcher>,
    private val virtualFolderCountHelper: Lazy<VirtualFolderCountHelper>,
    private val restUiController: Lazy<RestUiController>,
    private val spinnerStateManager: Lazy<SpinnerStateManager>,
    private val featureManager: Lazy<FeatureManager>
) : OperationFactory() {

    /**
     * Detekt's LongMethod warning is suppressed for this method alone.
     */
    @Suppress("LongMethod")
    override fun createOperation(
        operationStoreEntity: OperationStoreEntity,
        operationData: OperationData
    ): Operation<out OperationData> {
        // Every branch uses an unchecked cast, so the type and the data object must match. An
        // entry of type MOVE that carries SetFlagOperationData fails with ClassCastException
        // before any operation is built.
        return when (operationStoreEntity.operationType) {
            // The set flag operation receives the message dispatcher, mail provider client, folder
            // repository, commands provider, preferences and virtual folder count helper.
            MailOperations.SET_FLAG ->
                createSetFlagOperation(operationData as SetFlagOperationData)
            // Moving mails uses the same six dependencies as flag setting, passed in a different
            // order.
            MailOperations.MOVE ->
                createMoveMailsOperation(operationData as MoveMailsOperationData)
            // This is the only branch that needs the communicator provider, special folder
            // detector, UI controller, spinner state manager and feature manager. It receives a
            // bound reference to the Context's getString rather than the Context itself.
            MailOperations.LIST_FOLDERS ->
                createListFolderOperation(operationData as ListFoldersOperationData)
            // Refreshing a folder needs only preferences, the mail syncer and the folder provider
            // client. It is the only operation that gets the mail syncer.
            MailOperations.REFRESH_FOLDER ->
                createRefreshFolderOperation(operationData as RefreshFolderOperationData)
            // Emptying a folder uses the fewest dependencies: the dispatcher, the commands
            // provider and the mail provider client.
            MailOperations.EMPTY_FOLDER ->
                createEmptyFolderOperation(operationData as EmptyFolderOperationData)
            // Deletion is the only operation given the mail repository and the inbox ad deleter,
            // so its lazies are not resolved for the other types.
            MailOperations.DELETE ->
                createDeleteMailOperation(operationData as DeleteMailsOperationData)
            // The spam operation gets the same dependency set as the move and flag branches, again
            // in its own argument order.
            MailOperations.SET_SPAM ->
                createSetSpamOperation(operationData as SetSpamOperationData)
            else -> throw IllegalArgumentException(
                "Could not find operation type ${operationStoreEntity.operationType}"
            )
        }
    }

    /**
     * Returns the concrete OperationData subclass for a stored entry's type. The class returned
     * for a type has to be the one createOperation casts to for that type.
     */
    override fun mapOperationDataClass(
        operationStoreEntity: OperationStoreEntity
    ): Class<out OperationData> {
        // This when mirrors the one in createOperation branch for branch. A type present in one
        // and missing from the other fails in the second method with IllegalArgumentException or
        // ClassCastException.
        return when (operationStoreEntity.operationType) {
            MailOperations.SET_FLAG -> SetFlagOperationData::class.java
            MailOperations.MOVE -> MoveMailsOperationData::class.java
            MailOperations.LIST_FOLDERS -> ListFoldersOperationData::class.java
            MailOperations.REFRESH_FOLDER -> RefreshFolderOperationData::class.java
            MailOperations.EMPTY_FOLDER -> EmptyFolderOperationData::class.java
            MailOperations.DELETE -> DeleteMailsOperationData::class.java
            // SET_SPAM is the last of the seven mapped types. Any other value reaches the else
            // branch and throws, with the offending type in the message.
            MailOperations.SET_SPAM -> SetSpamOperationData::class.java
            else -> throw IllegalArgumentException(
                "Could not find operation type ${operationStoreEntity.operationType}"
            )
        }
    }

    /**
     * @param data The operation data
     * @return the operation set flag
     */
    fun createSetFlagOperation(data: SetFlagOperationData): SetFlagOperation = SetFlagOperation(
        data,
        messageDispatcher.get(),
        mailProviderClient.get(),
        folderRepository.get(),
        commandsProvider.get(),
        preferences.get(),
        virtualFolderCountHelper.get()
    )

    /**
     * @param data The operation data
     * @return the operation refresh folder
     */
    fun createRefreshFolderOperation(
        data: RefreshFolderOperationData
    ): RefreshFolderOperation = RefreshFolderOperation(
        data,
        preferences.get(),
        mailSyncer.get(),
        folderClientProvider.get()
    )

    /**
     * @param data The operation data
     * @return the operation list folder
     */
    fun createListFolderOperation(data: ListFoldersOperationData): ListFoldersOperation = ListFoldersOperation(
        data,
        mailCommunicatorProvider.get(),
        folderClientProvider.get(),
        preferences.get(),
        specialFolderDetector.get(),
        commandsProvider.get(),
        virtualFolderCountHelper.get(),
        restUiController.get(),
        spinnerStateManager.get(),
        featureManager.get(),
        context.get()::getString
    )

    /**
     * @param data The operation data
     * @return the operation move mail
     */
    fun createMoveMailsOperation(data: MoveMailsOperationData): MoveMailsOperation = MoveMailsOperation(
        data,
        messageDispatcher.get(),
        commandsProvider.get(),
        mailProviderClient.get(),
        folderRepository.get(),
        preferences.get(),
        virtualFolderCountHelper.get()
    )

    /**
     * @param data The operation data
     * @return the operation delete mail
     */
    fun createDeleteMailOperation(data: DeleteMailsOperationData): DeleteMailsOperation = DeleteMailsOperation(
        data,
        messageDispatcher.get(),
        folderRepository.get(),
        mailRepository.get(),
        mailProviderClient.get(),
        commandsProvider.get(),
        inboxAdDeleter.get(),
        preferences.get(),
        virtualFolderCountHelper.get()
    )

    /**
     * @param data The operation data
     * @return the operation empty folder
     */
    fun createEmptyFolderOperation(
        data: EmptyFolderOperationData
    ): EmptyFolderOperation = EmptyFolderOperation(
        data,
        messageDispatcher.get(),
        commandsProvider.get(),
        mailProviderClient.get()
    )

    /**
     * @param data The operation data
     * @return the operation set spam
     */
    fun createSetSpamOperation(data: SetSpamOperationData): SetSpamOperation = SetSpamOperation(
        data,
        messageDispatcher.get(),
        folderRepository.get(),
        mailProviderClient.get(),
        preferences.get(),
        commandsProvider.get(),
        virtualFolderCountHelper.get()
    )
}
