/*
 * Factory contract the resource adapter relies on: the layout id serves as both the inflated
 * layout and the view type, and createHolder builds the holder for that view.
 */
package com.meltarix.portal.android.onlinestorage.adapter;

import android.view.View;

import com.meltarix.portal.android.onlinestorage.glide.ListGlideRequestBuilderProvider;

public abstract class ViewHolderCreator<T extends AbstractResourceViewHolder> {
    public abstract int getLayoutId();

    public abstract T createHolder(View view, ListGlideRequestBuilderProvider glideRequestBuilderProvider);
}
