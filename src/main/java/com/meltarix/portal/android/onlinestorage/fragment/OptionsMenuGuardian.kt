package com.meltarix.portal.android.onlinestorage.fragment

import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.utils.HostHelper

/**
 * In a host that carries several modules, the fragments of every tab stay added; only the storage
 * tab's fragments may then put items into the toolbar, and only while that tab is shown.
 */
object OptionsMenuGuardian {
    @JvmStatic
    fun isAllowedToAddOptionsMenu(fragment: Fragment, isAllInOne: Boolean): Boolean {
        val activity = fragment.activity
        return activity !is HostActivityApi || !isAllInOne || HostHelper.isCloudTabSelected(activity)
    }
}
