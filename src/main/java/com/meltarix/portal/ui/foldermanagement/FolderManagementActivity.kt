package com.meltarix.portal.ui.foldermanagement

import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.ui.preferences.SimplePreferenceActivity

class FolderManagementActivity : SimplePreferenceActivity() {
    override fun text() = ComponentProvider.getApplicationComponent().folderDao
        .getFolder(intent.getLongExtra("FolderManagementActivity.editFolderId", -1L)).name.orEmpty()
}
