/*
 * Reports the playback of one video at a time to a session. start picks a service id from the live
 * and autoplay flags and the bridge's alternative mode, stops the previous session and builds a
 * new one. The new session's heartbeat pulls duration, position and buffering from the
 * PlaybackInfo provider. Player callbacks are forwarded to that session's listener as tasks on the
 * shared scheduled executor. setProvider must be called before play, pause, release or any
 * heartbeat, because those read the lateinit provider and would throw if it is unset.
 */
package com.vk.vigo

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.vk.bridges.VideoBridge
import com.vk.core.concurrent.VkExecutors
import com.vk.log.L
import com.vk.reef.dto.ContentState
import vigo.sdk.VigoSession
import vigo.sdk.content.VigoPlayerStates
import vigo.sdk.listeners.VigoHeartbeatDataProvider
import vigo.sdk.listeners.VigoPlayerListener

class VigoVideo {
    /**
     * Source of playback figures, read both by the heartbeat and by the play, pause and release
     * snapshots.
     */
    interface PlaybackInfo {
        val duration: Long
        val currentPosition: Long
        val bufferedPercentage: Int
    }

    /**
     * Replaced inside startSession, which runs on the executor; stays null until the first start
     * with Vigo enabled.
     */
    private var session: VigoSession? = null
    private lateinit var provider: PlaybackInfo
    private var playerListener: VigoPlayerListener? = null
    /**
     * Last started video id; start compares against it so that repeating the same id keeps the
     * running session.
     */
    private var videoId: String? = null

    /**
     * Live takes precedence over autoplay; for example, isLive=true with isAutoPlay=true and no
     * alternative mode gives S_5D22.
     */
    private fun resolveSvcId(isAutoPlay: Boolean, isLive: Boolean, referrer: String): Vigo.SVCID {
        return when {
            isLive -> if (VideoBridge.instance().isAlternative()) Vigo.SVCID.S_5D62 else Vigo.SVCID.S_5D22
            isAutoPlay -> if (VideoBridge.instance().isAlternative()) Vigo.SVCID.S_5D61 else Vigo.SVCID.S_5D19
            else -> if (VideoBridge.instance().isAlternative()) Vigo.SVCID.S_5D60 else Vigo.SVCID.S_5D18
        }
    }

    fun setHost(uri: Uri) = runOnExecutor { session?.setHost(uri) }

    fun onPlayerError(e: Throwable) = runOnExecutor { playerListener?.onPlayerError(e) }

    /**
     * Unknown state codes fall back to idle; for example, 0 or 5 gives STATE_IDLE, just like 1.
     */
    private fun toPlayerState(state: Int): VigoPlayerStates = when (state) {
        2 -> VigoPlayerStates.STATE_BUFFERING
        4 -> VigoPlayerStates.STATE_ENDED
        1 -> VigoPlayerStates.STATE_IDLE
        3 -> VigoPlayerStates.STATE_READY
        else -> VigoPlayerStates.STATE_IDLE
    }

    fun onLoadingChanged(isLoading: Boolean) = runOnExecutor {
        playerListener?.onLoadingChanged(isLoading)
    }

    fun onPositionDiscontinuity(reason: Int, playerContentPosition: Long, duration: Long, position: Long) {
        runOnExecutor { playerListener?.onPositionDiscontinuity(reason, playerContentPosition, duration, position) }
    }

    fun onTracksChanged(auto: Boolean, bitrate: Int, height: Int, duration: Long, position: Long) {
        runOnExecutor { playerListener?.onTracksChanged(auto, bitrate, height, duration, position) }
    }

    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int, duration: Long, position: Long, bufferedPercent: Int) {
        runOnExecutor {
            playerListener?.onPlayerStateChanged(
                playWhenReady,
                toPlayerState(playbackState),
                duration,
                position,
                bufferedPercent
            )
        }
    }

    /**
     * The heartbeat object reads provider on each call, so a provider swapped in by setProvider
     * takes effect at the next heartbeat.
     */
    private fun startSession(url: String, videoId: String, initPosition: Int, id: Vigo.SVCID) {
        session = Vigo.sessionBuilder().build(id.code)
        playerListener = session?.startWithoutPlayer(
            null,
            videoId,
            initPosition.toByte(),
            false,
            object : VigoHeartbeatDataProvider {
                override fun getDuration(): Long {
                    L.debug("vigox")
                    return provider.duration
                }

                override fun getBufferedPercentage(): Int {
                    return provider.bufferedPercentage
                }

                override fun getCurrentPosition(): Long {
                    return provider.currentPosition
                }
            },
            Handler(Looper.getMainLooper())
        )
    }

    /**
     * Only the second value of size is sent, as a Short; quality goes through mapPercent, so -2 is
     * reported as 100.
     */
    fun onQualityChanged(quality: Int, size: Pair<Int, Int>, qualityInfo: ContentState.Quality) {
        runOnExecutor {
            session?.bitrateChange(
                null, mapPercent(quality).toByte(), size.second.toShort()
            )
        }
    }

    fun onPlayerPlay() {
        // Values are captured on the caller's thread before posting, so they describe the moment
        // of the event and not the moment the task runs.
        val duration = provider.duration
        val pos = provider.currentPosition
        runOnExecutor {
            playerListener?.onPlayerPlay(duration, pos)
        }
    }

    // Special negative quality values: -3 and -1 map to 0, -2 maps to 100
    private fun mapPercent(i: Int) : Int {
        // Other values outside 0..100 pass through unchanged before the caller's toByte.
        return when (i) {
            in 0..100 -> i
            -3,-1 -> 0
            -2 -> 100
            else -> i
        }
    }

    fun onPlayerPaused() {
        val duration = provider.duration
        val position = provider.currentPosition
        runOnExecutor {
            playerListener?.onPlayerPaused(duration, position)
        }
    }

    fun onPlayerRelease() {
        val duration = provider.duration
        val position = provider.currentPosition
        runOnExecutor {
            playerListener?.onPlayerRelease(duration, position)
        }
    }

    /**
     * The enabled check and the id comparison both run inside the executor task, not on the
     * caller's thread.
     */
    fun start(newVideoId: String, url: String, autoPlay: Boolean, referrer: String, isLive: Boolean) = runOnExecutor {
        if (!Vigo.isEnabled()) return@runOnExecutor
        if (this.videoId != newVideoId) {
            // The first start has no earlier video, so there is nothing to stop.
            if (this.videoId != null) {
                // Stops the old session right here, before startSession replaces it.
                session?.stop()
            }
            this.videoId = newVideoId
            val id = resolveSvcId(autoPlay, isLive, referrer)
            startSession(url, newVideoId, 100, id)
        }
    }

    /**
     * videoId is left as it is, so a later start with the same id will not open a new session.
     */
    fun stop() = runOnExecutor {
        session?.stop()
    }

    fun setProvider(p: PlaybackInfo) {
        // Assigned directly rather than through the executor.
        provider = p
    }

    /**
     * Every forwarded callback goes through here; the task runs asynchronously on the shared
     * scheduled executor.
     */
    private fun runOnExecutor(task: () -> Unit) {
        VkExecutors.scheduledExecutor().execute(task)
    }
}
