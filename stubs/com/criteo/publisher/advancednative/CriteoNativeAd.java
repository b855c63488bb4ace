// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.net.MalformedURLException;
import java.net.URL;
import standin.ads.AdInventory;

public class CriteoNativeAd {
    private final AdInventory.Ad ad;
    private final CriteoNativeAdListener listener;
    private final CriteoNativeRenderer renderer;
    private final CriteoMedia productMedia;

    CriteoNativeAd(AdInventory.Ad ad, CriteoNativeAdListener listener, CriteoNativeRenderer renderer) {
        this.ad = ad;
        this.listener = listener;
        this.renderer = renderer;
        URL imageUrl = null;
        try {
            imageUrl = ad.imageUrl == null ? null : new URL(ad.imageUrl);
        } catch (MalformedURLException ignored) {
            // an ad without a usable image
        }
        productMedia = new CriteoMedia(imageUrl);
    }

    @NonNull
    public String getTitle() {
        return nonNull(ad.title);
    }

    @NonNull
    public String getDescription() {
        return nonNull(ad.body);
    }

    @NonNull
    public String getAdvertiserDomain() {
        // The domain is the host of the click URL here, or empty when there is no click URL,
        // whereas the Criteo SDK reports the advertiser domain sent with the ad.
        String host = ad.clickUrl == null ? null : Uri.parse(ad.clickUrl).getHost();
        return nonNull(host);
    }

    @NonNull
    public String getAdvertiserDescription() {
        return nonNull(ad.advertiser);
    }

    @NonNull
    public CriteoMedia getProductMedia() {
        return productMedia;
    }

    @NonNull
    public View createNativeRenderedView(@NonNull Context context, @Nullable ViewGroup parent) {
        View view = renderer.createNativeView(context, parent);
        renderer.renderNativeView(new RendererHelper(), view, this);
        view.setOnClickListener(v -> {
            listener.onAdClicked();
            AdInventory.openClickUrl(v.getContext(), ad.clickUrl);
        });
        return view;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
