package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractChildrenOperation

/** Posted on the EventBus when an operation has run on the server. */
class OperationFinishedEvent(val operation: AbstractChildrenOperation)
