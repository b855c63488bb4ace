/*
 * Callbacks from a name dialog: three rejection cases, and the create-folder or rename request
 * that follows a valid name.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

interface NameDialogCallback {
    fun onNameIsNull()

    fun onNameTooLong()

    fun onNameNotValid()

    fun onCreateFolder(name: String, parentContainerId: String?)

    fun onRename(resourceId: String, name: String)
}
