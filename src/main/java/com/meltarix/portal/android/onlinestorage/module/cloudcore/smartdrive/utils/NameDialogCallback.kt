package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

/** The host of the legacy name dialog: told of a refused name, or of the folder to create or the resource to rename. */
interface NameDialogCallback {
    fun onNameIsNull()

    fun onNameTooLong()

    fun onNameNotValid()

    fun onCreateFolder(name: String, parentContainerId: String?)

    fun onRename(resourceId: String, name: String)
}
