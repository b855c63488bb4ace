/*
 * Shows a feedback bottom sheet configured entirely from its arguments bundle. onCreateView fills
 * the texts from the parcelled FeedbackDialogConfig and shows the comment field only for EXTENDED.
 * When the app-start flag is set, it also marks the prompt as shown in the default preferences.
 * The positive and negative buttons report through send before dismissing; cancel only dismisses.
 */
package com.meltarix.portal.android.mail.feedbackdialog.ui

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.preference.PreferenceManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputLayout
import com.meltarix.portal.android.mail.feedbackdialog.domain.FeedbackDialogConfig
import com.meltarix.portal.android.mail.tracking.TrackerSection
import com.meltarix.portal.mail.maillist.MailListModule
import com.meltarix.portal.mail.maillist.R

/**
 * The lowercase name is sent as the uiversion label and the exact name is parcelled, so renaming a
 * constant changes both.
 */
enum class Versions {
    SIMPLE,
    EXTENDED,
}

enum class FeedbackTrackerSections : TrackerSection {
    FEEDBACK_SENT,
    FEEDBACK_DECLINED,
}

class FeedbackBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Rereads the arguments on every access. requireArguments throws when none are set, and the !!
     * throws when no config was stored.
     */
    private val config: FeedbackDialogConfig
        get() = requireArguments().getParcelable(ARG_CONFIG)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.feedback_bottom_sheet, container, false)
        // Reads the config once for the whole setup rather than going through the getter each
        // time.
        val config = config
        view.findViewById<TextView>(R.id.feedback_title).text = config.title
        view.findViewById<TextView>(R.id.feedback_subtitle).text = config.subtitle
        view.findViewById<TextView>(R.id.feedback_warning).text = config.warningText
        val commentLayout = view.findViewById<TextInputLayout>(R.id.feedback_comment_layout)
        commentLayout.hint = config.textFieldLabel
        commentLayout.helperText = config.userCommentText
        // In SIMPLE mode the comment layout is hidden, but the positive button still reads its
        // EditText; a blank text adds no comment label.
        val extended = config.uiVersion == Versions.EXTENDED
        commentLayout.visibility = if (extended) View.VISIBLE else View.GONE
        view.findViewById<Button>(R.id.feedback_positive).apply {
            text = config.positiveButton
            setOnClickListener {
                val comment = view.findViewById<EditText>(R.id.feedback_comment).text.toString()
                send(FeedbackTrackerSections.FEEDBACK_SENT, comment)
                Toast.makeText(requireContext(), R.string.feedback_sent, Toast.LENGTH_SHORT).show()
                dismiss()
            }
        }
        view.findViewById<Button>(R.id.feedback_negative).apply {
            text = config.negativeButton
            setOnClickListener {
                send(FeedbackTrackerSections.FEEDBACK_DECLINED, "")
                dismiss()
            }
        }
        view.findViewById<Button>(R.id.feedback_cancel).apply {
            text = config.cancelButton
            setOnClickListener { dismiss() }
        }
        // Runs whenever the view is created, not on a button press, so the prompt counts as shown
        // even if the user leaves without answering. A missing flag reads as false.
        if (requireArguments().getBoolean(ARG_APP_START)) {
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putBoolean(requireArguments().getString(ARG_PREF_KEY), true).apply()
        }
        return view
    }

    /**
     * Builds a query-style label. For example, campaign oneinbox, variant userclick, userID u1,
     * EXTENDED and the comment "too slow" give
     * campaign=oneinbox&variant=userclick&testgroups=u1&uiversion=extended&comment=too%20slow.
     * Only userID and comment are URL-encoded.
     */
    private fun send(section: TrackerSection, comment: String) {
        val config = config
        val labels = "campaign=${config.campaign}&variant=${config.variant}&testgroups=${Uri.encode(config.userID)}" +
            "&uiversion=${config.uiVersion.name.lowercase()}" + if (comment.isBlank()) "" else "&comment=${Uri.encode(comment)}"
        MailListModule.getMailListInjectionComponent().tracker().callTracker(config.accountId, section, labels)
    }

    companion object {
        const val TAG = "feedback_dialog"
        private const val ARG_PREF_KEY = "feedback_shown_pref_key"
        private const val ARG_CONFIG = "feedback_dialog_ui_config"
        private const val ARG_APP_START = "feedback_dialog_app_start"

        @JvmStatic
        fun showDialog(args: Bundle, fragmentManager: FragmentManager) {
            FeedbackBottomSheetDialog().apply { arguments = args }.show(fragmentManager, TAG)
        }
    }
}
