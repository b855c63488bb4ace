/*
 * Base activity for file lists. On every resume it checks whether a client exists and, if none
 * does and redirection is allowed, hands this activity and its launching intent to the login
 * helper. The client is the selected account's communicator, so it stays null until the account
 * manager has a selected account. It also tells whether the launching intent asked to pick
 * content, and finds the fragment in the main container that offers file actions. If that fragment
 * does not implement the container interface, the lookup returns null.
 */
package com.meltarix.portal.android.onlinestorage.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.meltarix.portal.android.onlinestorage.account.OnlineStorageAccount;
import com.meltarix.portal.android.onlinestorage.module.R;
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.SmartDriveCommunicator;
import com.meltarix.portal.android.onlinestorage.utils.LoginHelper;

import javax.inject.Inject;

public abstract class BaseFileListActivity extends AccountStateAwareActivity {

    public interface ContainerFragment {
        FileActionsManager getFileActionsManager();
    }

    public interface FileActionsManager {
        void triggerOperation(Activity activity);
    }

    @Inject
    LoginHelper loginHelper;

    public void setDrawerIndicatorEnabled(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    /**
     * Returns a boxed Boolean, so an override may return null.
     */
    public Boolean canRedirectToLogin() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Boolean.TRUE.equals treats a null answer from an override as false instead of unboxing
        // it and throwing.
        if (getClient() == null && Boolean.TRUE.equals(canRedirectToLogin())) {
            loginHelper.startLoginActivityIfNoAccountAvailable(this, getIntent());
        }
    }

    @Nullable
    public SmartDriveCommunicator getClient() {
        OnlineStorageAccount account = accountManager.getSelectedAccount();
        return account == null ? null : account.getSmartDriveCommunicator();
    }

    public boolean isGetContentMode() {
        String action = getIntent().getAction();
        return Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
    }

    @Nullable
    public ContainerFragment getContainerFragment() {
        Object fragment = getSupportFragmentManager().findFragmentById(R.id.main_activity_fragment_container);
        return fragment instanceof ContainerFragment ? (ContainerFragment) fragment : null;
    }
}
