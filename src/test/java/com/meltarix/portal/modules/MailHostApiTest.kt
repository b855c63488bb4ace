/*
 * Checks which account the host API reports as selected while accounts are saved and the last-used
 * account id changes. With no account there is none. A mail-only account has only the MAIL
 * capability, while one with a mobile context endpoint also gets CLOUD.
 */
package com.meltarix.portal.modules

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.lib.moduleintegrator.host.model.Capability
import com.meltarix.portal.injection.ComponentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MailHostApiTest {

    @Test
    fun hostApiGivesTheAccountLastChosenElseTheDefaultOne() {
        val component = ComponentProvider.getApplicationComponent()
        val hostApi = component.hostApi
        assertNull(hostApi.currentSelectedAccount)

        val mailOnly = Account().apply { email = "one@example.test"; save(component.preferences) }
        // A single saved account is reported even before any default is set.
        assertEquals(listOf(Capability.MAIL), hostApi.currentSelectedAccount!!.capabilities.toList())
        val withStorage = Account().apply { email = "two@example.test"; mobileContextEndpoint = "http://127.0.0.1/storage" }
        withStorage.save(component.preferences)
        // Setting the default moves the selection to the second account, whose email and
        // capabilities come through.
        component.preferences.defaultAccount = withStorage
        val selected = hostApi.currentSelectedAccount!!
        assertEquals(withStorage.uuid to "two@example.test", selected.uuid to selected.email)
        assertEquals(listOf(Capability.MAIL, Capability.CLOUD), selected.capabilities.toList())
        assertEquals(mailOnly.uuid, component.preferences.getAccount(mailOnly.id)!!.uuid)

        // the account last chosen, else (none chosen, or the unified inbox's -100) the default one
        component.preferences.lastUsedAccountId = mailOnly.id
        assertEquals(mailOnly.uuid, hostApi.currentSelectedAccount!!.uuid)
        component.preferences.lastUsedAccountId = -100
        assertEquals(withStorage.uuid, hostApi.currentSelectedAccount!!.uuid)
    }
}
