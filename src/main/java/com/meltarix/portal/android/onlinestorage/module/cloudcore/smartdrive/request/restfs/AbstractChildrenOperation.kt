/*
 * Applies one server operation to each source resource against a target folder and stores each
 * returned resource under the account's id. Subclasses supply executeOne. execute runs the sources
 * one at a time in list order.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.db.StorageDatabase
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

abstract class AbstractChildrenOperation(private val builder: Builder) {

    class Builder(val sources: List<Resource>, val targetResourceId: String) {
        var conflictResolution: TargetOperationConflictResolution? = null

        /**
         * One result part per source resource.
         */
        val expectedResultPartsCount: Int
            get() = sources.size
    }

    fun builder() = builder

    val targetResourceId: String
        get() = builder.targetResourceId

    /**
     * An exception from any source stops the remaining ones, while results already stored stay in
     * the database.
     */
    fun execute(account: OnlineStorageAccount, database: StorageDatabase) = builder.sources.forEach {
        database.putResource(account.accountId.toString(), executeOne(account, it, builder.conflictResolution))
    }

    protected abstract fun executeOne(account: OnlineStorageAccount, source: Resource, conflict: TargetOperationConflictResolution?): Resource
}
