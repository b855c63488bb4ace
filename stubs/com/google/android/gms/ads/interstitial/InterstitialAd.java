// Stand-in for the Google Mobile Ads SDK (not served by the registry here): interstitials come from
// the in-process standin.ads.AdInventory (an empty ad unit answers "no fill") and show as a
// full-screen dialog with the ad's texts and a close button; a tap on the texts opens the click URL.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import standin.ads.AdInventory;

public class InterstitialAd {
    private final AdInventory.Ad ad;
    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() { };

    private InterstitialAd(AdInventory.Ad ad) {
        this.ad = ad;
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest request,
                            @NonNull InterstitialAdLoadCallback callback) {
        // The ad is taken from the local inventory at once and the AdRequest is ignored, whereas
        // the real SDK sends the request over the network and answers later; here only the
        // callback is deferred, by a post to the main thread.
        AdInventory.Ad ad = AdInventory.take(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
            } else {
                callback.onAdLoaded(new InterstitialAd(ad));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(@NonNull Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[] {ad.advertiser, ad.title, ad.body}) {
            TextView view = new TextView(dialog.getContext());
            view.setText(text);
            view.setOnClickListener(v -> AdInventory.openClickUrl(activity, ad.clickUrl));
            content.addView(view);
        }
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close);
        dialog.setContentView(content);
        dialog.setOnShowListener(d -> fullScreenContentCallback.onAdShowedFullScreenContent());
        dialog.setOnDismissListener(d -> fullScreenContentCallback.onAdDismissedFullScreenContent());
        dialog.show();
    }
}
