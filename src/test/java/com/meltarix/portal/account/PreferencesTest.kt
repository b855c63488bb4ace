/*
 * Saves two accounts through one Preferences, then builds a second Preferences on the same
 * application context. It checks that the second one lists the accounts in save order, finds them
 * by id and by uuid, and returns the default that was set last.
 */
package com.meltarix.portal.account

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    @Test
    fun accountsAndTheDefaultAccountSurviveARestart() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = Preferences(context)
        val first = Account().apply { email = "one@example.test"; inboxFolderName = "INBOX" }
        first.save(preferences)
        val second = Account().apply { email = "two@example.test"; automaticCheckIntervalMinutes = 15 }
        second.save(preferences, true)
        // Before any default is set, the first account saved is expected as the default.
        assertEquals(first, preferences.defaultAccount)
        preferences.defaultAccount = second
        second.setLastAutomaticCheckTime(1234)
        // The check time is set after the second save, so this third save is what must carry 1234
        // to the restarted instance.
        second.save(preferences, true)

        val restarted = Preferences(context)
        assertEquals(listOf(first.uuid, second.uuid), restarted.accounts.map { it.uuid })
        val loaded = restarted.getAccount(second.id)!!
        assertEquals(second.uuid, loaded.uuid)
        assertEquals(1234L, loaded.getmLastAutomaticCheckTime())
        assertEquals(15, loaded.automaticCheckIntervalMinutes)
        assertEquals("INBOX", restarted.getAccount(first.uuid)!!.inboxFolderName)
        assertEquals(second.uuid, restarted.defaultAccount!!.uuid)
        // An id that no saved account has gives null.
        assertNull(restarted.getAccount(99L))
    }
}
