/*
 * Checks a name against Windows naming rules: length, forbidden and control characters, a trailing
 * dot or space, and reserved device names.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

object WinNameValidator {
    enum class FileNameValidation {
        VALID,
        INVALID_CHARACTERS,
        TOO_LONG,
    }

    const val MAX_LENGTH = 255
    const val INVALID_CHARACTERS = "\\/:*?\"<>|"
    private val reservedNames = Regex("(CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9])(\\..*)?", RegexOption.IGNORE_CASE)

    @JvmStatic
    fun getFileNameValidation(name: String): FileNameValidation = when {
        // Length is checked first, so a 300-character name that also holds a colon reports
        // TOO_LONG.
        name.length > MAX_LENGTH -> FileNameValidation.TOO_LONG
        name.any { it in INVALID_CHARACTERS || it < ' ' } -> FileNameValidation.INVALID_CHARACTERS
        // These cases also report INVALID_CHARACTERS. For example, con and COM1.txt fail, while
        // COM0 and CONSOLE pass.
        name.endsWith('.') || name.endsWith(' ') || reservedNames.matches(name) -> FileNameValidation.INVALID_CHARACTERS
        else -> FileNameValidation.VALID
    }
}
