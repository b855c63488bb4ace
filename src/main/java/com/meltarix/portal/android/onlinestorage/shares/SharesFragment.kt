/*
 * A resource section that lists the given account's shares through the communicator's getShares,
 * with its own navigation tag, title and empty text.
 */
package com.meltarix.portal.android.onlinestorage.shares

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceSectionFragment
import com.meltarix.portal.android.onlinestorage.module.R

class SharesFragment : ResourceSectionFragment() {
    override val navigationTag = "SharesFragment"

    override val title = R.string.cloud_drawer_shares

    override val emptyText = R.string.cloud_empty_shares

    override fun load(account: OnlineStorageAccount) = account.smartDriveCommunicator.getShares()
}
