package com.vk.profile.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import com.dalsaza.lite.R
import com.vk.core.util.AppContextHolder

object UiUtilities {
    /** A small drop-down arrow, as a one-character spannable to append to a label. */
    @JvmStatic
    fun getDropDownIcon(): CharSequence {
        val icon = ContextCompat.getDrawable(AppContextHolder.context, R.drawable.ic_dropdown_16)!!
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
        return SpannableString(" ").apply { setSpan(ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
