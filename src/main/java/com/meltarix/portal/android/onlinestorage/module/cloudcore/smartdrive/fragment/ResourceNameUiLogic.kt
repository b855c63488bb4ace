/*
 * Prepares the name field of a name dialog and rebuilds the full name. setUiState shows the old
 * name's base as editable text and its extension as a fixed suffix. getFullName appends a given
 * extension to the typed text.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.fragment

import android.content.Context
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.meltarix.portal.android.onlinestorage.module.cloudcore.R
import org.apache.commons.io.FilenameUtils

class ResourceNameUiLogic {

    /** The typed name with the old extension; a blank name stays as typed, so that the dialog's empty check sees it. */
    fun getFullName(editText: EditText, extension: String): String =
        editText.text.toString().let { if (it.isBlank()) it else it + extension }

    fun setUiState(context: Context?, oldName: String?, browsable: Boolean, inputLayout: TextInputLayout, editText: EditText) {
        val name = oldName ?: ""
        // For report.pdf, the text becomes report and the suffix .pdf. A name without an extension
        // gets an empty extension and no suffix.
        val extension = FilenameUtils.getExtension(name)
        editText.setText(FilenameUtils.removeExtension(name))
        // Puts the cursor at the end of the base name.
        editText.setSelection(editText.text.length)
        inputLayout.suffixText = if (extension.isEmpty()) null else ".$extension"
        // Shows the folder hint when the item is browsable or there is no old name, and the file
        // hint otherwise. A null context leaves the hint null.
        inputLayout.hint = context?.getString(if (browsable || oldName == null) R.string.cloud_folder_name else R.string.cloud_file_name)
    }
}
