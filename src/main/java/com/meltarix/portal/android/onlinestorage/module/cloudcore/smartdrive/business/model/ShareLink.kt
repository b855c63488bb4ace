package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

/** The share link of a resource: its URL, optional PIN and expiry, and whether others may change the content. */
class ShareLink(val url: String, val pin: String?, val expirationMillis: Long?, val writable: Boolean)
