package com.vk.emoji

class Emoji private constructor() {
    // There is no emoji image set, so the text comes back unchanged.
    fun replaceEmoji(text: CharSequence?): CharSequence = text ?: ""

    companion object {
        private val shared = Emoji()

        @JvmStatic
        fun instance(): Emoji = shared
    }
}
