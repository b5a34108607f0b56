package com.vk.im.ui.components.common

import com.dalsaza.lite.R

/** What can be done with a dialog. */
enum class DialogAction(val titleRes: Int) {
    AUDIO_BTN_AUDIO_CALL(R.string.call_audio),
    AUDIO_BTN_VIDEO_CALL(R.string.call_video),
    VIDEO_BTN_VIDEO_CALL(R.string.call_video)
}
