package com.meltarix.portal.ui.maillist.viewmodel

/** A swiped-away mail that can still be brought back to [sourceFolderId]. */
interface MailUndoable {
    val id: Long
    val sourceFolderId: Long
    val isStarred: Boolean
}
