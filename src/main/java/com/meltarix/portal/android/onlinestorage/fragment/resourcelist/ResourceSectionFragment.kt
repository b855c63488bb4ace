/*
 * Base list screen for sections that load resources for the selected account. onViewCreated builds
 * the list and an adapter with selection turned off, and observes the resource opener decider.
 * onResume sets the toolbar title while the cloud tab is selected and calls reload, which runs
 * load on an io thread and then shows the list, the empty text or a failure message. Tapping a
 * folder opens the browser activity. Tapping a file hands it, with every listed item, to the
 * decider, whose open event then reaches the resource opener.
 */
package com.meltarix.portal.android.onlinestorage.fragment.resourcelist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.lib.moduleintegrator.host.HostActivityApi
import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount
import com.meltarix.portal.android.onlinestorage.activity.ResourceBrowserActivity
import com.meltarix.portal.android.onlinestorage.adapter.AbstractResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ResourceAdapter
import com.meltarix.portal.android.onlinestorage.adapter.ResourceViewHolder
import com.meltarix.portal.android.onlinestorage.adapter.ViewHolderCreator
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.fragment.navigation.Tagable
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.mediabrowser.MediaBrowserActivity
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.HostHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class ResourceSectionFragment : Fragment(), Tagable, AbstractResourceViewHolder.OnItemClickListener {

    /**
     * Shown in the host toolbar on resume.
     */
    @get:StringRes
    protected abstract val title: Int

    /**
     * Shown when load returns an empty list.
     */
    @get:StringRes
    protected abstract val emptyText: Int

    /**
     * This runs on an io thread, so it may block. A throw here is shown as a load failure.
     */
    protected abstract fun load(account: OnlineStorageAccount): List<Resource>

    /**
     * onCreateView inflates this layout, which must contain a view with the id android.R.id.list.
     */
    protected open val layout = R.layout.cloud_fragment_section

    private val component = ComponentProvider.getApplicationComponent()
    private lateinit var adapter: ResourceAdapter
    private lateinit var list: RecyclerView
    private lateinit var emptyState: EmptyStateViewManager
    /**
     * The running load, which reload and onDestroyView dispose.
     */
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(android.R.id.list)
        emptyState = EmptyStateViewManager(view)
        // Selection is off in this list: every item reports as unselected and selection mode stays
        // off.
        adapter = ResourceAdapter(requireActivity(), object : SelectionChecker<Resource> {
            override fun isSelected(item: Resource) = false

            override fun isInSelectionMode() = false
        })
        val thumbnails = ListGlideRequestBuilderProvider(
            this, R.drawable.cloud_shape_list_gray_background, R.dimen.cloud_file_thumb_size, R.dimen.cloud_listitem_grid_radius, true,
        )
        adapter.setThumbnailRequestBuilderProvider(thumbnails)
        adapter.setViewHolderCreator(object : ViewHolderCreator<AbstractResourceViewHolder>() {
            override fun getLayoutId() = R.layout.cloud_row_base_file_list

            override fun createHolder(view: View, provider: ListGlideRequestBuilderProvider) =
                ResourceViewHolder(view, provider, this@ResourceSectionFragment)
        })
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // It is tied to the view lifecycle, so no events arrive after onDestroyView. Events for
        // which getContentIfNotHandled returns null are skipped.
        component.resourceOpenerDecider.openState.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                component.resourceOpener.handle(
                    it, requireActivity(), 0, MediaBrowserActivity.MediaLaunchSource.RESOURCES, childFragmentManager, view,
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The title changes only while the cloud tab is selected, and the cast then takes the
        // activity to be a HostActivityApi.
        if (HostHelper.isCloudTabSelected(activity)) (activity as HostActivityApi).updateToolbarTitle(getString(title))
        // Every resume reloads, so coming back from a browser screen or an upload shows fresh
        // content.
        reload()
    }

    fun reload() {
        // With no selected account nothing loads, and the list keeps its old content.
        val account = component.onlineStorageAccountManager.selectedAccount ?: return
        // Any earlier load is dropped, so only the newest result reaches the adapter.
        loading?.dispose()
        // A load that a newer one replaces is interrupted; its failure is caught here, so that it
        // does not reach RxJava's error handler after the disposal.
        loading = Single.fromCallable { runCatching { load(account) } }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                result.onSuccess { resources ->
                    adapter.setList(resources)
                    // For example, an empty result hides the list and shows emptyText, while a
                    // non-empty one shows the list and hides the empty state.
                    list.visibility = if (resources.isEmpty()) View.GONE else View.VISIBLE
                    if (resources.isEmpty()) emptyState.showState(emptyText) else emptyState.setVisible(false)
                }.onFailure {
                    // On failure the adapter keeps its old items, but the list is hidden and the
                    // failure message shows instead.
                    list.visibility = View.GONE
                    emptyState.showState(R.string.cloud_content_load_failure)
                }
            }
    }

    override fun onDestroyView() {
        // The callbacks touch this view's list and empty state, so the load stops together with
        // the view.
        loading?.dispose()
        super.onDestroyView()
    }

    override fun onItemClicked(position: Int, explorerItem: Resource, isSelectable: Boolean) {
        // Containers open in a new browser activity, and a null name is passed as an empty one.
        if (explorerItem.isContainer) {
            ResourceBrowserActivity.startActivity(requireActivity(), explorerItem.resourceId, explorerItem.name ?: "")
        } else {
            // The decider gets every adapter item in order, plus the account id and the parent id,
            // and answers through openState.
            component.resourceOpenerDecider.handleResource(
                explorerItem, (0 until adapter.itemCount).map(adapter::getItem),
                component.onlineStorageAccountManager.selectedAccountId, explorerItem.parentResourceId,
            )
        }
    }
}
