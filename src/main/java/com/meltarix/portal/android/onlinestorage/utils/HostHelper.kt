package com.meltarix.portal.android.onlinestorage.utils

import android.app.Activity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment

/** Questions about the host screen that the storage module is shown in. */
object HostHelper {
    /** True when the activity is the host and the storage tab is the one shown. */
    @JvmStatic
    fun isCloudTabSelected(activity: Activity?): Boolean =
        (activity as? HostActivityApi)?.currentMainFragment is SmartDriveFragment
}
