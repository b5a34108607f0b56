package com.vk.core.extensions

object StringExt {
    @JvmStatic
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}

fun CharSequence?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/**
 * Drops what a cut can leave dangling: a high surrogate or zero-width joiner at the end, a low
 * surrogate at the start. The rest can then be measured and drawn.
 */
fun String.sanitize(): String {
    var end = length
    while (end > 0 && (this[end - 1].isHighSurrogate() || this[end - 1] == '\u200D')) end--
    var start = 0
    while (start < end && this[start].isLowSurrogate()) start++
    return substring(start, end)
}
