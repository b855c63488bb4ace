package com.meltarix.portal.push

import com.meltarix.portal.testutil.MailServerFixture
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

    @Test
    fun newMailPushSyncsTheFolder() {
        val account = fixture.signIn()
        account.setUsingPush(true)
        account.save(fixture.component.preferences, true)
        val inbox = fixture.folderId(account, 0)
        fixture.server.deliverMail(fixture.address, "Pushed mail", "Hello")
        val remoteInbox = fixture.component.folderDao.getByIdNotSuspend(inbox)!!.remoteFolderUid

        val context = RuntimeEnvironment.getApplication()
        val delivery = PushDelivery.deliver(context, mapOf("type" to "MAIL", "clientId" to account.uuid, "folderId" to remoteInbox))
        fixture.waitFor { delivery.isComplete }
        // Android starts the service that the messaging SDK asked for
        Robolectric.buildService(MailFirebaseMessagingService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)

        fixture.waitFor { fixture.mails(inbox).any { it.subject == "Pushed mail" } }
    }
}
