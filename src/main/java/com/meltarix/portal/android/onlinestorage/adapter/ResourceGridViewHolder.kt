/*
 * Grid cell holder that shows a resource's name and an icon. Folders get a folder icon and a
 * spoken description. Files get a type icon, or, when a thumbnail URI exists, a Glide thumbnail
 * that uses the type icon as placeholder and error image. Recycling clears the Glide request on
 * the icon view.
 */
package com.meltarix.portal.android.onlinestorage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.ui.IconHelper

class ResourceGridViewHolder(
    view: View,
    glideRequestBuilderProvider: ListGlideRequestBuilderProvider,
    onItemClickListener: OnItemClickListener,
) : AbstractResourceViewHolder(view, glideRequestBuilderProvider, onItemClickListener) {

    private val icon: ImageView = view.findViewById(R.id.file_entry_icon)
    private val name: TextView = view.findViewById(R.id.file_entry_name)

    override fun bind(resource: Resource, isSelectionCell: Boolean, isInSelectionMode: Boolean) {
        super.bind(resource, isSelectionCell, isInSelectionMode)
        name.text = resource.name
        if (resource.isContainer) {
            icon.setImageResource(IconHelper.getFolderIconRes(resource.systemFolder))
            name.contentDescription = getContentDescriptionForFolder(resource)
        } else {
            // Cleared because a reused holder may have shown a folder before and would otherwise
            // keep its description.
            name.contentDescription = null
            val fileIcon = IconHelper.getFileIconRes(resource.name ?: "", resource.mimeType ?: "")
            if (resource.thumbnailUri != null) {
                glideRequestBuilderProvider.provideGlideRequestBuilder(resource).placeholder(fileIcon).error(fileIcon).into(icon)
            } else {
                icon.setImageResource(fileIcon)
            }
        }
    }

    /**
     * Clearing stops a pending thumbnail load from landing in an icon that now belongs to another
     * resource.
     */
    override fun onRecycle(glideRequestBuilderProvider: ListGlideRequestBuilderProvider) =
        glideRequestBuilderProvider.requestManager.clear(icon)
}
