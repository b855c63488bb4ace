/*
 * Builds a debug drawer inside a started host activity with the app-settings and badges modules.
 * It then checks the switches' initial states and that clicks write preferences. One dependent
 * switch's preference is set to true before the activity starts so its initial checked state can
 * be observed. The main looper is idled after building and after opening the drawer so the module
 * views exist before they are looked up.
 */
package com.meltarix.portal.debug

import android.view.View
import android.widget.CheckBox
import com.meltarix.portal.featuretoggle.FeatureEnum
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.mail.R
import com.meltarix.portal.mail.databinding.DebugModuleContentAioBinding
import com.meltarix.portal.ui.HostActivity
import io.palaima.debugdrawer.DebugDrawer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DebugPanelsTest {
    /**
     * A getter, so each access asks ComponentProvider again.
     */
    private val component get() = ComponentProvider.getApplicationComponent()

    @Test
    fun panelsShowTheirSwitchesAndTogglingOneChangesItsPreference() {
        val preferences = component.preferences
        preferences.preferences.edit().putBoolean(AppSettingsModule.PREF_DEBUG_CRITEO, true).commit()
        Robolectric.buildActivity(HostActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val badges = component.attentionMessageSharedPreferences
            val drawer = DebugDrawer.Builder(activity)
                .modules(AppSettingsModule(preferences), BadgesModule(badges))
                .build()
            ShadowLooper.idleMainLooper()
            drawer.openDrawer()
            ShadowLooper.idleMainLooper()
            // The binding is attached to the parent of a known switch, which reaches every switch
            // of that module's layout.
            val panel = DebugModuleContentAioBinding.bind(activity.findViewById<View>(R.id.debug_criteo_switch).parent as View)

            assertTrue(panel.debugTrackingToastStageSwitch.isShown)
            assertTrue("pre-live stage is on by default", panel.debugTrackingToastStageSwitch.isChecked)
            assertTrue(panel.debugCriteoSwitch.isChecked)
            assertFalse(panel.debugMailListModuleSwitch.isChecked)

            // Turning the mail list module on writes its preference, and the feature manager then
            // reports the feature as enabled.
            panel.debugMailListModuleSwitch.performClick()
            assertTrue(preferences.preferences.getBoolean(AppSettingsModule.PREF_DEBUG_MAIL_LIST_MODULE, false))
            assertTrue(component.featureManager.isFeatureEnabled(FeatureEnum.MAIL_LIST_MODULE))

            // A second click turns it off again, which also clears the dependent switch's
            // preference and disables that switch.
            panel.debugMailListModuleSwitch.performClick()
            assertFalse("Criteo goes off with the mail list", preferences.preferences.getBoolean(AppSettingsModule.PREF_DEBUG_CRITEO, true))
            assertFalse(panel.debugCriteoSwitch.isEnabled)

            // The badges module's checkbox starts unchecked, and one click sets the news badge
            // mode in the attention-message preferences.
            val newsBadge = activity.findViewById<CheckBox>(R.id.showBadgeInNewsCheckBox)
            assertFalse(newsBadge.isChecked)
            newsBadge.performClick()
            assertTrue(badges.debugNewsBadgeMode)
        }
    }
}
