/*
 * Shows a dialog in which the user types a name for a new folder or a new name for an existing
 * resource. The companion factories put the title, the event tag and, for renaming only, the
 * resource into the fragment arguments. onCreateDialog injects dependencies, reads those
 * arguments, inflates and binds the layout and wires the listeners before it builds the dialog. On
 * confirm, the name is validated and the result is posted on the event bus under the caller's tag.
 * The dialog then closes whether validation passed or not.
 */
package com.meltarix.portal.android.onlinestorage.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.meltarix.portal.android.lib.util.SoftwareKeyboardManager
import com.meltarix.portal.android.onlinestorage.injection.ComponentProvider
import com.meltarix.portal.android.onlinestorage.module.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.model.Resource
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment.ResourceNameUiLogic
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.ContainerHelper
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.DirectoryEditTextFilter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.WinNameValidator
import javax.inject.Inject
import org.apache.commons.io.FilenameUtils

class ResourceNameDialogFragment : DialogFragment() {
    private lateinit var name: EditText
    private lateinit var title: TextView
    private lateinit var closeButton: ImageButton
    private lateinit var nameInputLayout: TextInputLayout
    private lateinit var confirmButton: Button
    /**
     * Null means create-folder mode; it is only set from the arguments bundle, and it decides
     * which success result is posted.
     */
    private var resourceToRename: Resource? = null
    private val resourceNameUiLogic = ResourceNameUiLogic()
    private lateinit var titleText: String
    private lateinit var eventTag: String

    /**
     * Set by the injection call at the start of onCreateDialog, so it is available before any
     * confirm click can use it.
     */
    lateinit var resourceNameDialogEventBus: ResourceNameDialogEventBus
        @Inject set

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Injection comes first, then the arguments, then binding; setupUi reads the lateinit
        // views and argument fields, so it must run after all three.
        ComponentProvider.getApplicationComponent().inject(this)
        extractArguments()
        val dialogView = inflateView()
        bindViews(dialogView)
        setupUi()
        val builder = MaterialAlertDialogBuilder(requireActivity())
            .apply {
                setView(dialogView)
                setBackground(
                    AppCompatResources.getDrawable(
                        ContextThemeWrapper(requireContext(), R.style.Cloud_ThemeOverlay_CornerSize),
                        R.drawable.cloud_backup_dialog_background
                    )
                )
            }
        return builder.create()
    }

    private fun bindViews(dialogView: View) {
        title = dialogView.findViewById(R.id.foldername_dialog_title)
        name = dialogView.findViewById(R.id.foldername_textfield)
        closeButton = dialogView.findViewById(R.id.foldername_btn_close)
        confirmButton = dialogView.findViewById(R.id.foldername_dialog_confirm)
        nameInputLayout = dialogView.findViewById(R.id.foldername_edittext_container)
    }

    @SuppressLint("InflateParams")
    private fun inflateView(): View {
        val inflater = LayoutInflater.from(activity)
        // The null root is fine because the builder attaches the view through setView.
        return inflater.inflate(R.layout.cloud_dialog_resource_name, null)
    }

    private fun extractArguments() {
        // Title and event tag must both be present and non-null in the arguments, otherwise the !!
        // throws while the dialog is created.
        titleText = requireArguments().getString(ARG_TITLE)!!
        // In create mode this key is absent, so the value is null.
        resourceToRename = requireArguments().getParcelable(ARG_OLD_RESOURCE)
        eventTag = requireArguments().getString(ARG_EVENT_TAG)!!
    }

    private fun setupUi() {
        val filter = DirectoryEditTextFilter(activity)
        name.filters = arrayOf<InputFilter>(filter)
        title.text = titleText
        closeButton.setOnClickListener { dialog?.cancel() }
        val oldName = if (resourceToRename != null) {
            resourceToRename!!.name ?: ""
        } else {
            ""
        }
        // Keeps the old extension, dot included: "report.pdf" gives "pdf" and becomes ".pdf",
        // while "notes" gives "" and stays empty.
        var oldExtension = FilenameUtils.getExtension(oldName)
        oldExtension =
            if (oldExtension.isNotEmpty()) {
                ".$oldExtension"
            } else {
                oldExtension
            }
        // A val copy of the extension for the click lambda to capture.
        val finalOldExtension: String = oldExtension
        confirmButton.setOnClickListener {
            // ResourceNameUiLogic builds the name to check from the text field and the preserved
            // old extension.
            val enteredName = resourceNameUiLogic.getFullName(name, finalOldExtension)
            val error = validateName(enteredName)
            val result =
                if (error != null) {
                    ResourceNameDialogResult.Error(error)
                } else if (resourceToRename == null) {
                    ResourceNameDialogResult.SuccessCreating(enteredName)
                } else {
                    ResourceNameDialogResult.SuccessRenaming(resourceToRename!!, enteredName)
                }

            // Errors are posted too, so subscribers of eventTag get every outcome, including
            // failures.
            resourceNameDialogEventBus.post(eventTag, result)
            dialog?.cancel()
        }

        if (resourceToRename != null) {
            // Runs only when renaming; the old name and this browsable flag are passed to
            // ResourceNameUiLogic to set up the input state.
            val isBrowsable = ContainerHelper.isBrowsable(resourceToRename!!.resourceType, resourceToRename!!.resourceId)
            resourceNameUiLogic.setUiState(
                context,
                oldName,
                isBrowsable,
                nameInputLayout,
                name
            )
        }
        // Enter on key-down hides the keyboard and consumes the event; every other key event
        // returns false and goes on to the field.
        name.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER
            ) {
                SoftwareKeyboardManager.hideSoftwareKeyboard(activity)
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * Returns null when the name is acceptable; otherwise it returns the first error found: empty,
     * then invalid characters, then too long.
     */
    private fun validateName(theName: String): ResourceNameError? {
        // Skip leading and trailing characters up to and including the space, like String.trim()
        var startPos = 0
        var endPos = theName.length - 1
        var startPosFound = false
        // Trace "  a ": startPos moves from 0 to 2, then endPos drops from 3 to 2 at 'a' and the
        // loop breaks, leaving "a". With "   ", startPos passes endPos and the slice is empty;
        // with "", endPos is -1 and the loop never runs.
        while (startPos <= endPos) {
            val checkedChar = if (startPosFound) endPos else startPos
            // Any character at or below space counts, so control characters are stripped as well
            // as spaces.
            val isWhitespace = theName[checkedChar] <= ' '
            if (!startPosFound) {
                if (!isWhitespace) {
                    startPosFound = true
                } else {
                    startPos += 1
                }
            } else {
                if (!isWhitespace) {
                    break
                }
                endPos -= 1
            }
        }
        if (theName.subSequence(startPos, endPos + 1).toString() == "") {
            return ResourceNameError.NAME_IS_EMPTY
        } else {
            // The untrimmed name goes to the validator; trimming is used only for the emptiness
            // check.
            val validation = WinNameValidator.getFileNameValidation(theName)
            return when (validation) {
                WinNameValidator.FileNameValidation.INVALID_CHARACTERS -> {
                    ResourceNameError.NAME_NOT_VALID
                }

                WinNameValidator.FileNameValidation.TOO_LONG -> {
                    ResourceNameError.NAME_TOO_LONG
                }

                else -> {
                    null
                }
            }
        }
    }

    companion object {
        const val TAG: String = "ResourceNameDialogFragment"
        private const val ARG_TITLE: String = "title"
        /**
         * Despite the key's name, it stores the whole Resource parcelable, not just a name.
         */
        private const val ARG_OLD_RESOURCE: String = "old_name"
        private const val ARG_EVENT_TAG: String = "event_tag"

        /**
         * Creates a rename dialog; the resource argument makes confirm post SuccessRenaming.
         */
        fun newRenameInstance(
            context: Context,
            resource: Resource,
            eventTag: String?
        ): ResourceNameDialogFragment {
            val resourceNameDialogFragment = ResourceNameDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, context.getString(R.string.cloud_rename))
            args.putString(ARG_EVENT_TAG, eventTag)
            args.putParcelable(ARG_OLD_RESOURCE, resource)
            resourceNameDialogFragment.arguments = args
            return resourceNameDialogFragment
        }

        /**
         * Omits the resource argument, so resourceToRename stays null and confirm posts
         * SuccessCreating.
         */
        fun newCreateFolderInstance(
            context: Context,
            eventTag: String?
        ): ResourceNameDialogFragment {
            val resourceNameDialogFragment = ResourceNameDialogFragment()
            val args = Bundle()
            args.putString(ARG_TITLE, context.getString(R.string.cloud_enter_folder_name))
            args.putString(ARG_EVENT_TAG, eventTag)
            resourceNameDialogFragment.arguments = args
            return resourceNameDialogFragment
        }
    }
}
