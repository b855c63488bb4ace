package com.meltarix.portal.mail.maillist.view

import android.os.Parcel
import android.os.Parcelable

/** A mail folder as the list and the drawer refer to it: its id, and whether it is a virtual (smart) folder. */
data class Folder(val folderId: Long, val isVirtual: Boolean) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(folderId)
        dest.writeInt(if (isVirtual) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        /** No folder: the list opens the account's default folder for it. */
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
