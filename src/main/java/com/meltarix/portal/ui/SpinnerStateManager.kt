package com.meltarix.portal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

<<<<<<< HEAD
/** Whether the folder list is being loaded, for the spinner on the folder list. */
class SpinnerStateManager {
    private val listFolderSpinner = MutableLiveData(false)

    val isListFolderSpinnerShown: LiveData<Boolean> = listFolderSpinner

    fun stopListFolderSpinner() = listFolderSpinner.postValue(false)
=======
/** Whether the folder list is being fetched; the folder-list operation stops the spinner when it ends. */
class SpinnerStateManager {
    private val listFolderSpinner = MutableLiveData(false)
    val isListFolderSpinnerShown: LiveData<Boolean> = listFolderSpinner

    fun stopListFolderSpinner() {
        listFolderSpinner.postValue(false)
    }
>>>>>>> main
}
