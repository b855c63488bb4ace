/*
 * True only when the activity is a host activity whose current main fragment is the storage
 * fragment; null gives false.
 */
package com.meltarix.portal.android.onlinestorage.utils

import android.app.Activity
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment

object HostHelper {
    @JvmStatic
    fun isCloudTabSelected(activity: Activity?): Boolean =
        (activity as? HostActivityApi)?.currentMainFragment is SmartDriveFragment
}
