/*
 * Finds the path of each special folder type in a nested folder tree. The walk is depth-first in
 * list order, visiting each folder before its children. The first folder of a type wins, so a
 * top-level INBOX beats a nested one, and types never seen are absent from the map.
 */
package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.network.responses.RestFolderResponse

class SpecialFolderDetector {
    fun detectSpecialFolders(folders: List<RestFolderResponse>): Map<String, String?> {
        val found = HashMap<String, String?>()
        fun visit(list: List<RestFolderResponse>) {
            for (folder in list) {
                val type = folder.attribute.folderType
                if (type in SPECIAL_TYPES && type !in found) found[type] = folder.attribute.folderPath
                visit(folder.folders.folder.orEmpty())
            }
        }
        visit(folders)
        return found
    }

    private companion object {
        val SPECIAL_TYPES = setOf("INBOX", "DRAFTS", "ARCHIV", "OUTBOX", "SENT", "SPAM", "TRASH")
    }
}
