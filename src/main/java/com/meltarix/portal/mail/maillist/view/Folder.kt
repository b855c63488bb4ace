/*
 * Identifies a folder by id and virtual flag and can be written to and read from a Parcel.
 */
package com.meltarix.portal.mail.maillist.view

import android.os.Parcel
import android.os.Parcelable

data class Folder(val folderId: Long, val isVirtual: Boolean) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(folderId)
        // The flag is written as 1 or 0 and read back as == 1. createFromParcel must read the long
        // and then the int, in this order.
        dest.writeInt(if (isVirtual) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val InvalidFolder = Folder(-1L, false)

        @JvmStatic
        fun withFolderId(folderId: Long, isVirtual: Boolean): Folder = Folder(folderId, isVirtual)

        @JvmField
        val CREATOR = object : Parcelable.Creator<Folder> {
            override fun createFromParcel(source: Parcel) = Folder(source.readLong(), source.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<Folder>(size)
        }
    }
}
