// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import androidx.annotation.NonNull;
import timber.log.Timber;

public final class RendererHelper {
    RendererHelper() {
    }

    public void setMediaInView(@NonNull CriteoMedia media, @NonNull CriteoMediaView mediaView) {
        ImageLoader loader = CriteoNativeLoader.imageLoader;
        mediaView.getImageView().setImageDrawable(null);
        if (loader == null || media.getImageUrl() == null) {
            return;
        }
        try {
            loader.loadImageInto(media.getImageUrl(), mediaView.getImageView(), null);
        } catch (Exception e) {
            Timber.w(e, "ad image not loaded");
        }
    }
}
