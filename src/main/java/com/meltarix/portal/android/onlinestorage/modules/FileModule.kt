/*
 * Plugs the online storage feature into the host app's module framework through ModuleApi
 * callbacks, backed by the injected component. On creation it hands the host API to the component.
 * When the module may start, it also applies remote app settings in the background and starts auto
 * upload. It supplies the drawer and main fragments, a settings entry and a photo backup wizard
 * page. Account added, deleted and selected callbacks each post a GenericAccountEvent on the
 * default EventBus. Push, intent resolution, in-app purchase, module features and attention
 * messages return null, false or empty values.
 */
package com.meltarix.portal.android.onlinestorage.modules

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings as AndroidSettings
import androidx.appcompat.app.AppCompatActivity
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.HostApi
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostAccount
import com.meltarix.portal.android.lib.moduleintegrator.module.AccountEvents
import com.meltarix.portal.android.lib.moduleintegrator.module.Fragments
import com.meltarix.portal.android.lib.moduleintegrator.module.IAPConfig
import com.meltarix.portal.android.lib.moduleintegrator.module.IntentResolver
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardHostCallback
import com.meltarix.portal.android.lib.moduleintegrator.module.LoginWizardStep
import com.meltarix.portal.android.lib.moduleintegrator.module.ModuleApi
import com.meltarix.portal.android.lib.moduleintegrator.module.Push
import com.meltarix.portal.android.lib.moduleintegrator.module.Settings
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeature
import com.meltarix.portal.android.lib.moduleintegrator.module.features.ModuleFeatureApi
import com.meltarix.portal.android.lib.moduleintegrator.module.model.AttentionMessage
import com.meltarix.portal.android.onlinestorage.account.events.GenericAccountEvent
import com.meltarix.portal.android.onlinestorage.fragment.navigation.NavigationDrawerFragment
import com.meltarix.portal.android.onlinestorage.fragment.navigation.SmartDriveFragment
import com.meltarix.portal.android.onlinestorage.injection.ModuleApplicationComponent
import com.meltarix.portal.android.onlinestorage.mediabackup.ui.AutoUploadLoginWizardStep
import com.meltarix.portal.android.onlinestorage.monitoring.categories.usage.UsageMonitoring
import org.greenrobot.eventbus.EventBus

class FileModule internal constructor(private val component: ModuleApplicationComponent) : ModuleApi {

    override fun onCreate(context: Context, hostApi: HostApi, canStartModule: Boolean) {
        // Runs whether or not the module may start, so the component holds the host API in both
        // cases.
        component.setHostApi(hostApi)
        // the remote app settings are fetched at each start, in the background
        if (canStartModule) RxCommandExecutor().execute(component.applyAppSettingsCommandProvider.applyAppSettingsCommand) {}
        // The settings command was only handed to its executor, so auto upload may start before
        // the remote settings are applied.
        if (canStartModule) component.autoUploadManager.startAutoUpload()
    }

    /**
     * Always enabled, whatever the context.
     */
    override fun shouldModuleBeEnabled(context: Context) = true

    /**
     * Changes to PIN locking are ignored.
     */
    override fun onPinLockingConfigured(isPinLocked: Boolean) = Unit

    /**
     * Each host activity creation is tracked as the application becoming visible.
     */
    override fun onHostActivityCreated(appCompatActivity: AppCompatActivity) =
        component.usageMonitoring.trackUsage(UsageMonitoring.Location.APPLICATION_VISIBLE)

    override fun getPush(): Push? = null

    /**
     * Reports no push support, matching the null push handler above.
     */
    override fun isPushSupported() = false

    /**
     * The settings entry opens the system's details page for this app's package rather than an
     * in-app screen.
     */
    override fun getSettings() = Settings { context ->
        Intent(AndroidSettings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    }

    override fun getFragments() = object : Fragments {
        // The drawer fragment receives the bundle, while the main fragment below is created
        // without it.
        override fun getNavigationDrawerFragment(bundle: Bundle?) = NavigationDrawerFragment.newInstance(bundle)

        override fun getNavigationDrawerFragmentTag(): String = NavigationDrawerFragment.TAG

        override fun getMainFragment(bundle: Bundle?) = SmartDriveFragment()
    }

    /**
     * All three account changes post the same event without the account, so subscribers cannot
     * tell which account changed or how.
     */
    override fun getAccountEventsHandler() = object : AccountEvents {
        override fun onAccountAdded(account: HostAccount) = EventBus.getDefault().post(GenericAccountEvent())

        override fun onAccountDeleted(account: HostAccount) = EventBus.getDefault().post(GenericAccountEvent())

        override fun onAccountSelected(account: HostAccount) = EventBus.getDefault().post(GenericAccountEvent())

        // Token refreshes post nothing.
        override fun onTokenRefreshed(account: HostAccount) = Unit
    }

    /**
     * No intent resolver is offered.
     */
    override fun getIntentResolver(): IntentResolver? = null

    /** The photo backup's page, for an account with online storage while the backup is offered. */
    override fun getLoginWizardSteps(account: HostAccount, callback: LoginWizardHostCallback): List<LoginWizardStep> =
        listOfNotNull(
            AutoUploadLoginWizardStep(component.context, callback, component.autoUploadManager)
                .takeIf { Capability.CLOUD in account.capabilities && component.autoUploadManager.isAutoUploadOffered() },
        )

    /**
     * No in-app purchase configuration.
     */
    override fun getIAPConfig(): IAPConfig? = null

    /**
     * No module features are exposed.
     */
    override fun getModuleFeatures(): Map<ModuleFeature, ModuleFeatureApi> = emptyMap()

    /**
     * No attention message for any account.
     */
    override fun getAttentionMessage(hostAccount: HostAccount): AttentionMessage? = null

    /**
     * Displayed attention messages are ignored.
     */
    override fun onAttentionMessageDisplayed(attentionMsgId: Int) = Unit
}
