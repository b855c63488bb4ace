/*
 * Checks push handling against the fake server. Sign-in registers the token that PushDelivery
 * reports for this context. A MAIL push that names the inbox by its server uid makes the app fetch
 * the new mail. Delivery completes asynchronously and leaves a service intent behind, which the
 * test turns into a running MailFirebaseMessagingService.
 */
package com.meltarix.portal.push

import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.signInOnScreen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.push.PushDelivery

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun signingInRegistersTheDevicesPushTokenWithTheMailServer() {
        signInOnScreen(fixture.address, fixture.password)
        // Compared as a set, so the account holds exactly this one token.
        assertEquals(setOf(PushDelivery.token(context)), fixture.server.account(fixture.address).pushTokens)
    }

    @Test
    fun newMailPushSyncsTheFolder() {
        val account = signInOnScreen(fixture.address, fixture.password)
        val inbox = fixture.folderId(account, 0)
        fixture.server.deliverMail(fixture.address, "Pushed mail", "Hello")
        // The push refers to the folder by the server's uid, read from the stored folder row.
        val remoteInbox = fixture.component.folderDao.getByIdNotSuspend(inbox)!!.remoteFolderUid

        // The payload keys the service reads: the type MAIL, the account's uuid as clientId, and
        // the server folder uid.
        val delivery = PushDelivery.deliver(context, mapOf("type" to "MAIL", "clientId" to account.uuid, "folderId" to remoteInbox))
        fixture.waitFor { delivery.isComplete }
        // Android starts the service that the messaging SDK asked for
        Robolectric.buildService(MailFirebaseMessagingService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)

        // Passes once the pushed mail is stored in the device's inbox.
        fixture.waitFor { fixture.mails(inbox).any { it.subject == "Pushed mail" } }
    }
}
