/*
 * Decides whether a fragment may add options menu items. It is allowed when the activity is not a
 * HostActivityApi or isAllInOne is false, and otherwise only while the cloud tab is selected.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import androidx.fragment.app.Fragment
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.utils.HostHelper

object OptionsMenuGuardian {
    @JvmStatic
    fun isAllowedToAddOptionsMenu(fragment: Fragment, isAllInOne: Boolean): Boolean {
        val activity = fragment.activity
        return activity !is HostActivityApi || !isAllInOne || HostHelper.isCloudTabSelected(activity)
    }
}
