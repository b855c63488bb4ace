/*
 * Builds the developer panel from the app component and clicks its apply-app-settings and
 * reset-onboarding buttons. It then checks that monitoring turns on from the served document and
 * that the onboarding preferences are cleared. The configuration server lives only inside use, so
 * it is closed even if an assertion fails.
 */
package com.meltarix.portal.android.onlinestorage.developer

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.meltarix.portal.android.cocos.configurationtypes.AppConfigurationType
import com.meltarix.portal.android.onlinestorage.StorageTestSetup.Companion.waitFor
import com.meltarix.portal.android.onlinestorage.advertising.onboarding.OnboardingStore
import com.meltarix.portal.android.onlinestorage.config.MonitoringConfig
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.cocosconfig.RemoteEndpoints
import com.meltarix.portal.standin.ConfigurationServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeveloperActionsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun panelButtonsApplyTheAppSettingsAndResetTheOnboarding() {
        ConfigurationServer.start().use { server ->
            RemoteEndpoints.setUrls(context, server.baseUrl, null)
            server.putDocument(AppConfigurationType.NAME, """{"monitoringConfiguration":{"isMonitoringEnabled":true}}""")
            val onboarding = context.getSharedPreferences(OnboardingStore.PREFERENCES_NAME, Context.MODE_PRIVATE)
            // commit writes synchronously, so the flag is stored before the reset runs.
            onboarding.edit().putBoolean("welcome_shown", true).commit()
            val panel = ComponentProvider.getApplicationComponent().developerActions.onCreateView(LayoutInflater.from(context), FrameLayout(context))

            button(panel as ViewGroup, R.string.cloud_developer_apply_app_settings).performClick()
            button(panel, R.string.cloud_developer_reset_onboarding).performClick()

            // The applied setting is polled with waitFor, while the onboarding check is made once,
            // right after.
            waitFor { MonitoringConfig(context).isMonitoringEnabled }
            assertTrue(onboarding.all.isEmpty())
        }
    }

    /**
     * Searches only the panel's direct children and matches the button text against the string
     * resource; single fails when a label is missing or appears twice.
     */
    private fun button(panel: ViewGroup, label: Int) =
        (0 until panel.childCount).map { panel.getChildAt(it) }.filterIsInstance<Button>().single { it.text == context.getString(label) }
}
