/*
 * Lets a component obtain the listener to notify on folder selection.
 */
package com.meltarix.portal.ui.main;

import com.meltarix.portal.ui.folder.FolderSelectedListener;

public interface FolderSelectedListenerProvider {
    FolderSelectedListener getFolderSelectedListener();
}
