package com.meltarix.portal.android.onlinestorage.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccountManager;

import javax.inject.Inject;

/** A screen of the module that works with the storage accounts. */
public abstract class AccountStateAwareActivity extends AppCompatActivity {
    @Inject
    OnlineStorageAccountManager accountManager;
}
