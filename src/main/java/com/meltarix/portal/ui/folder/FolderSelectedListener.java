/*
 * Callback through which a chosen folder is reported together with its account id and list
 * position.
 */
package com.meltarix.portal.ui.folder;

import com.meltarix.portal.mail.maillist.view.Folder;

public interface FolderSelectedListener {

    void onFolderSelected(long accountId, Folder folder, int position);
}
