// Stand-in for the Vigo analytics SDK: the player events a session takes.
package vigo.sdk.listeners

import vigo.sdk.content.VigoPlayerStates

interface VigoPlayerListener {
    fun onPlayerError(e: Throwable)
    fun onLoadingChanged(isLoading: Boolean)
    fun onPositionDiscontinuity(reason: Int, contentPosition: Long, duration: Long, position: Long)
    fun onTracksChanged(auto: Boolean, bitrate: Int, height: Int, duration: Long, position: Long)
    fun onPlayerStateChanged(playWhenReady: Boolean, state: VigoPlayerStates, duration: Long, position: Long, bufferedPercent: Int)
    fun onPlayerPlay(duration: Long, position: Long)
    fun onPlayerPaused(duration: Long, position: Long)
    fun onPlayerRelease(duration: Long, position: Long)
}
