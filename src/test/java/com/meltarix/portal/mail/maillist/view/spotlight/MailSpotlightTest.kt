/*
 * Signs in with the one-inbox preference on, turns on the smart inbox, starts the mail tab and
 * waits for the spotlight overlay dialog. The overlay's background is drawn into a 480x900 bitmap
 * to check the hole. A tap on the icon area must expand the categories, and after a restart the
 * tip must not appear again. Native graphics mode makes the drawn pixels real.
 */
package com.meltarix.portal.mail.maillist.view.spotlight

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.testutil.MailServerFixture
import com.meltarix.portal.ui.maillist.MailTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The category tip: a scrim with a hole over the categories' expand icon, shown once per account. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MailSpotlightTest {
    @get:Rule
    val fixture = MailServerFixture()
    private val tab = MailTab(fixture)

    /**
     * The overlay is looked up under its class name as the fragment tag, and a dialog whose view
     * does not exist yet counts as not shown.
     */
    private fun overlay(): DialogFragment? = (tab.mainFragment.childFragmentManager
        .findFragmentByTag(MailSpotlightOverlay::class.java.name) as DialogFragment?)?.takeIf { it.view != null }

    @Test
    fun theTipDimsAroundTheExpandIconOnceAndATapThereExpandsTheCategories() {
        fixture.server.deliverMail(fixture.address, "Personal note", "Hi")
        // The one-inbox preference is written before sign-in and start so the tip can appear.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("feature.mail.one.inbox", true).commit()
        tab.signIn()
        tab.turnOnSmartInbox()
        tab.start()
        tab.waitFor { overlay() != null }

        val root = overlay()!!.requireView()
        val scrim = Bitmap.createBitmap(480, 900, Bitmap.Config.ARGB_8888)
        // Bounds are set by hand because the background is drawn here outside any layout pass.
        root.findViewById<View>(R.id.spotlight_root_view).background.apply { setBounds(0, 0, 480, 900) }.draw(Canvas(scrim))
        val density = root.resources.displayMetrics.density
        // A point 28dp from the right edge and 82dp down, scaled by density, lies in the
        // transparent hole; at density 1 that is pixel (452, 82). A pixel at (10, 10) near the
        // corner stays dimmed.
        assertEquals(Color.TRANSPARENT, scrim.getPixel(480 - (28 * density).toInt(), (82 * density).toInt()))
        assertTrue(Color.alpha(scrim.getPixel(10, 10)) > 0)

        assertEquals(false, tab.list.viewModel.categoriesHeaderLayoutIsExpanded.value)
        root.findViewById<View>(R.id.spotlight_icon_area).performClick()
        // The wait ends only when the header is expanded and the overlay is dismissed.
        tab.waitFor { tab.list.viewModel.categoriesHeaderLayoutIsExpanded.value == true && overlay() == null }

        // After a full destroy and restart the categories header is visible but no overlay shows,
        // so the tip appears only once.
        tab.controller.pause().stop().destroy()
        tab.start()
        tab.waitFor { tab.list.requireView().findViewById<View>(R.id.categories_header).visibility == View.VISIBLE }
        assertNull(overlay())
    }
}
