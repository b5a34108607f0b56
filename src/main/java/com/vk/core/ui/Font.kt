/*
 * Gives typefaces by role: medium sans-serif for primary text, the system default for secondary
 * text, and bold default for stickers.
 */
package com.vk.core.ui

import android.graphics.Typeface

/** The app's typefaces. */
class Font {
    companion object {
        fun primaryTypeface(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

        fun secondaryTypeface(): Typeface = Typeface.DEFAULT

        /** Hashtag and mention stickers. */
        fun getStickerTypeface(): Typeface = Typeface.DEFAULT_BOLD
    }
}
