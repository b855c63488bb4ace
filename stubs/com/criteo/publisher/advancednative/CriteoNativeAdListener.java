// Stand-in for the Criteo publisher SDK (not served by the registry here): native ads come from the
// in-process standin.ads.AdInventory; an empty ad unit answers "no fill".
package com.criteo.publisher.advancednative;

import androidx.annotation.NonNull;
import com.criteo.publisher.CriteoErrorCode;

public interface CriteoNativeAdListener {
    void onAdReceived(@NonNull CriteoNativeAd nativeAd);

    default void onAdFailedToReceive(@NonNull CriteoErrorCode errorCode) {
    }

    default void onAdClicked() {
    }
}
