package com.vk.core.utils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dalsaza.lite.R
import com.vk.dto.common.VerifyInfo

object VerifyInfoHelper {
    /** The badge's colours: on the normal background or on a cover. */
    enum class Theme { NORMAL, WHITE }

    /** The verification badge for [theme], or null when the profile is not verified. */
    @JvmStatic
    fun getVerifiedIcon(info: VerifyInfo, context: Context, theme: Theme): Drawable? {
        if (!info.isVerified()) return null
        return ContextCompat.getDrawable(context, if (theme == Theme.WHITE) R.drawable.ic_verified_white_16 else R.drawable.ic_verified_16)
    }
}
