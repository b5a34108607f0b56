package com.vk.music.player

import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext

interface PlayerModel {
    fun isCurrentTrack(track: MusicTrack): Boolean
    fun play(track: MusicTrack, queue: List<MusicTrack>, context: MusicPlaybackLaunchContext)
}

/** Playback is a device: this player keeps the track it was told to play, and makes no sound. */
object LocalPlayerModel : PlayerModel {
    var current: MusicTrack? = null
        private set

    override fun isCurrentTrack(track: MusicTrack) = track == current

    override fun play(track: MusicTrack, queue: List<MusicTrack>, context: MusicPlaybackLaunchContext) {
        current = track
    }
}
