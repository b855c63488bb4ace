/*
 * Drives the attachment gallery from start to finish against the fixture's mail server and an
 * online storage server. A mail with an attachment is delivered, the user signs in on screen and
 * the list syncs; clicking the attachment row records a start on the host, and the test builds
 * AttachmentGalleryActivity from that intent. Helpers walk the view tree to find widgets, tap
 * buttons by their string resource and take the intents the gallery starts, whose content is
 * compared byte for byte with the delivered file. The second test renders generated PDFs, one
 * plain and one password-protected, and compares the centre pixel of the shown page with the fill
 * colour.
 */
package com.meltarix.portal.ui.attachment.preview

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.meltarix.portal.android.onlinestorage.activity.TargetOperationActivity
import com.meltarix.portal.mail.R
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.testutil.shownTexts
import com.meltarix.portal.testutil.signInOnScreen
import com.meltarix.portal.ui.maillist.MailTab
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.mailserver.MailServer
import standin.onlinestorage.OnlineStorageServer
import java.io.ByteArrayOutputStream
import java.io.File

/** The attachment screen opened from the mail list: thumbnail, open, share, save on the device, save to online storage. */
@RunWith(RobolectricTestRunner::class)
class AttachmentPreviewTest {
    /**
     * The rule supplies the mail server, the account address and password, and the app component
     * that MailTab and every step below rely on.
     */
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * Flattens the view tree depth-first, parent before children, so that filterIsInstance
     * followed by single can find a unique widget anywhere in a window; single throws on zero or
     * several matches.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Matches the button whose text equals the localised string for the resource id; no match or
     * two matches make single throw.
     */
    private fun AttachmentGalleryActivity.tap(title: Int) =
        views(window.decorView).filterIsInstance<Button>().single { it.text == getString(title) }.performClick()

    /**
     * The gallery may start the next activity after background work, so this polls until
     * Robolectric has recorded a start and then takes it. Taking removes that intent, so calls
     * must follow the taps in the same order.
     */
    private fun AttachmentGalleryActivity.started(): Intent {
        tab.waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Reads the whole stream behind a content URI through the gallery's resolver, so the bytes a
     * receiving app would get can be compared with the delivered ones.
     */
    private fun AttachmentGalleryActivity.bytesOf(uri: Uri) = contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /**
     * Stopped after every test by stopStorage, whether the test passes or fails.
     */
    private val storage = OnlineStorageServer()

    @After
    fun stopStorage() = storage.stop()

    @Test
    fun theAttachmentShowsItsThumbnailAndIsOpenedSharedAndSaved() {
        // The exact bytes of a 300 by 200 PNG; every later read is compared with them.
        val photo = fixture.png(300, 200)
        fixture.server.deliverMail(fixture.address, "Holiday", "See attached", attachments = listOf(MailServer.Attach("photo.png", "image/png", photo)))
        // The storage account exists under the same address, and the mail account points at the
        // storage's base URL, so the gallery's save-to-storage action reaches this server.
        storage.createAccount(fixture.address)
        fixture.server.account(fixture.address).storageEndpoint = storage.baseUrl
        val account = signInOnScreen(fixture.address, fixture.password)
        tab.start()
        tab.waitForSubjects("Holiday")
        // The folder at index 0 must hold exactly one mail with exactly one attachment row;
        // otherwise single fails the test.
        val row = tab.component.attachmentDao.getAttachments(fixture.mails(fixture.folderId(account, 0)).single().id).single()
        tab.list.onAttachmentItemClicked(row.id, row.mailId)
        // The host only records the start, so the gallery is built here from that intent.
        val screen = Robolectric.buildActivity(AttachmentGalleryActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        // The thumbnail has loaded once the single ImageView has a drawable.
        tab.waitFor { views(screen.window.decorView).filterIsInstance<ImageView>().single().drawable != null }

        screen.tap(R.string.attachment_open)
        val open = screen.started()
        assertEquals(Intent.ACTION_VIEW to "image/png", open.action to open.type)
        // The ACTION_VIEW data URI must serve exactly the delivered bytes.
        assertArrayEquals(photo, screen.bytesOf(open.data!!))

        screen.tap(R.string.attachment_share)
        // Share is wrapped in a chooser, so the actual ACTION_SEND intent is the chooser's
        // EXTRA_INTENT, and the file sits in that intent's EXTRA_STREAM.
        val share = screen.started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertArrayEquals(photo, screen.bytesOf(share.getParcelableExtra(Intent.EXTRA_STREAM)!!))

        screen.tap(R.string.attachment_save)
        tab.waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Saved as") == true }
        // The toast text after the fixed prefix is the path of the saved file, which is read back
        // from disk and compared.
        assertArrayEquals(photo, File(ShadowToast.getTextOfLatestToast().removePrefix("Saved as ")).readBytes())

        screen.tap(R.string.attachment_save_to_online_storage)
        val toStorage = screen.started()
        // Resolving the intent checks that the manifest routes it to the storage module's
        // TargetOperationActivity.
        assertEquals(TargetOperationActivity::class.java.name, screen.packageManager.resolveActivity(toStorage, 0)!!.activityInfo.name)
        // the storage's folder picker takes the file into the folder shown
        Robolectric.buildActivity(TargetOperationActivity::class.java, toStorage).setup().use { picker ->
            val root = picker.get().window.decorView
            // The storage account was just created, so the picker's root folder shows its empty
            // message before insert is pressed.
            tab.waitFor { "This folder is empty" in shownTexts(root) }
            root.findViewById<View>(com.meltarix.portal.android.onlinestorage.module.R.id.insertButton).performClick()
            // The picker finishing marks the upload as done; only then is the stored file checked.
            tab.waitFor { picker.get().isFinishing }
        }
        assertArrayEquals(photo, storage.find(fixture.address, "photo.png")!!.content)
    }

    /** A one-page PDF of one colour, protected with [userPassword] where given. */
    private fun pdf(colour: Int, userPassword: String? = null): ByteArray = ByteArrayOutputStream().also { out ->
        PDDocument().use { document ->
            val page = PDPage(PDRectangle(200f, 100f)).also(document::addPage)
            // Fills the whole 200 by 100 page with the colour, so the centre of the rendered page
            // must show that colour.
            PDPageContentStream(document, page).use {
                it.setNonStrokingColor(Color.red(colour), Color.green(colour), Color.blue(colour))
                it.addRect(0f, 0f, 200f, 100f)
                it.fill()
            }
            // Protection is applied after drawing and before saving. The owner password is fixed
            // and only the user password varies, so opening the file requires the user password.
            userPassword?.let { document.protect(StandardProtectionPolicy("owner", it, AccessPermission())) }
            document.save(out)
        }
    }.toByteArray()

    /**
     * Returns null while the ImageView has no drawable or a drawable that is not a bitmap; the
     * waits below treat that as not yet rendered.
     */
    private fun AttachmentGalleryActivity.page() =
        (views(window.decorView).filterIsInstance<ImageView>().single().drawable as? BitmapDrawable)?.bitmap

    /**
     * Native graphics mode makes the PDF render into real pixels, so getPixel returns the drawn
     * colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPdfShowsItsFirstPageAndAProtectedOneAsksForItsPassword() {
        // Color.rgb packs these three components with full alpha, which matches an opaque rendered
        // pixel.
        val colour = Color.rgb(0x20, 0x80, 0xC0)
        fixture.server.deliverMail(fixture.address, "Papers", "Two PDFs", attachments = listOf(
            MailServer.Attach("plain.pdf", "application/pdf", pdf(colour)),
            MailServer.Attach("locked.pdf", "application/pdf", pdf(colour, "open sesame")),
        ))
        val account = signInOnScreen(fixture.address, fixture.password)
        tab.start()
        tab.waitForSubjects("Papers")
        val rows = tab.component.attachmentDao.getAttachments(fixture.mails(fixture.folderId(account, 0)).single().id)
        // Clicks the named attachment's row and builds the gallery from the start the host
        // recorded; each call takes one recorded start.
        fun open(name: String): AttachmentGalleryActivity {
            rows.single { it.name == name }.let { tab.list.onAttachmentItemClicked(it.id, it.mailId) }
            return Robolectric.buildActivity(AttachmentGalleryActivity::class.java, shadowOf(tab.host).nextStartedActivity).setup().get()
        }

        val plain = open("plain.pdf")
        tab.waitFor { plain.page() != null }
        // The centre pixel must equal the fill colour exactly, alpha included.
        assertEquals(colour, plain.page()!!.let { it.getPixel(it.width / 2, it.height / 2) })

        val locked = open("locked.pdf")
        val password = views(locked.window.decorView).filterIsInstance<EditText>().single()
        tab.waitFor { password.isShown }
        // A wrong password first: the field must stay shown, a toast must report the error and no
        // page may appear.
        password.setText("open says me")
        locked.tap(R.string.pdf_password_open)
        tab.waitFor { ShadowToast.getTextOfLatestToast() == locked.getString(R.string.pdf_password_wrong) }
        assertTrue(password.isShown)
        assertNull(locked.page())
        password.setText("open sesame")
        locked.tap(R.string.pdf_password_open)
        tab.waitFor { locked.page() != null }
        // After the right password the field hides and the page renders in the same colour as the
        // unprotected copy.
        assertFalse(password.isShown)
        assertEquals(colour, locked.page()!!.let { it.getPixel(it.width / 2, it.height / 2) })
    }
}
