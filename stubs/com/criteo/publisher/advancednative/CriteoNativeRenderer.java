// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CriteoNativeRenderer {
    @NonNull
    View createNativeView(@NonNull Context context, @Nullable ViewGroup parent);

    void renderNativeView(@NonNull RendererHelper helper, @NonNull View nativeView, @NonNull CriteoNativeAd nativeAd);
}
