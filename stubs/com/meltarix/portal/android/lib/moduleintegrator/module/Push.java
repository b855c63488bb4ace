// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface Push {
    void registerPush(@NonNull String newToken);

    void handlePushMessage(@NonNull Intent pushMessage);

    String getSupportedFCMType();

    boolean isFCMRequired();
}
