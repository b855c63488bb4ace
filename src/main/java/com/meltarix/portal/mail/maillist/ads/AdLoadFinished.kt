/*
 * Carries one ad load result keyed by uuid; AdType returns the mail type unchanged.
 */
package com.meltarix.portal.mail.maillist.ads

data class AdLoadFinished(val uuid: String, val isLoaded: Boolean)

@Suppress("FunctionName")
fun AdType(mailType: String): String = mailType
