/*
 * A mail's local id, remote uid and folder id, as read for a virtual folder page.
 */
package com.meltarix.portal.core.restmail.sync

data class VirtualMailItem(val mailId: Long, val remoteMailUid: String, val folderId: Long)
