package com.meltarix.portal.queue.emptyfolder

import com.meltarix.portal.android.mail.operationqueue.OperationData

/** Empty the folder [sourceFolderId] (of type [folderType]: 3 trash or 5 spam) of the account. */
class EmptyFolderOperationData(val sourceFolderId: Long, val accountId: Long, val folderType: Int) : OperationData()
