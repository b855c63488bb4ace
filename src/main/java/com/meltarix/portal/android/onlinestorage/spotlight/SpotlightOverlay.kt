/*
 * Shows a full-screen, translucent, undimmed dialog that spotlights one screen element and shows a
 * hint bubble next to it. newInstance stores the Spotlight in the arguments. onCreateDialog
 * injects the tracker and takes the parent fragment as the Callback, then onCreateView reads the
 * Spotlight back. onCreateView gets the layout, scrim cutout and bubble shape from
 * SpotlightOverlayParameters and connects the clicks. onCreateView relies on onCreateDialog having
 * already set tracker and callback.
 */
package com.meltarix.portal.android.onlinestorage.spotlight

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.shape.MaterialShapeDrawable
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.spotlight.SpotlightManager.Spotlight
import com.meltarix.portal.android.onlinestorage.tracking.Tracker
import com.meltarix.portal.android.onlinestorage.tracking.TrackerSection
import javax.inject.Inject

class SpotlightOverlay : DialogFragment() {

    @Inject
    internal lateinit var tracker: Tracker

    private lateinit var callback: Callback

    interface Callback {
        fun onSpotlightClicked(spotlight: SpotlightManager.Spotlight)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val component = ComponentProvider.getApplicationComponent()
        component.inject(this)

        val parentFragment = parentFragment
        // The cast throws unless this overlay is shown as a child of a fragment that implements
        // Callback.
        callback = parentFragment as Callback
        return Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar).apply {
            // The dim amount is zero, so any darkening comes only from the cutout drawable set on
            // the root view.
            window?.setDimAmount(0f)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This reads the value stored by newInstance, so an instance created any other way fails
        // here.
        val spotlight = requireArguments().getSerializable(EXTRA_SPOTLIGHT_NAME) as Spotlight
        // The hint-shown event is tracked only for GEO_SEARCH, and again each time the view is
        // recreated.
        if (spotlight == Spotlight.GEO_SEARCH) {
            tracker.callTracker(TrackerSection.TIMELINE_SEARCH_HINT_SHOWN)
        }
        SpotlightOverlayParameters(requireContext(), spotlight).also { parameters ->
            val themedInflater = inflater.cloneInContext(context)
            val view = themedInflater.inflate(parameters.layoutRes, container, false)
            view.findViewById<View>(R.id.root).background = parameters.cutoutDrawable
            view.findViewById<View>(R.id.icon_area).setOnClickListener {
                // The overlay is dismissed before the callback runs, and the state-loss variant
                // lets dismissal go ahead even after the host's state has been saved.
                dismissAllowingStateLoss()
                callback.onSpotlightClicked(spotlight)
            }
            // Tapping the bubble text acts the same as tapping the icon area: it dismisses the
            // overlay and then notifies the callback.
            val textView = view.findViewById<TextView>(R.id.text).apply {
                parameters.setBottomMarginForText(this)
                setOnClickListener {
                    dismissAllowingStateLoss()
                    callback.onSpotlightClicked(spotlight)
                }
            }
            val bubbleShape = parameters.bubbleShape
            // The bubble background uses the elevation overlay at the text's elevation, and its
            // outline comes from bubbleShape, which includes the triangular pointer.
            textView.background = MaterialShapeDrawable.createWithElevationOverlay(
                textView.context,
                textView.elevation
            ).apply { shapeAppearanceModel = bubbleShape }
            // Taps anywhere else only dismiss the overlay, because the icon area and the text
            // handle their own clicks.
            view.setOnClickListener {
                dismissAllowingStateLoss()
            }
            return view
        }
    }

    companion object {
        private const val EXTRA_SPOTLIGHT_NAME = "extra_spotlight_name"
        const val TAG = "SpotlightOverlay"

        /**
         * The Spotlight is passed through the arguments Bundle so that it survives fragment
         * recreation.
         */
        fun newInstance(spotlight: Spotlight): SpotlightOverlay {
            return SpotlightOverlay().also {
                val args = Bundle().apply {
                    putSerializable(EXTRA_SPOTLIGHT_NAME, spotlight)
                }
                it.arguments = args
            }
        }
    }
}
