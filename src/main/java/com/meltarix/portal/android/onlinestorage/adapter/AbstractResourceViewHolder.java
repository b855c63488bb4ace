/*
 * Base row holder for resource lists. bind remembers the resource and marks the row activated when
 * it is a selected cell, and a click on the row reports its adapter position and that resource.
 * Subclasses add their own views. The request builder provider is kept for loading thumbnails and
 * for clearing them on recycle. A helper builds a folder's spoken description from its name.
 */
package com.meltarix.portal.android.onlinestorage.adapter;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource;

public abstract class AbstractResourceViewHolder extends RecyclerView.ViewHolder {

    public interface OnItemClickListener {
        void onItemClicked(int position, Resource explorerItem, boolean isSelectable);
    }

    private final ListGlideRequestBuilderProvider glideRequestBuilderProvider;
    private Resource explorerItem;

    public AbstractResourceViewHolder(View itemView, ListGlideRequestBuilderProvider glideRequestBuilderProvider,
            OnItemClickListener onItemClickListener) {
        super(itemView);
        this.glideRequestBuilderProvider = glideRequestBuilderProvider;
        itemView.setOnClickListener(view -> {
            int position = getAdapterPosition();
            // A click on a row that has left the adapter (NO_POSITION), or on a row before its
            // first bind, is dropped. The listener therefore never gets a stale position or a null
            // resource.
            if (position != RecyclerView.NO_POSITION && explorerItem != null) {
                // Clicks from here always report the row as not selectable.
                onItemClickListener.onItemClicked(position, explorerItem, false);
            }
        });
    }

    public void bind(Resource resource, boolean isSelectionCell, boolean isInSelectionMode) {
        explorerItem = resource;
        itemView.setActivated(isSelectionCell);
    }

    @Nullable
    public Resource getExplorerItem() {
        return explorerItem;
    }

    public ListGlideRequestBuilderProvider getGlideRequestBuilderProvider() {
        return glideRequestBuilderProvider;
    }

    public void onRecycle(ListGlideRequestBuilderProvider glideRequestBuilderProvider) {
    }

    public String getContentDescriptionForFolder(Resource resource) {
        return itemView.getContext().getString(R.string.cloud_folder_content_description, resource.getName());
    }
}
