/*
 * Row holder for choosing a target. It shows the name and a folder or file icon, enables the row
 * by the rule below, and dims disabled rows to 40% opacity.
 */
package com.meltarix.portal.android.onlinestorage.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.utils.ui.IconHelper

class TargetViewHolder(
    view: View,
    private val isGetContentMode: Boolean,
    private val intentSources: List<Resource>,
    glideRequestBuilderProvider: ListGlideRequestBuilderProvider,
    onItemClickListener: OnItemClickListener,
) : AbstractResourceViewHolder(view, glideRequestBuilderProvider, onItemClickListener) {

    private val icon: ImageView = view.findViewById(R.id.file_entry_icon)
    private val name: TextView = view.findViewById(R.id.file_entry_name)

    override fun bind(resource: Resource, isSelectionCell: Boolean, isInSelectionMode: Boolean) {
        super.bind(resource, isSelectionCell, isInSelectionMode)
        name.text = resource.name
        icon.setImageResource(
            if (resource.isContainer) IconHelper.getFolderIconRes(resource.systemFolder)
            else IconHelper.getFileIconRes(resource.name ?: "", resource.mimeType ?: ""),
        )
        // Folders are enabled unless they appear in intentSources, compared with Resource
        // equality. Files are enabled only in get-content mode. For example, a folder that is a
        // source gets alpha 0.4, and so does any file outside that mode.
        val enabled = if (resource.isContainer) resource !in intentSources else isGetContentMode
        itemView.isEnabled = enabled
        itemView.alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.4f
    }
}
