// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.host;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;

/** What the host offers to its modules. */
public interface HostApi {
    /** True when the host carries more than one module. */
    boolean isAllInOne();

    /** The host's account list, to be shown in a module's drawer; null when the host has none. */
    @Nullable
    Fragment getAccountsFragment();

    LockScreen getLockScreen();

    @Nullable
    HostAccount getCurrentSelectedAccount();

    /** Asks the host to drop its push instance id (e.g. after the push token became invalid). */
    void requestInstanceIdRemoval();

    interface LockScreen {
        boolean isLockConfigured();

        void lockApp();

        void callLockScreen(Activity activity);
    }
}
