// Stand-in for the Vigo analytics SDK: a session that keeps, in order, every call it is told,
// so that what the app reports can be read back. It sends nothing anywhere.
package vigo.sdk

import android.net.Uri
import android.os.Handler
import vigo.sdk.content.VigoPlayerStates
import vigo.sdk.listeners.VigoHeartbeatDataProvider
import vigo.sdk.listeners.VigoPlayerListener
import java.util.Collections

class VigoSession(val svcid: String) {
    /** Every call this session was told, as "name:arg,arg", in call order. */
    val calls: MutableList<String> = Collections.synchronizedList(ArrayList())
    var heartbeat: VigoHeartbeatDataProvider? = null
        private set

    private fun record(name: String, vararg args: Any?) {
        calls.add(name + ":" + args.joinToString(","))
    }

    fun collectApiChangesOFF() = record("collectApiChangesOFF")
    fun collectApiChangesON() = record("collectApiChangesON")
    fun addSuccessApiMeasurement(apiId: Byte, status: Int, code: Int, time: Long, info: String) =
        record("success", apiId, status, code, info)
    fun addErrorApiMeasurement(apiId: Byte, status: Int, code: Int, info: String) = record("error", apiId, status, code, info)
    fun countFailedApiMeasurement(apiId: Byte, info: String) = record("failed", apiId, info)
    fun setHost(uri: Uri) = record("host", uri)
    fun bitrateChange(player: Any?, percent: Byte, height: Short) = record("bitrate", percent, height)
    fun stop() = record("stop")

    fun startWithoutPlayer(
        player: Any?, videoId: String, quality: Byte, live: Boolean,
        provider: VigoHeartbeatDataProvider, handler: Handler
    ): VigoPlayerListener {
        record("start", videoId, quality, live)
        heartbeat = provider
        return object : VigoPlayerListener {
            override fun onPlayerError(e: Throwable) = record("onPlayerError", e.message)
            override fun onLoadingChanged(isLoading: Boolean) = record("onLoadingChanged", isLoading)
            override fun onPositionDiscontinuity(reason: Int, contentPosition: Long, duration: Long, position: Long) =
                record("onPositionDiscontinuity", reason, contentPosition, duration, position)
            override fun onTracksChanged(auto: Boolean, bitrate: Int, height: Int, duration: Long, position: Long) =
                record("onTracksChanged", auto, bitrate, height, duration, position)
            override fun onPlayerStateChanged(playWhenReady: Boolean, state: VigoPlayerStates, duration: Long, position: Long, bufferedPercent: Int) =
                record("onPlayerStateChanged", playWhenReady, state, duration, position, bufferedPercent)
            override fun onPlayerPlay(duration: Long, position: Long) = record("onPlayerPlay", duration, position)
            override fun onPlayerPaused(duration: Long, position: Long) = record("onPlayerPaused", duration, position)
            override fun onPlayerRelease(duration: Long, position: Long) = record("onPlayerRelease", duration, position)
        }
    }

    class Builder {
        fun build(svcid: String): VigoSession = VigoSession(svcid).also { sessions.add(it) }
    }

    companion object {
        /** Every session built, oldest first. */
        @JvmField
        val sessions: MutableList<VigoSession> = Collections.synchronizedList(ArrayList())
    }
}
