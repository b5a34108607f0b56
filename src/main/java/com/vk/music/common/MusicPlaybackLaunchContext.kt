/*
 * A closed set of playback sources: the private constructor leaves the six companion instances as
 * the only ones, and getSourceName gives the string the podcast builders store under "ref".
 */
package com.vk.music.common

/** Where playback was started from. */
class MusicPlaybackLaunchContext private constructor(private val sourceName: String) {
    fun getSourceName(): String = sourceName

    companion object {
        @JvmField val USER_STATUS = MusicPlaybackLaunchContext("user_status")
        @JvmField val GROUP_STATUS = MusicPlaybackLaunchContext("group_status")
        @JvmField val USER_AUDIOS = MusicPlaybackLaunchContext("user_audios")
        @JvmField val GROUP_AUDIOS = MusicPlaybackLaunchContext("group_audios")
        @JvmField val USER_PODCASTS = MusicPlaybackLaunchContext("user_podcasts")
        @JvmField val GROUP_PODCASTS = MusicPlaybackLaunchContext("group_podcasts")
    }
}
