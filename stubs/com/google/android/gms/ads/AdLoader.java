// Stand-in for the Google Mobile Ads SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.google.android.gms.ads;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import com.google.android.gms.ads.nativead.NativeAd;
import standin.ads.AdInventory;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(String adUnitId, NativeAd.OnNativeAdLoadedListener nativeAdListener, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.nativeAdListener = nativeAdListener;
        this.adListener = adListener;
    }

    public void loadAd(@NonNull AdRequest request) {
        // The request argument is ignored and the ad is taken at once from the in-process
        // inventory instead of being fetched over the network, though the result is still
        // delivered on the main thread.
        AdInventory.Ad ad = AdInventory.take(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) {
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
                return;
            }
            nativeAdListener.onNativeAdLoaded(new NativeAd(ad.title, ad.body, ad.advertiser,
                    ad.imageUrl == null ? null : Uri.parse(ad.imageUrl), ad.clickUrl, adListener));
            adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() { };

        public Builder(@NonNull android.content.Context context, @NonNull String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(@NonNull NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(@NonNull AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adUnitId, nativeAdListener, adListener);
        }
    }
}
