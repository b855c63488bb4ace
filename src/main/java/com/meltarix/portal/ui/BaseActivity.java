package com.meltarix.portal.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.meltarix.android.pgp.keychain.PrivateKeyPasswordDelegate;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.featuretoggle.FeatureManager;
import com.meltarix.portal.injection.ApplicationComponent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.maillist.view.Folder;
import com.meltarix.portal.ui.pinlock.PinLockManager;

import de.web.mobile.android.mail.R;

/**
 * A mail screen with the layout's toolbar as its action bar (with up), the app lock, tracking and
 * the private-key password of the shown account.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected MailModuleTracker trackerHelper;
    protected FeatureManager featureManager;
    protected PinLockManager pinLockManager;
    protected long accountId;
    protected Folder folder;

    private Toolbar toolbar;
    private PrivateKeyPasswordDelegate privateKeyPasswordDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationComponent component = ComponentProvider.getApplicationComponent();
        trackerHelper = component.getMailModuleTracker();
        featureManager = component.getFeatureManager();
        pinLockManager = component.getPinLockManager();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolbar();
    }

    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** Shows the lock screen when the app is locked. */
    protected void checkIsLocked() {
        pinLockManager.showPinLockIfNeeded(this);
    }

    protected void setPrivateKeyPasswordDelegate(PrivateKeyPasswordDelegate delegate) {
        privateKeyPasswordDelegate = delegate;
    }

    /** The delegate of the account, made anew when the current one belongs to another account. */
    public PrivateKeyPasswordDelegate getPrivateKeyPasswordDelegate(long accountId) {
        if (privateKeyPasswordDelegate == null || privateKeyPasswordDelegate.getAccountId() != accountId) {
            privateKeyPasswordDelegate = new PrivateKeyPasswordDelegate(this, accountId);
        }
        return privateKeyPasswordDelegate;
    }

    /** The password the user gave (or saved) for the current account, else null. */
    public String getPrivateKeyPassword() {
        return privateKeyPasswordDelegate == null ? null : privateKeyPasswordDelegate.getPrivateKeyPassword();
    }

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    public View getViewForSnackbar() {
        return findViewById(android.R.id.content);
    }
}
