/*
 * Holds the views for the picker's two row kinds: an app row with its title and icon views, and a
 * divider row.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

sealed class SharingPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    class App(itemView: View, val title: TextView, val icon: ImageView) : SharingPickerViewHolder(itemView)

    class Divider(itemView: View) : SharingPickerViewHolder(itemView)
}
