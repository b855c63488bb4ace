package com.meltarix.portal.queue.listfolders

import com.meltarix.portal.android.mail.operationqueue.OperationData

/** Fetch the folder tree of the account. */
class ListFoldersOperationData(val accountId: Long) : OperationData()
