// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.host;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

public interface HostApi {
    boolean isAllInOne();

    @Nullable
    Fragment getAccountsFragment();

    LockScreen getLockScreen();

    @Nullable
    HostAccount getCurrentSelectedAccount();

    void requestInstanceIdRemoval();

    interface LockScreen {
        boolean isLockConfigured();

        void lockApp();

        void callLockScreen(Activity activity);
    }
}
