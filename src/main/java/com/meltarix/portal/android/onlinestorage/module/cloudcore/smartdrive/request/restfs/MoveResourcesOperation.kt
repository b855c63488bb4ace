package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

/** Moves resources into a folder; a move into the trash alias puts them into the trash. */
class MoveResourcesOperation(builder: Builder) : AbstractChildrenOperation(builder) {
    override fun executeOne(account: OnlineStorageAccount, source: Resource, conflict: TargetOperationConflictResolution?) =
        account.smartDriveCommunicator.move(source.resourceId, targetResourceId, conflict)
}
