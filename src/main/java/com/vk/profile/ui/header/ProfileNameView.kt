package com.vk.profile.ui.header

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/** A profile's name, cut with an ellipsis to fit. */
class ProfileNameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    /** Shows [text] and then [suffix] (if any), on one line unless [multiline]. */
    fun setEllipsizedText(text: CharSequence, suffix: CharSequence?, multiline: Boolean) {
        maxLines = if (multiline) Int.MAX_VALUE else 1
        ellipsize = TextUtils.TruncateAt.END
        setText(if (suffix == null) text else TextUtils.concat(text, suffix))
    }
}
