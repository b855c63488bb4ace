/*
 * A list scroll state made of an item position and an offset, parcelable so it can be saved. The
 * creator must read the two ints in the order they are written.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment

import android.os.Parcel
import android.os.Parcelable

/**
 * JvmField exposes both values to Java as plain fields.
 */
class ScrollPosition(@JvmField val position: Int, @JvmField val offset: Int) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(position)
        dest.writeInt(offset)
    }

    companion object CREATOR : Parcelable.Creator<ScrollPosition> {
        override fun createFromParcel(source: Parcel) = ScrollPosition(source.readInt(), source.readInt())

        override fun newArray(size: Int) = arrayOfNulls<ScrollPosition>(size)
    }
}
