// Stand-in for the maker's module-integration library (not served by any registry): the contract
// between the host screen and its modules, with the members that the app calls.
package com.meltarix.portal.android.lib.moduleintegrator.module;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi;
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount;
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature;
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi;
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage;

import java.util.List;
import java.util.Map;

public interface ModuleApi {
    void onCreate(@NonNull Context context, @NonNull HostApi hostApi, boolean canStartModule);

    boolean shouldModuleBeEnabled(Context context);

    void onPinLockingConfigured(@NonNull Boolean isPinLocked);

    void onHostActivityCreated(@NonNull AppCompatActivity appCompatActivity);

    Push getPush();

    boolean isPushSupported();

    Settings getSettings();

    Fragments getFragments();

    AccountEvents getAccountEventsHandler();

    IntentResolver getIntentResolver();

    @NonNull
    List<LoginWizardStep> getLoginWizardSteps(HostAccount account, LoginWizardHostCallback callback);

    IAPConfig getIAPConfig();

    Map<ModuleFeature, ModuleFeatureApi> getModuleFeatures();

    AttentionMessage getAttentionMessage(@NonNull HostAccount hostAccount);

    void onAttentionMessageDisplayed(int attentionMsgId);
}
