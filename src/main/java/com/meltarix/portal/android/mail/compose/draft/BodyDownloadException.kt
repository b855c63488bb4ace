/*
 * A plain exception that carries only a message and adds no fields.
 */
package com.meltarix.portal.android.mail.compose.draft

class BodyDownloadException(message: String) : Exception(message)
