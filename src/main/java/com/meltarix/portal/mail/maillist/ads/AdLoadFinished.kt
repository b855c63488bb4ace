package com.meltarix.portal.mail.maillist.ads

/** An ad loader finished a request: [isLoaded] tells whether the ad for [uuid] can now be shown. */
data class AdLoadFinished(val uuid: String, val isLoaded: Boolean)

/** The ad type of a programmatic ad row: the message type of its mail row ("google" or "criteo"). */
@Suppress("FunctionName")
fun AdType(mailType: String): String = mailType
