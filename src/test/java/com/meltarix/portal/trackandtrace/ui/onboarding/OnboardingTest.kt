package com.meltarix.portal.trackandtrace.ui.onboarding

import com.meltarix.portal.helper.NetworkWatcherWrapper
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.trackandtrace.ui.onboarding.viewmodel.OnboardingViewModel
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsData
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    @get:Rule
    val fixture = MailServerFixture()

    @Test
    fun theWizardWalksItsScreensStoresEachChoiceAndEndsWithTheCombinedState() {
        val context = RuntimeEnvironment.getApplication()
        val account = fixture.signIn()
        val component = fixture.component
        val configWrapper = OnboardingWizardConfigSharedPrefWrapper(context)
        val viewModel = OnboardingViewModel(
            account.uuid, account.id, component.smartInboxPermissionStore, NetworkWatcherWrapper(context), account.brand, "DE",
            component.mailCommunicatorProvider, OnboardingTrackerHelper(component.tracker), null, configWrapper,
            OnboardingScreenRepository(configWrapper), OnboardingFlowRepository(component.smartInboxPermissionStore), Dispatchers.IO,
            component.preferences,
        )
        fixture.waitFor { viewModel.areScreensReady }
        assertEquals(false, viewModel.wizardDisabledLiveData.value!!.peekContent())

        val screens = (0 until viewModel.getNumberOfPermissions()).map { viewModel.permissionTypeAt(it) }
        assertEquals(PermissionType.SI_SMART_INBOX, screens.first())
        for (type in screens) {
            val before = viewModel.newDataReceivedLiveData.value
            viewModel.activatePermission(type, type != PermissionType.SI_INTEREST_BASED_ADS)
            fixture.waitFor { viewModel.newDataReceivedLiveData.value !== before }
        }

        val valid = PermissionStatus.VALID
        assertEquals(SmartInboxSettingsData(valid, valid, valid, PermissionStatus.OPT_OUT), viewModel.newDataReceivedLiveData.value!!.peekContent())
        val stored = fixture.server.account(fixture.address).permissions.mapValues { it.value["status"] }
        assertEquals(mapOf("SI_SMART_INBOX" to "VALID", "SI_TRACK_AND_TRACE" to "VALID", "SI_MANUAL" to "VALID", "SI_INTEREST_BASED_ADS" to "OPT_OUT"), stored)
        assertEquals(true, component.preferences.getAccount(account.id)!!.isOneInboxActive)
    }
}
