package com.meltarix.portal.ui.main;

import com.meltarix.portal.ui.folder.FolderSelectedListener;

/** Hands out the listener that the drawer calls when the user chooses a folder. */
public interface FolderSelectedListenerProvider {
    FolderSelectedListener getFolderSelectedListener();
}
