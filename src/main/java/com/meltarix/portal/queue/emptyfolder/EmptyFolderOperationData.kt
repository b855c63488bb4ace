/*
 * Data for emptying one folder: its local id, its account and its folder type.
 */
package com.meltarix.portal.queue.emptyfolder

import com.meltarix.portal.android.mail.operationqueue.OperationData

class EmptyFolderOperationData(val sourceFolderId: Long, val accountId: Long, val folderType: Int) : OperationData()
