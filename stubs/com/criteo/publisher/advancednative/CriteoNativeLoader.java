// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.model.NativeAdUnit;
import standin.ads.AdInventory;

public class CriteoNativeLoader {
    static volatile ImageLoader imageLoader;

    private final NativeAdUnit adUnit;
    private final CriteoNativeAdListener listener;
    private final CriteoNativeRenderer renderer;

    public CriteoNativeLoader(@NonNull NativeAdUnit adUnit, @NonNull CriteoNativeAdListener listener,
            @NonNull CriteoNativeRenderer renderer) {
        this.adUnit = adUnit;
        this.listener = listener;
        this.renderer = renderer;
    }

    public static void setImageLoader(@NonNull ImageLoader loader) {
        imageLoader = loader;
    }

    public void loadAd() {
        AdInventory.Ad ad = AdInventory.take(adUnit.getAdUnitId());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) {
                listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL);
            } else {
                listener.onAdReceived(new CriteoNativeAd(ad, listener, renderer));
            }
        });
    }
}
