// Stand-in for the Google Mobile Ads SDK (not served by the registry here): what a full-screen ad
// (the interstitial stand-in) reports to the app.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
