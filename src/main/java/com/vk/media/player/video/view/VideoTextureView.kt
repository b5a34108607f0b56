// A stand-in for the video player's surface: video playback is a device, so this view plays
// nothing and only keeps the playing state that the autoplay sets.
package com.vk.media.player.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

class VideoTextureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextureView(context, attrs) {
    var isPlaying = false
        private set
    var isLooping = false
        private set

    fun play(loop: Boolean) {
        isPlaying = true
        isLooping = loop
    }

    fun pause() {
        isPlaying = false
    }
}
