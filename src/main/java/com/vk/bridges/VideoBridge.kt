package com.vk.bridges

import com.vk.core.preference.Preference

/** Video settings other parts ask for: the alternative mode is the "video_alternative" preference. */
object VideoBridge {
    @JvmStatic
    fun instance(): VideoBridge = this

    fun isAlternative(): Boolean = Preference.getSharedPreferences().getBoolean("video_alternative", false)
}
