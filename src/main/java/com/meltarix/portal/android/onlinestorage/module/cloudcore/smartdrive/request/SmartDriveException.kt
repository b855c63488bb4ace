/*
 * An exception tagged with an ErrorType; without a message, the type's name becomes the message.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request

class SmartDriveException(val type: ErrorType, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: type.name, cause)
