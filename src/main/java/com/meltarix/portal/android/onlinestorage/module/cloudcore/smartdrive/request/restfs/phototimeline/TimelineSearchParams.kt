/*
 * An optional year range and media type for a timeline search, made parcelable so it can be passed
 * in bundles. Every field defaults to null.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.phototimeline

import android.os.Parcel
import android.os.Parcelable

data class TimelineSearchParams(
    val fromYear: Int? = null,
    val toYear: Int? = null,
    val mType: SearchMediaType? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue tags each value, so null years read back as null rather than 0.
        dest.writeValue(fromYear)
        dest.writeValue(toYear)
        // The enum travels as its name. valueOf restores it and would throw for a name that no
        // constant has.
        dest.writeValue(mType?.name)
    }

    companion object CREATOR : Parcelable.Creator<TimelineSearchParams> {
        override fun createFromParcel(source: Parcel) = TimelineSearchParams(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            (source.readValue(String::class.java.classLoader) as String?)?.let { SearchMediaType.valueOf(it) },
        )

        override fun newArray(size: Int) = arrayOfNulls<TimelineSearchParams>(size)
    }
}
