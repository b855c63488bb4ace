/*
 * Pairs a Resource with an optional, changeable scroll position and parcels both; writeToParcel
 * and createFromParcel must keep the same field order.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business

import android.os.Parcel
import android.os.Parcelable
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ScrollPosition

class NavigationSegment @JvmOverloads constructor(
    val resource: Resource,
    var scrollPosition: ScrollPosition? = null,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Resource must itself be Parcelable to be written here.
        dest.writeParcelable(resource, flags)
        dest.writeParcelable(scrollPosition, flags)
    }

    companion object CREATOR : Parcelable.Creator<NavigationSegment> {
        /**
         * The resource is required when reading, while a missing scroll position comes back as
         * null; each read uses its class's loader to find the type.
         */
        override fun createFromParcel(source: Parcel) = NavigationSegment(
            source.readParcelable(Resource::class.java.classLoader)!!,
            source.readParcelable(ScrollPosition::class.java.classLoader),
        )

        override fun newArray(size: Int) = arrayOfNulls<NavigationSegment>(size)
    }
}
