/*
 * Shows a list of picker entries that mixes app rows and divider rows in a RecyclerView.
 * getItemViewType maps each entry's subtype to a ViewType constant. onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder fills app rows and connects their taps to the
 * listener. setItems replaces the whole list, and the listener can be set at any time because taps
 * read it only when they happen.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerViewHolder.App
import com.meltarix.portal.android.onlinestorage.shares.picker.SharingPickerViewHolder.Divider

class SharingPickerAdapter : RecyclerView.Adapter<SharingPickerViewHolder>() {
    private val pickerItems = mutableListOf<PickerItem>()

    private var onPickerItemClickListener: OnPickerItemClickListener? = null

    override fun getItemCount(): Int {
        return pickerItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so PickerItem must be sealed and every subtype needs a
        // branch here.
        return when (pickerItems[position]) {
            is PickerItem.AppItem -> ViewType.APP
            is PickerItem.DividerItem -> ViewType.DIVIDER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharingPickerViewHolder {
        return when (viewType) {
            ViewType.APP -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cloud_item_sharing_picker_app, parent, false)
                val title = itemView.findViewById<TextView>(R.id.tv_title)
                val icon = itemView.findViewById<ImageView>(R.id.iv_icon)
                App(itemView, title, icon)
            }
            ViewType.DIVIDER -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.cloud_item_sharing_picker_divider, parent, false)
                Divider(itemView)
            }
            else -> throw IllegalArgumentException("Unknown view type")
        }
    }

    override fun onBindViewHolder(holder: SharingPickerViewHolder, position: Int) {
        when (holder) {
            is App -> {
                // The cast is valid because App holders are created only for positions whose item
                // is an AppItem.
                val item = pickerItems[position] as PickerItem.AppItem
                with(holder) {
                    title.setText(item.title)
                    icon.setImageDrawable(item.iconDrawable)
                    // Rows are recycled, so an app item with an empty title has its listener
                    // cleared explicitly; otherwise it would keep the tap handler of whatever item
                    // the row showed before.
                    if (item.title.isEmpty()) {
                        itemView.setOnClickListener(null)
                    } else {
                        // The listener field is read when the tap happens, so a tap before any
                        // listener is set does nothing, and a listener set later also applies to
                        // rows that are already bound.
                        itemView.setOnClickListener { onPickerItemClickListener?.onPickerItemClicked(item) }
                    }
                }
            }
            is Divider -> {
            }
        }
    }

    fun setItems(items: List<PickerItem>) {
        pickerItems.clear()
        pickerItems.addAll(items)
        // Every row is rebound, since there is no per-item diff.
        notifyDataSetChanged()
    }

    fun setOnPickerItemClickListener(onPickerItemClickListener: OnPickerItemClickListener) {
        this.onPickerItemClickListener = onPickerItemClickListener
    }

    /**
     * These constants are shared by getItemViewType and onCreateViewHolder, so the two must stay
     * in step.
     */
    object ViewType {
        const val APP = 0
        const val DIVIDER = 1
    }
}
