/*
 * Shows one folder level of the online storage explorer on top of ExplorerFragment, and can scroll
 * its list to a chosen resource. newInstance packs a NavigationSegment and an optional target id
 * into the arguments. onCreate injects dependencies, gets the BrowserViewModel and hands it the
 * segment; when a target exists, it also passes the segment's resource id as the target's parent.
 * After loads and refreshes the list jumps to the target only when no scroll position is saved,
 * and share notifications for the current resource are dismissed.
 */
package com.meltarix.portal.android.onlinestorage.explorer.type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.explorer.ExplorerFragment
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.NavigationSegment
import com.meltarix.portal.android.onlinestorage.push.ShareNotificationsManager
import javax.inject.Inject
import timber.log.Timber

class BrowserFragment : ExplorerFragment() {

    private lateinit var browserViewModel: BrowserViewModel

    private var targetResourceId: String? = null

    @Inject
    lateinit var shareNotificationsManager: ShareNotificationsManager

    /**
     * All setup runs before super.onCreate, so the view model already holds this fragment's
     * navSegment and target parent by the time the base class starts.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        ComponentProvider
            .getApplicationComponent()
            .inject(this)

        viewModel = ViewModelProvider(this, explorerViewModelFactory).get(BrowserViewModel::class.java)
        browserViewModel = viewModel as BrowserViewModel

        targetResourceId = arguments?.getString("targetResourceId")

        // A missing segment argument stops creation with IllegalStateException, so instances
        // should come from newInstance.
        val navSegment: NavigationSegment = arguments?.getParcelable(RESOURCE_NAV_SEGMENT)
            ?: throw IllegalStateException("Fragment needs a resource breadcrumb")

        // The folder this fragment opens is recorded as the target's parent;
        // currentResourceIsTargetsParent later compares the shown folder with it to decide whether
        // the target row can be scrolled to.
        if (targetResourceId != null) {
            browserViewModel.targetParentResourceId = navSegment.resource.resourceId
        }

        browserViewModel.navSegment = navSegment

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cloud_no_fab_fragment, container, false)
    }

    override fun onSuccessfulLoad() {
        super.onSuccessfulLoad()
        clearNotifications()
    }

    /**
     * A saved scroll position wins; only when none is saved (null) does the list jump to the
     * target resource.
     */
    override fun restoreScrollPosition() {
        if (browserViewModel.currentScrollPosition == null) {
            scrollToResource()
        } else {
            super.restoreScrollPosition()
        }
    }

    override fun observeViewModelState() {
        val viewModel = browserViewModel
        super.observeViewModelState()
        viewModel.resourceLiveData.observe(
            viewLifecycleOwner,
            { resource ->
                if (viewModel.currentResourceId == resource.resourceId) {
                    setToolbarTitle(resource.name)
                }
            }
        )
    }

    /**
     * The close icon appears only at the root; passing null elsewhere puts back the action bar's
     * default up indicator.
     */
    override fun updateTitle(resourceName: String) {
        setToolbarTitle(resourceName)

        (activity as? AppCompatActivity)?.supportActionBar?.let { actionBar ->
            if (browserViewModel.isRoot()) {
                actionBar.setHomeAsUpIndicator(R.drawable.cloud_ic_action_close)
            } else {
                actionBar.setHomeAsUpIndicator(null)
            }
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Clearing the saved position makes the refreshed list land on the target again instead of
        // the old offset.
        browserViewModel.currentScrollPosition = null
        scrollToResource()
    }

    /**
     * Does nothing without a target id. Inside the target's parent it scrolls to the adapter
     * position of that id; in any other folder it goes to row 0. The scroll only happens when a
     * LinearLayoutManager is set.
     */
    private fun scrollToResource(resourceId: String? = targetResourceId) {
        resourceId?.let {
            recyclerView.run {
                val target = if (browserViewModel.currentResourceIsTargetsParent()) {
                    (adapter as ResourceAdapter).getPosition(resourceId)
                } else {
                    0
                }

                if (layoutManager is LinearLayoutManager) {
                    scrollToPosition(target)
                }
            }
        }
    }

    private fun setToolbarTitle(titleText: String) {
        (activity as? AppCompatActivity)?.supportActionBar?.let {
            it.title = titleText
        }
    }

    /**
     * With no selected account nothing is dismissed; otherwise notifications for that account and
     * the current resource id are cleared.
     */
    private fun clearNotifications() = browserViewModel.selectedAccountId?.let { selectedAccountId ->
        shareNotificationsManager.dismissNotification(selectedAccountId, browserViewModel.currentResourceId)
    }

    companion object {

        const val TAG = "BrowserFragment"

        private const val RESOURCE_NAV_SEGMENT = "resourceNavSegment"

        fun newInstance(navSegment: NavigationSegment, scrollToResId: String?): BrowserFragment =
            BrowserFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(RESOURCE_NAV_SEGMENT, navSegment)
                    // A null or empty id is not stored, so targetResourceId stays null in onCreate
                    // and no scrolling to a target happens.
                    if (!StringUtils.isEmpty(scrollToResId)) {
                        putString("targetResourceId", scrollToResId)
                    } else {
                        Timber.d("scrollToResId is empty")
                    }
                }
            }
    }
}
