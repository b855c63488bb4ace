package com.meltarix.portal.ui.main

import com.meltarix.portal.mail.maillist.view.Folder

interface FolderIdProvider {

    /**
     * Nullable, so callers must handle there being no current folder.
     */
    val currentFolder: Folder?
}
