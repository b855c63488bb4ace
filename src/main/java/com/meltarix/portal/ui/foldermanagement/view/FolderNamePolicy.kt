package com.meltarix.portal.ui.foldermanagement.view

/**
 * What a brand's mail server takes as a folder name: [validChars] is the pattern of one valid
 * character, [maxLength] the longest name. The brand table is not reproduced, so every brand gets
 * the plain policy: letters, digits, spaces and common punctuation, but no path separator.
 */
class FolderNamePolicy(val validChars: String, val maxLength: Int) {
    companion object {
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun ofBrand(brand: String?) = FolderNamePolicy("[\\p{L}\\p{N} ._,&()+-]", 40)
    }
}

/** Tells the characters of [validChars] (a one-character pattern) from the others. */
class FolderNameValidator(validChars: String) {
    private val pattern = Regex(validChars)

    fun isValid(char: Char) = pattern.matches(char.toString())
}

/** Drops the characters that the validator refuses from what is typed or pasted. */
class ValidatorInputFilter(private val validator: FolderNameValidator) : android.text.InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: android.text.Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter(validator::isValid)
        return if (kept.length == end - start) null else kept
    }
}
