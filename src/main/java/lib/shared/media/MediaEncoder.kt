package lib.shared.media

import com.vk.stories.StoryRenderingLayer
import lib.shared.media.decoder.DecoderBitmap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * A stand-in for the device's video encoder. Robolectric runs no real codec (its MediaCodec and
 * MediaMuxer shadows only pass bytes through), so this does the plainest thing: it copies its
 * source (the input file, or the clip its bitmap decoder writes) into the output file in chunks,
 * reporting the bytes written and the progress in percent. [release] from another thread stops a
 * running [encode].
 */
class MediaEncoder private constructor(
    private val input: File?,
    private val decoder: DecoderBitmap?,
    private val output: File,
    private val listener: Listener,
) {
    interface Listener {
        fun onBytes(bytes: Int)

        fun onProgress(progress: Int)
    }

    @Volatile
    private var released = false

    /** Runs the whole encode; false when it was released or the source held nothing. */
    fun encode(): Boolean {
        val source = decoder?.writeClip() ?: input ?: throw IOException("no input")
        val total = source.length()
        var done = 0L
        FileInputStream(source).use { from ->
            FileOutputStream(output).use { to ->
                val buffer = ByteArray(64 * 1024)
                while (!released) {
                    val n = from.read(buffer)
                    if (n < 0) return done > 0
                    to.write(buffer, 0, n)
                    done += n
                    listener.onBytes(done.toInt())
                    listener.onProgress((done * 100 / maxOf(total, done)).toInt())
                }
            }
        }
        return false
    }

    fun release() {
        released = true
    }

    /** The frame, sound, layer and overlay settings are the codec's: this stand-in takes them and ignores them. */
    @Suppress("UNUSED_PARAMETER")
    class Builder(private val input: File?, private val output: File, private val listener: Listener) {
        private var decoder: DecoderBitmap? = null

        fun setDecoder(decoder: DecoderBitmap) {
            this.decoder = decoder
        }

        fun setBitrate(bitrate: Int) {}

        fun setMuted(muted: Boolean) {}

        fun setWidth(width: Int) {}

        fun setHeight(height: Int) {}

        fun setMirror(mirror: Boolean) {}

        fun setTransform(transform: FloatArray?) {}

        fun setOrientation(orientation: Int) {}

        fun addLayer(layer: StoryRenderingLayer) {}

        fun setOverlay(overlay: File) {}

        fun setOverlayStart(startMs: Int) {}

        fun setOverlayVolume(volume: Float) {}

        fun build(flag: Boolean) = MediaEncoder(input, decoder, output, listener)
    }
}
