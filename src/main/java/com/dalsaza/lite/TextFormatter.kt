/*
 * Wraps a string in a SpannableString with one bold span covering all of it, from index 0 to its
 * length.
 */
package com.dalsaza.lite

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

object TextFormatter {
    /** The text in bold. */
    @JvmStatic
    fun highlight(text: String): CharSequence =
        SpannableString(text).apply { setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
}
