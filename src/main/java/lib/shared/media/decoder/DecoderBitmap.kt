package lib.shared.media.decoder

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * A still picture as a clip of [durationMs], for the stand-in encoder (see MediaEncoder): the clip
 * file holds the picture as a JPEG frame, 30 frames a second. [release] deletes it.
 */
class DecoderBitmap(private val bitmap: Bitmap, private val durationMs: Int, private val clip: File) {
    fun writeClip(): File {
        val frame = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        clip.outputStream().use { out -> repeat(durationMs * 30 / 1000) { out.write(frame) } }
        return clip
    }

    fun release() {
        clip.delete()
    }
}
