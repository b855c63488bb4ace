package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

/** What to do when a copied or moved resource meets one of the same name in the target folder. */
enum class TargetOperationConflictResolution {
    /** Keep both: the new one gets a free name. */
    RENAME,

    /** The new one replaces the old one. */
    OVERWRITE,
}
