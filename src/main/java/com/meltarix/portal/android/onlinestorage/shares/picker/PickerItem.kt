/*
 * Defines the rows of the sharing picker, an app entry carrying the component to launch or a
 * divider, and the callbacks the picker uses.
 */
package com.meltarix.portal.android.onlinestorage.shares.picker

import android.graphics.drawable.Drawable

sealed class PickerItem {
    class AppItem(val title: String, val iconDrawable: Drawable?, val packageName: String, val className: String) : PickerItem()

    object DividerItem : PickerItem()
}

interface OnPickerItemClickListener {
    fun onPickerItemClicked(pickerItem: PickerItem.AppItem)
}

interface OnEnterAnimationCompleteListener {
    fun onEnterAnimationCompleted()
}
