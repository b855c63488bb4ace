/*
 * Builds Glide requests for resource thumbnails in lists. Pixel size and corner radius are
 * resolved once from dimension resources. Each call asks the selected account's communicator for a
 * thumbnail URL at that size. It then sets the placeholder, a square size override, center crop
 * plus rounded corners and a decode format chosen by device performance. The caller still has to
 * start the returned request, for example with into.
 */
package com.meltarix.portal.android.onlinestorage.glide

import android.graphics.drawable.Drawable
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource

class ListGlideRequestBuilderProvider(
    fragment: Fragment,
    @DrawableRes private val placeholder: Int,
    @DimenRes size: Int,
    @DimenRes radius: Int,
    private val isHighPerformingDevice: Boolean,
) {
    /**
     * Tied to the fragment, so Glide pauses and clears these requests along with the fragment's
     * lifecycle.
     */
    val requestManager: RequestManager = Glide.with(fragment)
    /**
     * This pixel size is used both for the thumbnail URL and as the square override, so the
     * requested image and the decoded bitmap share one size.
     */
    private val sizePx = fragment.resources.getDimensionPixelSize(size)
    private val radiusPx = fragment.resources.getDimensionPixelSize(radius)

    fun provideGlideRequestBuilder(resource: Resource): RequestBuilder<Drawable> {
        // With no selected account the communicator is null and load gets a null model, so Glide
        // fetches nothing for this resource.
        val communicator = ComponentProvider.getApplicationComponent().onlineStorageAccountManager.selectedAccount?.smartDriveCommunicator
        // RoundedCorners rejects a radius of 0, so the radius is raised to at least 1. RGB_565
        // uses 2 bytes per pixel against 4 for ARGB_8888, so a 100 px square thumbnail takes 20000
        // bytes instead of 40000 on devices not rated high performing.
        return requestManager.load(communicator?.thumbnailUrl(resource, sizePx))
            .placeholder(placeholder)
            .override(sizePx)
            .transform(CenterCrop(), RoundedCorners(radiusPx.coerceAtLeast(1)))
            .format(if (isHighPerformingDevice) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
    }
}
