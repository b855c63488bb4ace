package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request

/** A failed call to the storage server (or to the device storage on its behalf). */
class SmartDriveException(val type: ErrorType, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: type.name, cause)
