/*
 * Checks the UI variant labels the generator reports. With the night qualifier, features turned on
 * through the configuration handler and the account's flags set, the account yields five labels in
 * a fixed order, while a null account gets only darkmode.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.account.Account
import com.meltarix.portal.cocosconfig.network.ConfigDocument
import com.meltarix.portal.cocosconfig.network.FeaturesJson
import com.meltarix.portal.injection.ComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "night")
class UiVariantsGeneratorTest {

    @Test
    fun listsTheLabelsOfTheVariantsInUseForTheAccount() {
        val component = ComponentProvider.getApplicationComponent()
        // The features go through the configuration handler before generating, as the IAP and NLWV
        // labels expected below come with the feature flags.
        component.configHandler.handleConfiguration(
            ConfigDocument(features = FeaturesJson(oneInbox = true, iapUpselling = true, newsletterWebview = true))
        )
        val account = Account().apply {
            isOneInboxActive = true
            isOneInboxChosen = true
            isCategoryNavigationExpanded = true
            isSmartInboxNewsletterActive = true
            save(component.preferences)
        }
        val generator = component.uiVariantsGenerator

        assertEquals(listOf("darkmode", "IAP", "inlinenav_open", "oneinbox_on", "NLWV"), generator.getUiVariantList(account))
        assertEquals(listOf("darkmode"), generator.getUiVariantList(null))
    }
}
