/*
 * Decides whether an account sees the onboarding wizard, which permission screens it shows and in
 * what order, and how its tracking sections are named. The flow depends on the permission statuses
 * from the server. The screens come from a stored configuration with a fixed fallback. The
 * tracking helper turns each permission into a label that fills a section format.
 */
package com.meltarix.portal.trackandtrace.ui.onboarding

import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.manager.OnboardingWizardConfigSharedPrefWrapper
import com.meltarix.portal.ui.smartinbox.PermissionStatus
import com.meltarix.portal.ui.smartinbox.PermissionType
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.ui.smartinbox.SmartInboxSettingsData
import kotlinx.coroutines.rx2.await

enum class OnboardingFlow {
    WIZARD_ENABLED,
    WIZARD_DISABLED,
}

/** The wizard runs for an account that has not decided on the smart inbox yet. */
class OnboardingFlowRepository(private val smartInboxPermissionStore: SmartInboxPermissionStore) {
    /**
     * toList gathers every permission the store emits into one list, and await suspends until it
     * is ready; any exception, such as a failed download, gives WIZARD_DISABLED.
     */
    suspend fun flowByAccount(accountUuid: String): OnboardingFlow = try {
        val permissions = smartInboxPermissionStore.downloadPermissions(accountUuid).toList().await()
        // Only UNKNOWN starts the wizard; a granted or a refused smart inbox both disable it.
        if (SmartInboxSettingsData.fromPermissionsList(permissions).smartInbox == PermissionStatus.UNKNOWN) {
            OnboardingFlow.WIZARD_ENABLED
        } else {
            OnboardingFlow.WIZARD_DISABLED
        }
    } catch (e: Exception) {
        OnboardingFlow.WIZARD_DISABLED
    }
}

/** The permissions that the wizard's screens ask for, in order. */
sealed class OnboardingScreens {
    abstract val size: Int

    abstract operator fun get(index: Int): PermissionType

    object None : OnboardingScreens() {
        override val size = 0

        /**
         * Always throws, so callers must check size first.
         */
        override fun get(index: Int): PermissionType = throw IndexOutOfBoundsException("No screens")
    }

    class Screens(private val types: List<PermissionType>) : OnboardingScreens() {
        override val size get() = types.size

        override fun get(index: Int) = types[index]
    }
}

/** The screens from the configuration; without one, the smart inbox, package tracking, quality and ads. */
class OnboardingScreenRepository(private val configWrapper: OnboardingWizardConfigSharedPrefWrapper) {
    suspend fun screens(accountUuid: String): OnboardingScreens {
        // Each configured name is matched to a PermissionType name ignoring case, so "si_manual"
        // gives SI_MANUAL; unknown names are dropped and duplicates are kept.
        val configured = configWrapper.getOnBoardingWizardConfigDocument(null).screens.orEmpty()
            .mapNotNull { screen -> PermissionType.entries.firstOrNull { it.name.equals(screen.permissionName, ignoreCase = true) } }
        // With no screens configured, or none recognised, the default order is used, so this never
        // returns None.
        return OnboardingScreens.Screens(configured.ifEmpty { DEFAULT_ORDER })
    }

    private companion object {
        val DEFAULT_ORDER = listOf(
            PermissionType.SI_SMART_INBOX, PermissionType.SI_TRACK_AND_TRACE, PermissionType.SI_MANUAL, PermissionType.SI_INTEREST_BASED_ADS,
        )
    }
}

/** The wizard's pixels: the section names the permission. */
class OnboardingTrackerHelper(private val tracker: Tracker) {
    /**
     * For example, the format "%s_screen" with SI_MANUAL gives the section "manualoptin_screen".
     */
    fun callTracker(accountId: Long, type: PermissionType, sectionFormat: String, label: String) =
        tracker.callTracker(accountId, Section(sectionFormat.format(getTrackingLabel(type))), label)

    /**
     * The when has no else branch, so a new PermissionType constant fails to compile until it gets
     * a label here.
     */
    fun getTrackingLabel(type: PermissionType): String = when (type) {
        PermissionType.SI_SMART_INBOX -> "smartinboxoptin"
        PermissionType.SI_MANUAL -> "manualoptin"
        PermissionType.SI_TRACK_AND_TRACE -> "shoppingoptin"
        PermissionType.SI_INTEREST_BASED_ADS -> "smartadoptin"
    }

    private class Section(private val name: String) : TrackerSection {
        override fun toString() = name
    }
}
