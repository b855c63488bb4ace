// Stand-in for the Google Mobile Ads SDK (not served by the registry here): the answer to an
// interstitial request, an ad from standin.ads.AdInventory or "no fill".
package com.google.android.gms.ads.interstitial;

import androidx.annotation.NonNull;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }
}
