/*
 * Adapter for a list of resources whose rows come from one exchangeable holder creator; it also
 * feeds Glide's list preloader. Each new list or new creator redraws all rows, and selection state
 * is read from the checker whenever a row is bound. The creator and the thumbnail request builder
 * provider must be set before rows are created, because the view type and holder creation read
 * them with !!.
 */
package com.meltarix.portal.android.onlinestorage.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.adapter.selection.SelectionChecker
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.SortOrder
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ResourceAdapter(
    private val activity: Activity,
    private val selectionChecker: SelectionChecker<Resource>,
) : RecyclerView.Adapter<AbstractResourceViewHolder>(), ListPreloader.PreloadModelProvider<Resource> {

    private var resources: List<Resource> = emptyList()
    private var thumbnailRequestBuilderProvider: ListGlideRequestBuilderProvider? = null
    private var viewHolderCreator: ViewHolderCreator<*>? = null

    var sortOrder: SortOrder = SortOrder.DEFAULT

    fun clear() = setList(emptyList())

    fun setList(list: List<Resource>) {
        resources = list
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Resource = resources[position]

    /**
     * indexOfFirst gives -1 for an unknown id, and coerceAtLeast turns that into 0, the first row.
     * For ids [a, b], looking up c gives 0, the same as looking up a.
     */
    fun getPosition(resourceId: String): Int = resources.indexOfFirst { it.resourceId == resourceId }.coerceAtLeast(0)

    fun setThumbnailRequestBuilderProvider(provider: ListGlideRequestBuilderProvider) {
        thumbnailRequestBuilderProvider = provider
    }

    fun setViewHolderCreator(creator: ViewHolderCreator<*>) {
        // Identity check: setting the same creator again skips the full redraw.
        if (creator !== viewHolderCreator) {
            viewHolderCreator = creator
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = resources.size

    /**
     * Every row uses the current creator's layout id as its view type, so holders built with a
     * different layout are not reused after a switch.
     */
    override fun getItemViewType(position: Int) = viewHolderCreator!!.layoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractResourceViewHolder {
        val creator = viewHolderCreator!!
        val view = LayoutInflater.from(activity).inflate(creator.layoutId, parent, false)
        return creator.createHolder(view, thumbnailRequestBuilderProvider!!)
    }

    override fun onBindViewHolder(holder: AbstractResourceViewHolder, position: Int) {
        val resource = resources[position]
        holder.bind(resource, selectionChecker.isSelected(resource), selectionChecker.isInSelectionMode())
    }

    override fun onViewRecycled(holder: AbstractResourceViewHolder) = holder.onRecycle(holder.glideRequestBuilderProvider)

    override fun getPreloadItems(position: Int): List<Resource> =
        resources.getOrNull(position)?.takeIf { it.thumbnailUri != null }?.let { listOf(it) } ?: emptyList()

    override fun getPreloadRequestBuilder(item: Resource): RequestBuilder<*>? =
        thumbnailRequestBuilderProvider?.provideGlideRequestBuilder(item)
}
