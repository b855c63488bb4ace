/*
 * Copies each source into the target folder through the account's communicator, passing along the
 * conflict resolution. The base class stores the copy that comes back.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class CopyResourcesOperation(builder: Builder) : AbstractChildrenOperation(builder) {
    override fun executeOne(account: OnlineStorageAccount, source: Resource, conflict: TargetOperationConflictResolution?) =
        account.smartDriveCommunicator.copy(source.resourceId, targetResourceId, conflict)
}
