// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import androidx.annotation.Nullable;
import java.net.URL;

public final class CriteoMedia {
    private final URL imageUrl;

    CriteoMedia(@Nullable URL imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Nullable
    public URL getImageUrl() {
        return imageUrl;
    }
}
