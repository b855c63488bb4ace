/*
 * An input filter that drops the characters WinNameValidator forbids, and control characters, from
 * typed or pasted text.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.utils

import android.content.Context
import android.text.InputFilter
import android.text.Spanned

class DirectoryEditTextFilter(@Suppress("UNUSED_PARAMETER") context: Context?) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filterNot { it in WinNameValidator.INVALID_CHARACTERS || it < ' ' }
        // Returning null keeps the input unchanged. Otherwise the shortened text is inserted, so
        // pasting a:b yields ab.
        return if (kept.length == end - start) null else kept
    }
}
