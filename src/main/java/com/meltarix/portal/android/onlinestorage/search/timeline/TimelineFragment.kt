package com.meltarix.portal.android.onlinestorage.search.timeline

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceSectionFragment
import com.meltarix.portal.android.onlinestorage.module.R

/** The photos section: the account's photos and videos, newest first. */
class TimelineFragment : ResourceSectionFragment() {
    override val navigationTag = "TimelineFragment"

    override val title = R.string.cloud_drawer_photos

    override val emptyText = R.string.cloud_empty_photos

    override fun load(account: OnlineStorageAccount) = account.smartDriveCommunicator.getMedia()
}
