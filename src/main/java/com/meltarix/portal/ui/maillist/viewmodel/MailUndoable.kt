/*
 * Minimal view of a mail for undo: its id, source folder and star flag.
 */
package com.meltarix.portal.ui.maillist.viewmodel

interface MailUndoable {
    val id: Long
    val sourceFolderId: Long
    val isStarred: Boolean
}
