/*
 * Holds the folder-list spinner state as LiveData starting at false; stopListFolderSpinner posts
 * false, so it may be called from any thread.
 */
package com.meltarix.portal.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SpinnerStateManager {
    private val listFolderSpinner = MutableLiveData(false)
    val isListFolderSpinnerShown: LiveData<Boolean> = listFolderSpinner

    fun stopListFolderSpinner() {
        listFolderSpinner.postValue(false)
    }
}
