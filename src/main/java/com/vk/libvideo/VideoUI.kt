package com.vk.libvideo

import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.media.player.video.view.VideoTextureView

/** A place in the UI that shows a video which the autoplay plays by its config. */
interface VideoUI {
    fun getVideoConfig(): AutoPlayConfig

    fun getVideoView(): VideoTextureView?

    fun setFocusController(controller: VideoFocusController)

    fun setVideoFocused(focused: Boolean)

    /** A list holder that has a video UI. */
    interface Holder {
        fun getVideoUi(): VideoUI
    }
}
