/*
 * Parcelable identity of an external share, made of an owner id and a hash, plus a wrapper that
 * pairs it with an optional PIN. Each class writes its fields in a fixed order, and its CREATOR
 * reads them back in that same order, so changing one side alone breaks reading.
 */
package com.meltarix.portal.android.onlinestorage.shares.link

import android.os.Parcel
import android.os.Parcelable

data class ExternalShareContext(val ownerId: String, val shareHash: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(ownerId)
        dest.writeString(shareHash)
    }

    companion object CREATOR : Parcelable.Creator<ExternalShareContext> {
        /**
         * Both strings must be non-null. A parcel holding a null here throws on reading.
         */
        override fun createFromParcel(source: Parcel) = ExternalShareContext(source.readString()!!, source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<ExternalShareContext>(size)
    }
}

/**
 * Pairs a share with its PIN; the PIN is null when none is known.
 */
data class ExternalShareContextWithPin(val externalShareContext: ExternalShareContext, val pin: String?) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(externalShareContext, flags)
        // A null PIN is written as null and read back as null.
        dest.writeString(pin)
    }

    companion object CREATOR : Parcelable.Creator<ExternalShareContextWithPin> {
        /**
         * The nested parcelable is read with this class's loader so its CREATOR can be found.
         */
        override fun createFromParcel(source: Parcel) = ExternalShareContextWithPin(
            source.readParcelable(ExternalShareContext::class.java.classLoader)!!,
            source.readString(),
        )

        override fun newArray(size: Int) = arrayOfNulls<ExternalShareContextWithPin>(size)
    }
}
