/*
 * Shows a full-screen translucent dialog that dims everything except a circular hole and shows a
 * tip bubble with an arrow, and reports shown, click and dismiss events for one account. show()
 * attaches it through the given fragment's parent fragment manager, but only while that fragment
 * is visible, and passes the account id as an argument. onCreate injects the tracker and reads the
 * id, onCreateView builds the scrim and bubble and wires the taps, and onViewCreated reports the
 * shown event. A tap on the icon area posts a fragment result before closing; taps elsewhere only
 * dismiss.
 */
package com.meltarix.portal.mail.maillist.view.spotlight

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import com.google.android.material.shape.TriangleEdgeTreatment
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.lib.util.DeviceUtils
import com.meltarix.portal.android.mail.tracking.Tracker
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.mail.maillist.R
import com.meltarix.portal.tracking.MailListTrackerSections

import javax.inject.Inject

import timber.log.Timber

class MailSpotlightOverlay : DialogFragment() {

    @Inject
    lateinit var tracker: Tracker

    /**
     * Stays -1 until onCreate reads the real id from the arguments.
     */
    private var accountId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before any tracker call, because tracker is lateinit and would throw
        // if read first.
        MailListModule.getMailListInjectionComponent().inject(this)
        // requireArguments throws when the fragment was created without arguments, as show()
        // always supplies them.
        accountId = requireArguments().getLong(KEY_ACCOUNT_ID)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The translucent, untitled theme lets the scrim cover the whole screen over the host.
        return Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.cloneInContext(context)
            .inflate(R.layout.mail_spotlight_overlay, container, false)
        val rootView = root.findViewById<View>(R.id.spotlight_root_view)

        // Hole of 20dp radius whose rim sits 8dp from the right and 62dp from the top of the root
        // view.
        rootView.background =
            CutoutDrawable.create(
                20f,
                8f,
                62f,
                root.context,
                root.resources.getColor(R.color.mail_spotlight_scrim, null)
            )

        val buttonArea = root.findViewById<View>(R.id.spotlight_icon_area)
        buttonArea.setOnClickListener {
            callTracker(MailListTrackerSections.MAIL_SPOTLIGHT_FILTER_CLICKED_EVENT)
            // Allowing state loss avoids an exception when the host state has already been saved.
            dismissAllowingStateLoss()

            // The result goes to the same manager that show() used, so a listener registered there
            // under this key learns the icon was tapped.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY_MAIL_SPOTLIGHT_DIALOG, bundleOf(
                    IS_EXPAND_CATEGORY_ICON_CLICKED to true
                )
            )
        }

        // A tap on the tip itself only dismisses and posts no result.
        val tipTextView = (root.findViewById<View>(R.id.spotlight_text)).apply {
            setOnClickListener {
                callTracker(MailListTrackerSections.MAIL_SPOTLIGHT_DISMISSED_EVENT)
                dismissAllowingStateLoss()
            }
        }

        // Creating custom MaterialShapeDrawable to be able to
        // add round corner text view with arrow point at its end.
        val shapeModel = ShapeAppearanceModel.Builder()
            .setAllCorners(
                CornerFamily.ROUNDED,
                DeviceUtils.dpToPx(root.context, 12f)
            )
            .setTopEdge(
                OffsetFromEndEdgeTreatment(
                    TriangleEdgeTreatment(
                        DeviceUtils.dpToPx(tipTextView.context, 6f),
                        false
                    ), DeviceUtils.dpToPx(tipTextView.context, 11f)
                )
            )
            .build()
        // The elevation overlay colour follows the view's elevation, and the model below adds
        // rounded corners and an arrow on the top edge.
        val shapeDrawable = MaterialShapeDrawable.createWithElevationOverlay(
            tipTextView.context, tipTextView.elevation
        )
        shapeDrawable.shapeAppearanceModel = shapeModel
        tipTextView.background = shapeDrawable

        // Catches taps that the icon area and the tip do not consume.
        root.setOnClickListener {
            callTracker(MailListTrackerSections.MAIL_SPOTLIGHT_DISMISSED_EVENT)
            dismissAllowingStateLoss()
        }

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs each time the view is created, so the shown event fires again if the view is
        // rebuilt.
        callTracker(MailListTrackerSections.MAIL_SPOTLIGHT_SHOWN_EVENT)
    }

    private fun callTracker(trackerSection: HostTrackerSection) {
        tracker.callTracker(accountId, trackerSection)
    }

    companion object {
        const val REQUEST_KEY_MAIL_SPOTLIGHT_DIALOG = "REQUEST_KEY_MAIL_SPOTLIGHT_DIALOG"
        const val IS_EXPAND_CATEGORY_ICON_CLICKED = "is_expand_category_icon_clicked"

        private const val KEY_ACCOUNT_ID = "account_id"

        @JvmStatic
        fun show(fragment: Fragment, accountId: Long) {
            val dialog = MailSpotlightOverlay()
            // An invisible host fragment is logged as an error instead of showing the dialog.
            if (fragment.isVisible) {
                try {
                    dialog.arguments = bundleOf(KEY_ACCOUNT_ID to accountId)
                    // The class name is the tag, so the dialog can be found again in the manager.
                    dialog.show(
                        fragment.parentFragmentManager,
                        MailSpotlightOverlay::class.java.name
                    )
                } catch (e: IllegalStateException) {
                    // show() can throw IllegalStateException when the manager's state is already
                    // saved; the error is logged rather than crashing.
                    Timber.e(e, "Failed to show MailSpotlightOverlay")
                }
            } else {
                Timber.e(
                    IllegalStateException(
                        "Failed to show MailSpotlightOverlay, " +
                                "because the parent fragment was not visible"
                    )
                )
            }
        }
    }
}
