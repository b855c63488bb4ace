package com.meltarix.portal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** Whether the folder list is being fetched; the folder-list operation stops the spinner when it ends. */
class SpinnerStateManager {
    private val listFolderSpinner = MutableLiveData(false)
    val isListFolderSpinnerShown: LiveData<Boolean> = listFolderSpinner

    fun stopListFolderSpinner() {
        listFolderSpinner.postValue(false)
    }
}
