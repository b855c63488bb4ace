/*
 * Data for fetching one account's folder list: the account id alone.
 */
package com.meltarix.portal.queue.listfolders

import com.meltarix.portal.android.mail.operationqueue.OperationData

class ListFoldersOperationData(val accountId: Long) : OperationData()
