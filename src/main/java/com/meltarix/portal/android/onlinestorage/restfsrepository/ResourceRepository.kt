/*
 * Runs resource operations for the currently selected storage account and keeps the local storage
 * database in step with the server. Each call resolves the account through the account property,
 * which throws when no account is selected. getResource wraps that failure, and any server
 * failure, into Result.Error, while the other methods let exceptions propagate. Fetched, created
 * and renamed resources are written to the database under the account id string. Bulk operations
 * post a finish event on the default event bus. Emptying the trash and deleting from it run on the
 * IO dispatcher and then reload the trash folder's children into the database.
 */
package com.meltarix.portal.android.onlinestorage.restfsrepository

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event.OperationFinishedEvent
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.ErrorType
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.SmartDriveException
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractChildrenOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.MoveResourcesOperation
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.Result
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ResourceRepository(
    private val accountManager: OnlineStorageAccountManager,
    private val database: StorageDatabase,
) {
    /**
     * Read anew on every access, so each call sees whichever account is selected at that moment.
     * Throws SmartDriveException of type GENERAL when none is selected.
     */
    private val account: OnlineStorageAccount
        get() = accountManager.selectedAccount ?: throw SmartDriveException(ErrorType.GENERAL, "no storage account")

    /**
     * Nothing runs until subscription. A null resourceId throws inside the callable, and
     * onErrorReturn turns it into Result.Error like any other failure, so the Single never errors.
     */
    fun getResource(resourceId: String?): Single<Result<Resource>> = Single.fromCallable<Result<Resource>> {
        // The account is read once, so the fetch and the database write use the same account even
        // if the selection changes in between.
        val account = account
        Result.Success(account.smartDriveCommunicator.getResource(resourceId!!).also { database.putResource(account.accountId.toString(), it) })
    }.onErrorReturn { Result.Error(it) }

    /**
     * Returns the server's children directly; unlike the other fetches it writes nothing to the
     * database.
     */
    fun getChildren(folderId: String): List<Resource> = account.smartDriveCommunicator.getChildren(folderId)

    /**
     * The folder returned by the server is stored under the account id, so the local tree shows it
     * without a reload.
     */
    fun createFolder(parentId: String, name: String) =
        account.let { database.putResource(it.accountId.toString(), it.smartDriveCommunicator.createFolder(parentId, name)) }

    fun rename(resource: Resource, name: String) =
        account.let { database.putResource(it.accountId.toString(), it.smartDriveCommunicator.rename(resource.resourceId, name)) }

    /**
     * The finish event is posted only after execute returns normally. If the operation throws, no
     * event is posted.
     */
    fun execute(operation: AbstractChildrenOperation) {
        operation.execute(account, database)
        EventBus.getDefault().post(OperationFinishedEvent(operation))
    }

    /**
     * Moving to trash is a move operation whose target is the trash alias folder.
     */
    fun moveToTrash(resources: Collection<Resource>) =
        execute(MoveResourcesOperation(AbstractChildrenOperation.Builder(resources.toList(), SmartDriveCommunicator.getAliases().trash)))

    suspend fun emptyTrash() = withContext(Dispatchers.IO) {
        // The account is captured once, so the trash refresh targets the same account that the
        // server call used.
        val account = account
        account.smartDriveCommunicator.emptyTrash()
        refreshTrash(account)
    }

    /**
     * Deletes one resource per server call. If one deletion throws, the remaining ones and the
     * refresh are skipped.
     */
    suspend fun deleteFromTrash(resources: Set<Resource>) = withContext(Dispatchers.IO) {
        val account = account
        resources.forEach { account.smartDriveCommunicator.delete(it.resourceId) }
        refreshTrash(account)
    }

    /**
     * Replaces the database's children of the trash folder with the server's current list, so
     * removed items disappear locally.
     */
    private fun refreshTrash(account: OnlineStorageAccount) {
        val trash = SmartDriveCommunicator.getAliases().trash
        database.replaceChildren(account.accountId.toString(), trash, account.smartDriveCommunicator.getChildren(trash))
    }
}
