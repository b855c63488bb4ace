/*
 * Static helper that assigns the account manager into an activity's package-private field; the
 * private constructor keeps it from being instantiated.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

public final class AccountStateAwareActivity_MembersInjector {
    private AccountStateAwareActivity_MembersInjector() {
    }

    public static void injectAccountManager(AccountStateAwareActivity instance, OnlineStorageAccountManager accountManager) {
        instance.accountManager = accountManager;
    }
}
