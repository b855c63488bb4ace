/*
 * Shows a dialog where the user types the name of a new folder or a new name for an existing
 * resource, then reports the result to a host. The companion factories pack the title, old name,
 * resource id, parent id and browsable flag into the fragment arguments. onCreateDialog reads
 * those arguments, inflates and binds the views, then wires the listeners. On confirm, the typed
 * name plus the old extension goes through isNameValid, which reports any failure through the
 * callback. A valid name goes to onCreateFolder when no resource id was given, otherwise to
 * onRename.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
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
import com.meltarix.portal.android.onlinestorage.module.cloudcore.R
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.DirectoryEditTextFilter
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.NameDialogCallback
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils.WinNameValidator
import org.apache.commons.io.FilenameUtils

/**
 * Use ResourceNameDialogFragment
 */
@Deprecated("Use ResourceNameDialogFragment")
class NameDialogFragment : DialogFragment() {

    private lateinit var title: TextView
    private lateinit var name: EditText
    private lateinit var confirmButton: Button
    private lateinit var closeButton: ImageButton
    /**
     * Set in extractArguments, which must run before setupNameUIOptions reads it, or the lateinit
     * access throws.
     */
    private lateinit var titleText: String

    private lateinit var nameInputLayout: TextInputLayout
    /**
     * A null value selects the create-folder path on confirm; a non-null value selects rename.
     */
    private var resourceId: String? = null
    private var parentContainerId: String? = null
    private val resourceNameUiLogic = ResourceNameUiLogic()

    /**
     * Whitespace and control characters (anything <= ' ') are trimmed only for the emptiness
     * check, so "   " triggers onNameIsNull, while the validator still receives the untrimmed
     * name. Every validator result other than INVALID_CHARACTERS or TOO_LONG counts as valid.
     */
    private fun isNameValid(theName: String): Boolean {
        val origName = theName.trim { it <= ' ' }
        if (origName == "") {
            getCallback().onNameIsNull()
            return false
        }
        val windowsNameValidation = WinNameValidator.getFileNameValidation(theName)
        when (windowsNameValidation) {
            WinNameValidator.FileNameValidation.INVALID_CHARACTERS -> {
                getCallback().onNameNotValid()
                return false
            }
            WinNameValidator.FileNameValidation.TOO_LONG -> {
                getCallback().onNameTooLong()
                return false
            }
            else -> return true
        }
    }

    /**
     * The order matters: extractArguments fills the fields that later steps read, and initUI must
     * bind the lateinit views before setupNameUIOptions touches them.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val (title, browsable, oldName) = extractArguments()
        val dialogView = inflateView()
        initUI(dialogView)
        setupNameUIOptions(oldName, browsable)
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setView(dialogView)

        builder.setBackground(
            AppCompatResources.getDrawable(
                ContextThemeWrapper(
                    requireContext(),
                    R.style.Cloud_ThemeOverlay_CornerSize
                ),
                R.drawable.cloud_backup_dialog_background
            )
        )
        return builder.create()
    }

    private fun setupNameUIOptions(
        oldName: String?,
        browsable: Boolean
    ) {
        // Assigning the array replaces any filters already on the field with this single one.
        val directoryEditTextFilter = DirectoryEditTextFilter(activity)
        name.filters = arrayOf<InputFilter>(directoryEditTextFilter)

        resourceNameUiLogic.setUiState(context, oldName, browsable, nameInputLayout, name)
        title.text = titleText
        closeButton.setOnClickListener { dialog?.cancel() }

        // The extension comes from the old name, so "report.pdf" gives "pdf" and becomes ".pdf",
        // while "notes" gives "" and stays empty. In create-folder mode the old name is null, and
        // the null check turns the result into "".
        var extension = FilenameUtils.getExtension(oldName)
        if (extension == null) {
            extension = ""
        }
        if (extension.isNotEmpty()) {
            extension = ".$extension"
        }

        confirmButton.setOnClickListener(View.OnClickListener {
            // The extension is computed once during setup and captured here, so every confirm
            // appends the same suffix.
            val newName = resourceNameUiLogic.getFullName(name, extension)

            // On an invalid name the dialog stays open so the user can correct it; the callback
            // has already been told why the name failed.
            if (isNameValid(newName)) {
                val id = resourceId
                // The property is copied to a local so the null check smart-casts for the onRename
                // call.
                if (id == null) {
                    getCallback().onCreateFolder(newName, parentContainerId)
                } else {
                    getCallback().onRename(id, newName)
                }
                dialog?.cancel()
            }
        })

        // Enter is consumed only on key down, where it just hides the keyboard; every other key
        // returns false and reaches the field normally.
        name.setOnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        SoftwareKeyboardManager.hideSoftwareKeyboard(activity)
                        return@setOnKeyListener true
                    }
                    else -> {
                    }
                }
            }
            false
        }
    }

    private fun initUI(dialogView: View?) {
        // The lookups assume the inflated layout contains all five ids; a missing id fails the
        // lateinit assignment for non-null types.
        title = dialogView!!.findViewById(R.id.foldername_dialog_title)
        name = dialogView.findViewById(R.id.foldername_textfield)
        confirmButton = dialogView.findViewById(R.id.foldername_dialog_confirm)
        closeButton = dialogView.findViewById(R.id.foldername_btn_close)
        nameInputLayout = dialogView.findViewById(R.id.foldername_edittext_container)
    }

    /**
     * With a null root the layout parameters of the root view are dropped; the dialog builder
     * attaches the view to its own container.
     */
    @SuppressLint("InflateParams")
    private fun inflateView(): View =
        LayoutInflater.from(activity).inflate(R.layout.cloud_dialog_resource_name, null)

    private fun extractArguments(): Triple<String, Boolean, String?> {
        resourceId = requireArguments().getString(ARG_RESOURCE_ID)
        parentContainerId = requireArguments().getString(ARG_PARENT_CONTAINER_ID)
        // A title is required: both factories set one, and the !! throws if it is absent.
        titleText = requireArguments().getString(ARG_TITLE)!!
        // getBoolean returns false when the key is absent, which is the create-folder case because
        // that factory never puts it.
        val browsable = requireArguments().getBoolean(ARG_IS_BROWSABLE)
        val oldName = requireArguments().getString(ARG_OLD_NAME)
        return Triple(titleText, browsable, oldName)
    }

    /**
     * The dialog exists by this point, so the window can ask for the soft keyboard to be shown
     * when the dialog appears.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog!!.window!!
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * Resolved on every call rather than cached: a parent fragment that implements the callback
     * wins over the activity.
     */
    private fun getCallback(): NameDialogCallback {
        val parentFragment = parentFragment
        if (parentFragment is NameDialogCallback) {
            return parentFragment
        } else if (activity is NameDialogCallback) {
            return activity as NameDialogCallback
        } else {
            // No host implements the callback, so results are ignored.
            return object : NameDialogCallback {
                override fun onNameIsNull() {
                }

                override fun onNameTooLong() {
                }

                override fun onNameNotValid() {
                }

                override fun onCreateFolder(name: String, parentContainerId: String?) {
                }

                override fun onRename(resourceId: String, name: String) {
                }
            }
        }
    }

    companion object {
        /**
         * Public so that callers can use it as the fragment tag when showing the dialog.
         */
        const val TAG = "NameDialogFragment"

        private const val ARG_TITLE = "title"
        private const val ARG_OLD_NAME = "old_name"
        private const val ARG_RESOURCE_ID = "resource_id"
        private const val ARG_PARENT_CONTAINER_ID = "parent_id"
        private const val ARG_IS_BROWSABLE = "is_browsable"

        /**
         * Creates a new instance of the dialog to enter the name of a folder.
         */
        @JvmStatic
        fun newCreateFolderInstance(
            context: Context,
            parentContainerId: String?
        ): NameDialogFragment {
            val fragment = NameDialogFragment()
            val arguments = Bundle().apply {
                putString(ARG_TITLE, context.getString(R.string.cloud_enter_folder_name))
                // The null old name makes the confirm step append no extension.
                putString(ARG_OLD_NAME, null)
                putString(ARG_RESOURCE_ID, null)
                putString(ARG_PARENT_CONTAINER_ID, parentContainerId)
            }
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Creates a new instance of the dialog to rename a resource.
         */
        @JvmStatic
        fun newRenameInstance(
            context: Context,
            oldName: String?,
            resourceKey: String?,
            parentContainerId: String?,
            browsable: Boolean
        ): NameDialogFragment {
            val fragment = NameDialogFragment()
            val arguments = Bundle().apply {
                putString(ARG_TITLE, context.getString(R.string.cloud_rename))
                putString(ARG_OLD_NAME, oldName)
                // If resourceKey is null, confirming takes the create-folder path even though the
                // title says rename.
                putString(ARG_RESOURCE_ID, resourceKey)
                putString(ARG_PARENT_CONTAINER_ID, parentContainerId)
                putBoolean(ARG_IS_BROWSABLE, browsable)
            }
            fragment.arguments = arguments
            return fragment
        }
    }
}
