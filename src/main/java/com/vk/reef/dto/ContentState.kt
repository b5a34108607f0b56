package com.vk.reef.dto

/** Playback content state; only its quality type is referred to. */
class ContentState {
    class Quality(val height: Int)
}
