/*
 * Shows a one-screen onboarding bubble whose texts and account id travel in the fragment's
 * arguments Bundle. newInstance packs a BubbleOnBoardingFragmentViewDetails into that Bundle under
 * the companion's keys, and onCreateView reads the Bundle back to fill the tag, text, description
 * and both buttons. Both buttons run the same close step. That step records through the mail list
 * module's adapter that the dialog was shown for the account, schedules this fragment's removal,
 * and then has the adapter drop the bubble container background and finish onboarding. Create the
 * fragment only through newInstance, because requireArguments throws when no Bundle was set.
 */
package com.meltarix.portal.mail.maillist.view.oneinbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.mail.maillist.R

/**
 * The texts shown in the bubble, and the id of the account whose "dialog shown" flag is set when
 * the bubble closes.
 */
data class BubbleOnBoardingFragmentViewDetails(
    val tooltipTag: String,
    val bubbleText: String,
    val description: String,
    val buttonTitle: String,
    val optOutTitle: String,
    val accountId: Long,
)

class BubbleOnboardingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bubble_onboarding, container, false)
        // This throws IllegalStateException when the fragment was built without arguments. A key
        // missing from the Bundle gives null, which the views show as empty text.
        val args = requireArguments()
        view.findViewById<TextView>(R.id.bubble_tag).text = args.getString(ARG_TAG)
        view.findViewById<TextView>(R.id.bubble_text).text = args.getString(ARG_TEXT)
        view.findViewById<TextView>(R.id.bubble_description).text = args.getString(ARG_DESCRIPTION)
        view.findViewById<Button>(R.id.bubble_button).apply {
            text = args.getString(ARG_BUTTON)
            setOnClickListener { close() }
        }
        // The opt-out button only gets its own label. Its click runs the same close step as the
        // main button, so both record the dialog as shown.
        view.findViewById<Button>(R.id.bubble_opt_out).apply {
            text = args.getString(ARG_OPT_OUT)
            setOnClickListener { close() }
        }
        return view
    }

    /**
     * The order matters: the shown flag is stored first, so it is persisted even though the
     * fragment's removal is already scheduled when the adapter finishes onboarding.
     */
    private fun close() {
        // The activity is captured before the removal, so the two adapter calls after the
        // transaction do not have to look it up again.
        val activity = requireActivity()
        val adapter = MailListModule.getMailListInjectionComponent().moduleAdapter
        // The account id comes from the arguments. If the id was never put there, getLong gives 0.
        adapter.setOneInboxOnBoardingDialogShown(requireArguments().getLong(ARG_ACCOUNT_ID), true)
        // commit is asynchronous: the fragment is removed on a later pass of the main thread, not
        // before the next line.
        parentFragmentManager.beginTransaction().remove(this).commit()
        adapter.removeBubbleTipContainerBackground(activity)
        adapter.onOneInboxOnBoardingCompleted(activity)
    }

    companion object {
        private const val ARG_TAG = "tag"
        private const val ARG_TEXT = "text"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_BUTTON = "button"
        private const val ARG_OPT_OUT = "opt_out"
        private const val ARG_ACCOUNT_ID = "account_id"

        /**
         * This exposes newInstance as a static method to Java callers.
         */
        @JvmStatic
        fun newInstance(details: BubbleOnBoardingFragmentViewDetails) = BubbleOnboardingFragment().apply {
            // Each field of the details maps to the key that onCreateView and close read back.
            arguments = bundleOf(
                ARG_TAG to details.tooltipTag, ARG_TEXT to details.bubbleText, ARG_DESCRIPTION to details.description,
                ARG_BUTTON to details.buttonTitle, ARG_OPT_OUT to details.optOutTitle, ARG_ACCOUNT_ID to details.accountId,
            )
        }
    }
}
