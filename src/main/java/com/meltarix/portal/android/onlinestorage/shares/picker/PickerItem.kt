package com.meltarix.portal.android.onlinestorage.shares.picker

import android.graphics.drawable.Drawable

/** An entry of the share sheet's app grid: an app that takes what is shared, or a divider row. */
sealed class PickerItem {
    class AppItem(val title: String, val iconDrawable: Drawable?, val packageName: String, val className: String) : PickerItem()

    object DividerItem : PickerItem()
}

/** Told when an app of the grid is tapped. */
interface OnPickerItemClickListener {
    fun onPickerItemClicked(pickerItem: PickerItem.AppItem)
}

/** Told by the host activity when its enter animation has ended. */
interface OnEnterAnimationCompleteListener {
    fun onEnterAnimationCompleted()
}
