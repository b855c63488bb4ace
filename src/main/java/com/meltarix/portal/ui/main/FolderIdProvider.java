/*
 * Lets a component ask its host for the current folder, possibly null.
 */
package com.meltarix.portal.ui.main;

import androidx.annotation.Nullable;

import com.meltarix.portal.mail.maillist.view.Folder;

public interface FolderIdProvider {

    @Nullable
    Folder getCurrentFolder();
}
