/*
 * Shows a GenericDialogFragment subclass in a HostActivity and checks that the arguments bundle
 * fills the title, message and buttons. It then checks that a button click reaches the subclass
 * hook and that the dialog leaves the fragment manager afterwards. ConfirmDialog records each hook
 * call in pressed, which the test reads at the end.
 */
package com.meltarix.portal.android.mail.dialog

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.ui.HostActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GenericDialogFragmentTest {

    /** A dialog of the app's kind: it reacts to the buttons it shows. */
    class ConfirmDialog : GenericDialogFragment() {
        /**
         * Records which hooks ran, in order, so the test can assert exactly one positive press and
         * no negative one.
         */
        val pressed = mutableListOf<String>()

        override fun onPositiveButtonClicked() {
            pressed += "positive"
        }

        override fun onNegativeButtonClicked() {
            pressed += "negative"
        }
    }

    @Test
    fun showsItsArgumentsAndHandsThePressedButtonOn() {
        // use closes the controller at the end, tearing the activity down even when an assertion
        // fails.
        Robolectric.buildActivity(HostActivity::class.java).setup().use { controller ->
            val activity: FragmentActivity = controller.get()
            val dialogFragment = ConfirmDialog().apply {
                // No neutral label is passed, so the neutral button must stay hidden. cancelable =
                // false must carry through to isCancelable.
                arguments = GenericDialogFragment.getGenericArgsBundle("Delete mail?", "It goes to the trash.", "Delete", "Keep", cancelable = false)
            }
            dialogFragment.show(activity.supportFragmentManager, GenericDialogFragment.TAG)
            // show commits the fragment transaction asynchronously. Idling the main looper lets
            // the dialog be created before it is read.
            ShadowLooper.idleMainLooper()

            val dialog = dialogFragment.dialog as AlertDialog
            assertEquals("Delete mail?", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
            assertEquals("It goes to the trash.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
            assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
            assertEquals("Keep", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
            assertFalse("no neutral label given", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isShown)
            assertFalse(dialogFragment.isCancelable)

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Idling again lets the dismissal run, so the fragment is gone from the manager when
            // checked.
            ShadowLooper.idleMainLooper()

            assertEquals(listOf("positive"), dialogFragment.pressed)
            assertNull("the dialog closes", activity.supportFragmentManager.findFragmentByTag(GenericDialogFragment.TAG))
        }
    }
}
