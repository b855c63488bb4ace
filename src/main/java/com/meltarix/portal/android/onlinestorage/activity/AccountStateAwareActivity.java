/*
 * Base activity whose account manager is field-injected; subclasses read the selected account
 * through that shared field.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

import javax.inject.Inject;

public abstract class AccountStateAwareActivity extends AppCompatActivity {
    @Inject
    OnlineStorageAccountManager accountManager;
}
