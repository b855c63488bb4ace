package com.meltarix.portal.ui.foldermanagement

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.preferences.SimplePreferenceActivity

/** The folder settings of an account (extras "FolderManagementActivity.accountId" and ".editFolderId"). */
class FolderManagementActivity : SimplePreferenceActivity() {
    override fun text() = ComponentProvider.getApplicationComponent().folderDao
        .getFolder(intent.getLongExtra("FolderManagementActivity.editFolderId", -1L)).name.orEmpty()
}
