package com.vk.attachpicker.videotrim

import android.media.MediaMetadataRetriever
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * A stand-in for the device's remuxer (Robolectric runs no real extractor or muxer; see
 * MediaEncoder): the duration comes from MediaMetadataRetriever, and the time range's share of the
 * file's bytes is copied.
 */
object VideoTrimmer {
    @JvmStatic
    @Throws(IOException::class)
    fun trim(input: File, output: File, startMs: Long, endMs: Long) {
        val duration = try {
            MediaMetadataRetriever().use {
                it.setDataSource(input.path)
                it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            }
        } catch (e: RuntimeException) {
            throw IOException(e)
        }?.toLongOrNull() ?: throw IOException("no duration: $input")
        check(startMs in 0 until endMs) { "bad range $startMs..$endMs" }
        fun at(ms: Long) = input.length() * ms.coerceAtMost(duration) / duration
        FileInputStream(input).use { from ->
            FileOutputStream(output).use { from.channel.transferTo(at(startMs), at(endMs) - at(startMs), it.channel) }
        }
    }
}
