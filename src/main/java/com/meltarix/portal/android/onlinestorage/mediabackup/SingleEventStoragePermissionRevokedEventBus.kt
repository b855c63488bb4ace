package com.meltarix.portal.android.onlinestorage.mediabackup

import androidx.lifecycle.LiveData
import com.meltarix.portal.android.lib.architecture.SingleLiveData

/** Tells the screens, once, that the automatic backup lost (false) or has (true) the permission to read the media. */
class SingleEventStoragePermissionRevokedEventBus {
    private val events = SingleLiveData<Boolean>()

    val permissionGranted: LiveData<Boolean>
        get() = events

    fun post(granted: Boolean) = events.postValue(granted)
}
