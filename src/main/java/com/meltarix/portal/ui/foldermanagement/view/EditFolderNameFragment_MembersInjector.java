package com.meltarix.portal.ui.foldermanagement.view;

import com.meltarix.portal.database.repositories.FolderRepository;

/** Sets the injected field of an EditFolderNameFragment (in the form of Dagger's members injectors). */
public final class EditFolderNameFragment_MembersInjector {
  private EditFolderNameFragment_MembersInjector() {
  }

  public static void injectFolderRepository(EditFolderNameFragment instance, FolderRepository folderRepository) {
    instance.folderRepository = folderRepository;
  }
}
