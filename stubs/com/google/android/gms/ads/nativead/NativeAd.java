// Stand-in for the Google Mobile Ads SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.net.Uri;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.ads.AdListener;
import standin.ads.AdInventory;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String advertiser;
    private final Image icon;
    private final String clickUrl;
    private final AdListener listener;
    private boolean destroyed;

    public NativeAd(String headline, String body, String advertiser, @Nullable Uri iconUri, @Nullable String clickUrl,
            @NonNull AdListener listener) {
        this.headline = headline;
        this.body = body;
        this.advertiser = advertiser;
        this.icon = iconUri == null ? null : new Image(iconUri);
        this.clickUrl = clickUrl;
        this.listener = listener;
    }

    public String getHeadline() {
        return headline;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public String getAdvertiser() {
        return advertiser;
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }

    /** The stand-in holds no native or web resources; a destroyed ad takes no more clicks. */
    public void destroy() {
        destroyed = true;
    }

    void performClick(Context context) {
        if (destroyed) return;
        listener.onAdClicked();
        AdInventory.openClickUrl(context, clickUrl);
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd nativeAd);
    }

    public static final class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
