/*
 * Autoplay playback settings; DEFAULT, a shared instance, turns looping off.
 */
package com.vk.libvideo.autoplay

data class AutoPlayConfig(val loop: Boolean = false) {
    companion object {
        @JvmField
        val DEFAULT = AutoPlayConfig()
    }
}
