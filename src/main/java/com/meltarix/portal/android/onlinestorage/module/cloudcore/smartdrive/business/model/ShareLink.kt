/*
 * A share link's URL, optional PIN, optional expiry and write permission.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model

class ShareLink(val url: String, val pin: String?, val expirationMillis: Long?, val writable: Boolean)
