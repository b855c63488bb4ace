/*
 * Lists the account's media as a resource section and lets the user narrow the list with a search
 * filter held in a child fragment. On view creation the filter fragment is found by tag or
 * created, and its view model's search parameters are observed. Each new distinct value is stored
 * in searchParams and triggers reload, which calls load with those parameters. The search menu
 * item and a spotlight click both toggle the filter's visibility. Image items open in the media
 * browser; every other item goes to the base fragment's click handling.
 */
package com.meltarix.portal.android.onlinestorage.search.timeline

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.ResourceSectionFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline.TimelineSearchParams
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightOverlay

class TimelineFragment : ResourceSectionFragment(), SpotlightOverlay.Callback {
    override val navigationTag = "TimelineFragment"

    override val title = R.string.cloud_drawer_photos

    override val emptyText = R.string.cloud_empty_photos

    override val layout = R.layout.cloud_fragment_timeline

    @Volatile
    private var searchParams: TimelineSearchParams? = null

    override fun load(account: OnlineStorageAccount) = account.smartDriveCommunicator.getMedia(searchParams)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the existing filter fragment is reused. commitNow attaches a new one
        // before ViewModelProvider(filter) runs below.
        val filter = filter() ?: TimelineSearchFilterFragment.newInstance(null, false).also {
            childFragmentManager.beginTransaction().replace(R.id.timeline_search_filter_container, it, TimelineSearchFilterFragment.TAG).commitNow()
        }
        // The view model is taken from the filter fragment's store, so this fragment reads the
        // params the filter changes.
        ViewModelProvider(filter)[TimelineSearchFilterViewModel::class.java].timelineSearchParamsLiveData.observe(viewLifecycleOwner) {
            // Skips reload when LiveData re-delivers an unchanged value, such as after view
            // recreation when searchParams already holds it.
            if (it != searchParams) {
                searchParams = it
                reload()
            }
        }
        // The geo search overlay appears only when showOnce returns true.
        if (ComponentProvider.getApplicationComponent().spotlightManager.showOnce(SpotlightManager.Spotlight.GEO_SEARCH)) {
            SpotlightOverlay.newInstance(SpotlightManager.Spotlight.GEO_SEARCH).show(childFragmentManager, SpotlightOverlay.TAG)
        }
    }

    /**
     * Null while no filter fragment is attached; callers use a safe call for that case.
     */
    private fun filter() = childFragmentManager.findFragmentByTag(TimelineSearchFilterFragment.TAG) as TimelineSearchFilterFragment?

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) = inflater.inflate(R.menu.cloud_menu_timeline, menu)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any item other than search is handled by the base class.
        if (item.itemId != R.id.menu_search) return super.onOptionsItemSelected(item)
        filter()?.toggleVisibility()
        return true
    }

    override fun onSpotlightClicked(spotlight: SpotlightManager.Spotlight) {
        filter()?.toggleVisibility()
    }

    override fun onItemClicked(position: Int, explorerItem: Resource, isSelectable: Boolean) {
        // A null or non-image MIME type uses the base handling. For example, "image/jpeg" opens
        // the media browser, but "video/mp4" does not.
        if (explorerItem.mimeType?.startsWith("image/") == true) {
            MediaBrowserActivity.startActivityForResult(this, explorerItem)
        } else {
            super.onItemClicked(position, explorerItem, isSelectable)
        }
    }
}
