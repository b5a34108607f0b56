package com.vk.common.links

import android.text.SpannableString
import android.text.util.Linkify

object LinkParser {
    private val markup = Regex("""\[([^|\[\]]+)\|([^\[\]]+)]""")

    /** Replaces inline link markup "[target|text]" with its text, e.g. "[id1|Ann]" becomes "Ann". */
    @JvmStatic
    fun parse(text: CharSequence): CharSequence = markup.replace(text) { it.groupValues[2] }

    /** The text with web links clickable; with [allLinks] also e-mail addresses and phone numbers. */
    @JvmStatic
    fun toSpannable(text: CharSequence, allLinks: Boolean): CharSequence {
        val mask = if (allLinks) Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or Linkify.PHONE_NUMBERS else Linkify.WEB_URLS
        return SpannableString(text).also { Linkify.addLinks(it, mask) }
    }
}
