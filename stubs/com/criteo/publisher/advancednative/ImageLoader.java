// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.net.URL;

public interface ImageLoader {
    void preload(@NonNull URL imageUrl) throws Exception;

    void loadImageInto(@NonNull URL imageUrl, @NonNull ImageView imageView, @Nullable Drawable placeholder)
            throws Exception;
}
