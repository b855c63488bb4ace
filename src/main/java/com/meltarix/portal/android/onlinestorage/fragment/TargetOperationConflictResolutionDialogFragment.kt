/*
 * Asks the user how to settle conflicts found by a target operation: keep both (RENAME), replace
 * (OVERWRITE) or abort. newInstance puts the performer in a plain field, and the title, text and
 * conflict count in the arguments. An instance recreated by the framework has no performer, so it
 * dismisses itself. A chosen resolution is passed, together with the performer and the progress
 * strings, to the parent fragment if that fragment implements the callback.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.meltarix.portal.android.onlinestorage.fragment.resourcelist.targetoperation.GenericTargetOperationPerformer
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.TargetOperationConflictResolution

class TargetOperationConflictResolutionDialogFragment : DialogFragment() {

    interface TargetOperationConflictResolutionCallback {
        fun onOperationConflictResolved(
            performer: GenericTargetOperationPerformer,
            progressTitle: String,
            progressText: String,
            resolution: TargetOperationConflictResolution,
        )
    }

    /**
     * It is not kept in the bundle, so it is null in any instance the framework recreates.
     */
    private var performer: GenericTargetOperationPerformer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created without its performer (e.g. after a rotation): the fragment that opened it asks again with one.
        if (performer == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // count is used twice: once to pick the quantity form of the message and once as the
        // number filled into it.
        val count = args.getInt(ARG_COUNT)
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.cloud_conflict_title)
            .setMessage(resources.getQuantityString(R.plurals.cloud_conflict_message, count, count))
            .setPositiveButton(R.string.cloud_conflict_keep_both) { _, _ -> resolve(TargetOperationConflictResolution.RENAME) }
            .setNeutralButton(R.string.cloud_conflict_replace) { _, _ -> resolve(TargetOperationConflictResolution.OVERWRITE) }
            .setNegativeButton(R.string.cloud_alert_abort, null)
            .create()
    }

    /**
     * Only the parent fragment is told. A dialog shown from an activity, or from a parent without
     * the callback, reports nothing. The !! on title and text rely on newInstance having set them.
     */
    private fun resolve(resolution: TargetOperationConflictResolution) {
        val args = requireArguments()
        // A recreated instance has no performer, so nothing is reported.
        val performer = performer ?: return
        (parentFragment as? TargetOperationConflictResolutionCallback)
            ?.onOperationConflictResolved(performer, args.getString(ARG_TITLE)!!, args.getString(ARG_TEXT)!!, resolution)
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_TEXT = "text"
        private const val ARG_COUNT = "count"

        @JvmStatic
        fun newInstance(performer: GenericTargetOperationPerformer, title: String, text: String, numberOfConflicts: Int) =
            TargetOperationConflictResolutionDialogFragment().apply {
                // This is set after construction and outside the arguments, so it lives only as
                // long as this instance.
                this.performer = performer
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_TEXT, text)
                    putInt(ARG_COUNT, numberOfConflicts)
                }
            }
    }
}
