/*
 * Integrates the mail module with a host through ModuleApi. onCreate must run first: it sets up
 * the module's component from the HostApi and then fills the three injected fields that
 * getLoginWizardSteps and MailIapConfig read. Most other hooks hand back a fresh object on each
 * call or a fixed empty, false, true or null answer, and the lifecycle and account callbacks do
 * nothing. The one hook that reads stored state is MailPush.isFCMRequired, which gets the accounts
 * from the application component's preferences.
 */
package com.meltarix.portal.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.cocos.CocosConfiguration;
import com.meltarix.portal.android.inapppurchase.cocos.entities.PlayStoreDetail;
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents;
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments;
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig;
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver;
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback;
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleFragmentApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.Push;
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings;
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature;
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage;
import com.meltarix.portal.cocosconfig.iap.IAPConfigurationProvider;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.modules.di.MailHostApiComponentProvider;
import com.meltarix.portal.navigationDrawer.ui.NavigationDrawerFragment;
import com.meltarix.portal.ui.main.MainFragment;

import de.web.mobile.android.mail.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class MailModule implements ModuleApi {

    /**
     * Null until onCreate injects it; getLoginWizardSteps delegates to it.
     */
    @Inject
    MailLoginWizardStepFactory stepFactory;

    @Inject
    IAPConfigurationProvider iapConfigurationProvider;

    /**
     * Used to resolve the product strings in MailIapConfig; it is set only by onCreate's
     * injection.
     */
    @Inject
    Context appContext;

    @Override
    public void onCreate(
            @NonNull Context context,
            @NonNull HostApi hostApi,
            boolean canStartModule
    ) {
        // Keep this before the inject call: the host-specific component is set up first, and only
        // the inject line below fills the @Inject fields.
        MailHostApiComponentProvider.initMailModuleComponent(hostApi);
        ComponentProvider.getApplicationComponent().inject(this);
    }

    @Override
    public Push getPush() {
        return new MailPush();
    }

    @Override
    public Settings getSettings() {
        // Returns a new, empty Intent with no target or extras for whatever context is passed in.
        return context -> new Intent();
    }

    @Override
    public Fragments getFragments() {
        // Each call builds a new anonymous Fragments, and each of its fragment getters creates a
        // new fragment from the given bundle.
        return new Fragments() {
            @Override
            public Fragment getNavigationDrawerFragment(Bundle bundle) {
                return NavigationDrawerFragment.newInstance(bundle);
            }

            @Override
            public String getNavigationDrawerFragmentTag() {
                return NavigationDrawerFragment.TAG;
            }

            @Override
            public ModuleFragmentApi getMainFragment(Bundle bundle) {
                return MainFragment.newInstance(bundle);
            }
        };
    }

    @Override
    public AccountEvents getAccountEventsHandler() {
        // The returned handler ignores account added, deleted, selected and token-refresh events.
        return new EmptyAccountEventHandler();
    }

    @Override
    public IntentResolver getIntentResolver() {
        return new MailIntentResolver();
    }

    @Override
    public boolean isPushSupported() {
        return false;
    }

    @NonNull
    @Override
    public List<LoginWizardStep> getLoginWizardSteps(HostAccount account, LoginWizardHostCallback callback) {
        // The enabled steps come from the injected factory, so this throws a NullPointerException
        // if called before onCreate.
        return stepFactory.getEnabledLoginWizardSteps(account, callback);
    }

    @Override
    public boolean shouldModuleBeEnabled(Context context) {
        return true;
    }

    @Override
    public void onPinLockingConfigured(@NonNull Boolean isPinLocked) {
    }

    @Override
    public void onHostActivityCreated(@NonNull AppCompatActivity appCompatActivity) {
    }

    @Override
    public IAPConfig getIAPConfig() {
        // MailIapConfig is an inner class, so each new instance reads this module's injected
        // appContext and iapConfigurationProvider at call time.
        return new MailIapConfig();
    }

    @Override
    public Map<ModuleFeature, ModuleFeatureApi> getModuleFeatures() {
        return Collections.emptyMap();
    }

    @Override
    public AttentionMessage getAttentionMessage(@NonNull HostAccount hostAccount) {
        return null;
    }

    @Override
    public void onAttentionMessageDisplayed(int attentionMsgId) {

    }

    private static class EmptyAccountEventHandler implements AccountEvents {

        @Override
        public void onAccountAdded(@NonNull HostAccount account) {
        }

        @Override
        public void onAccountDeleted(@NonNull HostAccount account) {
        }

        @Override
        public void onAccountSelected(@NonNull HostAccount account) {
        }

        @Override
        public void onTokenRefreshed(@NonNull HostAccount account) {
        }
    }

    private static class MailPush implements Push {
        @Override
        public void registerPush(@NonNull String newToken) {
        }

        @Override
        public void handlePushMessage(@NonNull Intent pushMessage) {
        }

        @Override
        public String getSupportedFCMType() {
            return "";
        }

        @Override
        public boolean isFCMRequired() {
            // Starts false and ORs in each account's isUsingPush; with accounts [no push, push] it
            // goes false, then true. Because || short-circuits, no later account is asked once it
            // is true, and an empty account array leaves it false.
            boolean anyAccountUsingPush = false;
            Preferences preferences = ComponentProvider.getApplicationComponent().getPreferences();
            Account[] accounts = preferences.getAccounts();
            for (Account account : accounts) {
                anyAccountUsingPush = anyAccountUsingPush || account.isUsingPush();
            }
            return anyAccountUsingPush;
        }
    }

    public class MailIapConfig implements IAPConfig {
        /**
         * Key of the single free product returned by getFreeProducts.
         */
        public static final String PRODUCT_ID_FREE_MAIL = "freeMail";

        @Override
        public Map<String, PlayStoreDetail> getFreeProducts() {
            // Builds an immutable one-entry map; the description is formatted with the brand
            // string as its argument and is passed before the title.
            return Collections.singletonMap(
                    PRODUCT_ID_FREE_MAIL,
                    new PlayStoreDetail(
                            appContext.getString(R.string.iap_free_product_description,
                                    appContext.getString(R.string.iap_description_brand)),
                            appContext.getString(R.string.iap_free_product_title)
                    )
            );
        }

        @Override
        public CocosConfiguration getCocosConfig() {
            // Delegates to the injected provider, which is null before onCreate has run.
            return iapConfigurationProvider.getCocosConfiguration();
        }
    }
}
