/*
 * Conflict modes, sent lowercased as the conflict query parameter of move and copy.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

enum class TargetOperationConflictResolution {
    RENAME,

    OVERWRITE,
}
