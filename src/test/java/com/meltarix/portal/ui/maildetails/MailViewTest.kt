/*
 * Opens mails from the list into MailViewActivity and reads the shown body from the shadow of the
 * WebView's last loadDataWithBaseURL. One test checks the inline image URI, the read mark both
 * locally and on the server, swiping the pager to the next mail, and going up to the host with the
 * mail's folder. The other test decrypts a PGP mail after the private key password dialog.
 * NavigateUpRecorder shadows the platform ActivityClient so the up intent can be read; install
 * must run before the activity is opened, so that a fresh ActivityClient picks up the shadow.
 */
package com.meltarix.portal.ui.maildetails

import android.content.DialogInterface
import android.net.Uri
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.meltarix.android.pgp.decrypt.MessageCipher
import com.meltarix.android.pgp.keychain.PrivateKeyPasswordDialogFragment
import com.meltarix.portal.mail.maillist.view.Folder
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.HostActivity
import com.meltarix.portal.ui.maillist.MailTab
import de.web.mobile.android.mail.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import standin.mailserver.MailServer

/** Reading a mail: opened from the list, its body with inline images, read mark, swiping, back, and PGP. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NavigateUpRecorder::class])
class MailViewTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * Null until the current fragment's WebView has loaded data; the waits treat that as not yet
     * shown.
     */
    private fun MailViewActivity.body(): String? =
        getCurrentFragment()?.view?.findViewById<WebView>(R.id.mail_view_body)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

    /**
     * Clicking a row only records a start on the host, so the activity is built here and returned
     * once its current fragment is resumed.
     */
    private fun open(subject: String): MailViewActivity {
        tab.rowOf(subject).performClick()
        val intent = shadowOf(tab.host).nextStartedActivity
        val activity = Robolectric.buildActivity(MailViewActivity::class.java, intent).setup().get()
        tab.waitFor { activity.getCurrentFragment()?.isResumed == true }
        return activity
    }

    @Test
    fun tappedMailShowsItsBodyWithInlineImageIsMarkedReadAndSwipesToTheNext() {
        val logo = fixture.png(8, 8)
        val now = System.currentTimeMillis()
        fixture.server.deliverMail(
            fixture.address, "With a picture", "Hello", html = "<p>Hello <img src=\"cid:logo\"></p>", internalDate = now,
            attachments = listOf(MailServer.Attach("logo.png", "image/png", logo, contentId = "logo")),
        )
        // One minute older, so it comes second in the list and is page 1 of the pager.
        fixture.server.deliverMail(fixture.address, "Older", "Text of the older mail", internalDate = now - 60_000)
        tab.signIn()
        tab.start()
        tab.waitForSubjects("With a picture", "Older")

        NavigateUpRecorder.install()
        val activity = open("With a picture")
        // Once the body is shown, the cid reference has been rewritten to a content URI.
        tab.waitFor { activity.body()?.contains("content://") == true }
        // Takes the first src attribute in the body, which is the rewritten image URI, and reads
        // it through the activity's resolver.
        val image = Uri.parse(Regex("src=\"([^\"]+)\"").find(activity.body()!!)!!.groupValues[1])
        assertArrayEquals(logo, activity.contentResolver.openInputStream(image)!!.use { it.readBytes() })
        tab.waitFor { !tab.storedMail("With a picture").isUnread && tab.serverMail("With a picture").seen }
        // Only the opened mail is marked seen; the next one is not yet.
        assertEquals(true, tab.serverMail("Older").seen.not())

        // Moving the pager to page 1 shows the older mail and marks it seen as well.
        activity.findViewById<ViewPager>(R.id.mail_fragment_pager).currentItem = 1
        tab.waitFor { activity.body()?.contains("Text of the older mail") == true }
        tab.waitFor { tab.serverMail("Older").seen }

        // Back navigates up instead of just finishing, and the recorder keeps the intent.
        activity.onBackPressed()
        val up = NavigateUpRecorder.intent!!
        assertEquals(HostActivity::class.java.name, up.component!!.className)
        // The up intent carries the folder the mail came from, so the host returns to that folder.
        assertEquals(tab.folderId(0), up.getParcelableExtra<Folder>("MailListFragment.Folder")!!.folderId)
        // Delivers the up intent to the running host as a new intent.
        tab.controller.newIntent(up)
        tab.waitForSubjects("With a picture", "Older")
        assertEquals(tab.folderId(0), tab.list.currentFolder.folderId)
    }

    @Test
    fun encryptedMailAsksForThePrivateKeyPassword() {
        // The body is ciphertext made with the password that the dialog later needs.
        fixture.server.deliverMail(fixture.address, "Secret", MessageCipher.encrypt("Meet at noon", "key pass"))
        tab.signIn()
        tab.start()
        tab.waitForSubjects("Secret")

        val activity = open("Secret")
        lateinit var dialog: AlertDialog
        // Waits until the fragment exists and has created its dialog, keeping the dialog for the
        // steps below.
        tab.waitFor {
            (activity.supportFragmentManager.findFragmentByTag(PrivateKeyPasswordDialogFragment.TAG) as DialogFragment?)
                ?.dialog?.also { dialog = it as AlertDialog } != null
        }
        editText(dialog.window!!.decorView)!!.setText("key pass")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tab.waitFor { activity.body()?.contains("Meet at noon") == true }
    }

    /**
     * Depth-first search that returns the first EditText found, or null if there is none.
     */
    private fun editText(view: android.view.View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { editText(view.getChildAt(it)) }
        else -> null
    }
}

/** Robolectric leaves navigating up to the system: this records where the activity goes up to. */
@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
class NavigateUpRecorder {
    /**
     * Records the intent and returns true, reporting success to the caller.
     */
    @Implementation
    @Suppress("UNUSED_PARAMETER")
    fun navigateUpTo(token: android.os.IBinder?, intent: android.content.Intent, type: String?, code: Int, data: android.content.Intent?): Boolean {
        NavigateUpRecorder.intent = intent
        return true
    }

    companion object {
        /**
         * Process-wide; holds the last intent passed to navigateUpTo.
         */
        var intent: android.content.Intent? = null

        /** ActivityClient is a process-wide singleton made by an earlier test: a fresh one takes this shadow. */
        fun install() = org.robolectric.util.ReflectionHelpers.setField(
            org.robolectric.util.ReflectionHelpers.getStaticField<Any>(Class.forName("android.app.ActivityClient"), "sInstance"), "mInstance", null)
    }
}
