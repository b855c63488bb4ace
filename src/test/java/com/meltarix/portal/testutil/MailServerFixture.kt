package com.meltarix.portal.testutil

import com.meltarix.portal.account.Account
import com.meltarix.portal.android.database.room.entities.AttachmentEntity
import com.meltarix.portal.commands.login.AccountSetupCommand
import com.meltarix.portal.injection.ApplicationComponent
import com.meltarix.portal.injection.ComponentProvider
import com.meltarix.portal.network.MailServerSetting
import com.meltarix.portal.ui.attachment.Attachment
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.mailserver.MailServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/** The mail server stand-in on loopback with one account, and the app pointed at it. */
class MailServerFixture : ExternalResource() {
    val address = "anna@example.org"
    val password = "secret"
    lateinit var server: MailServer
        private set

    val component: ApplicationComponent get() = ComponentProvider.getApplicationComponent()

    override fun before() {
        server = MailServer().start()
        server.createAccount(address, password)
        MailServerSetting.setBaseUrl(RuntimeEnvironment.getApplication(), server.url)
    }

    override fun after() = server.close()

    /** Sets the account up as the sign-in does (tokens, account, folder tree). */
    fun signIn(): Account = AccountSetupCommand(address, password).doCommand()

    /** The local id of the account's folder of [type] (0 inbox, 3 trash, 5 spam). */
    fun folderId(account: Account, type: Int): Long = component.folderDao.getFolderId(account.id, type)!!

    fun mails(folderId: Long) = component.mailDao.getMails(folderId)

    /** A PNG image of the given size, for attachments. */
    fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream()
        .also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    /** The stored attachment row [row] as the attachment screens hand it to the commands. */
    fun attachment(account: Account, row: AttachmentEntity) = Attachment().apply {
        id = row.id
        attachmentId = row.id
        accountId = account.id
        mailId = row.mailId
        name = row.name
        contentType = row.contentType
        attachmentUri = row.attachmentUri
    }

    /** Runs the main looper until [done] holds (background work posts its results there). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }
}
