/*
 * Wraps one children operation, such as a copy or move, so that listeners can tell which one it
 * concerns.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.event

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractChildrenOperation

class OperationFinishedEvent(val operation: AbstractChildrenOperation)
