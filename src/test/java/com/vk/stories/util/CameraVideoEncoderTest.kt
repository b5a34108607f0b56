/*
 * Runs CameraVideoEncoder.encode end to end on a background thread: trimming a video file, turning
 * a still picture into a clip of repeated frames, cancelling a run that reads from a named pipe,
 * failing inputs, and a Parcel round trip of Parameters. Recorder turns each listener callback
 * into a string and notes whether any arrived off the main looper. layer() registers layers in the
 * shared cache so tests can check when the encoder holds and releases them. TestApi.await polls
 * until a condition holds, since every result arrives asynchronously.
 */
package com.vk.stories.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.os.Looper
import android.os.Parcel
import com.dalsaza.lite.TestApi
import com.vk.core.files.FileUtils
import com.vk.stories.StoriesController
import com.vk.stories.StoryRenderingLayer
import com.vk.stories.util.CameraVideoEncoder.Parameters
import com.vk.stories.util.CameraVideoEncoder.ScalableBitmap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.lang.reflect.Modifier
import java.util.Objects
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraVideoEncoderTest {
    private val dir = RuntimeEnvironment.getApplication().cacheDir
    /**
     * The cache is shared, so each test uses its own layer id (7, 8, 9).
     */
    private val cache = StoriesController.getLayerCache()

    private class Recorder : CameraVideoEncoder.EncoderListenerAdapter() {
        val events = ArrayList<String>()
        var output: File? = null
        // Once any callback runs off the main looper this stays true.
        var offMain = false

        override fun onProgress(progress: Int) = add("progress:$progress")
        override fun onBytes(bytes: Int) = add("bytes:$bytes")
        override fun onFailed(e: Exception) = add("failed")
        override fun onCancel() = add("cancel")
        override fun onFinished(timeMs: Long, output: File?) {
            this.output = output
            add("finished")
        }

        private fun add(event: String) {
            offMain = offMain || Looper.myLooper() != Looper.getMainLooper()
            events += event
        }
    }

    /**
     * Returning the id lets the registration sit inline in setLayerIds.
     */
    private fun layer(id: Int) = id.also { cache.putLayer(it, object : StoryRenderingLayer {}) }

    @Test
    fun encodesTheTrimmedPartOfAVideo() {
        // Each byte value repeats seven times, so an off-by-some copy range shows up in the
        // comparison.
        val bytes = ByteArray(4000) { (it / 7).toByte() }
        val input = File(dir, "clip.mp4").apply { writeBytes(bytes) }
        // With a 4000 ms duration and trim bounds of 1000 and 3000, the expected output is exactly
        // bytes 1000 up to 3000, which is 2000 bytes, as the "bytes:2000" report says.
        ShadowMediaMetadataRetriever.addMetadata(input.path, METADATA_KEY_DURATION, "4000")
        val params = Parameters(input).setLayerIds(intArrayOf(layer(7))).setNotifyResult(true)
        params.trimStart = 1000
        params.trimEnd = 3000
        val r = Recorder()
        CameraVideoEncoder.encode(params, r)
        // Removing a layer mid-run does not drop it. It stays until the run ends and is gone
        // afterwards.
        cache.removeLayer(7)
        assertNotNull("held for the run", cache.getLayer(7))
        TestApi.await { "finished" in r.events }
        assertEquals(listOf("bytes:2000", "progress:100", "finished"), r.events)
        // With notifyResult set, every callback is delivered on the main looper.
        assertFalse(r.offMain)
        assertArrayEquals(bytes.copyOfRange(1000, 3000), r.output!!.readBytes())
        assertNull(cache.getLayer(7))
    }

    /**
     * A clip must be `frames` identical images laid end to end: the size divides evenly, all
     * chunks are equal, and the first chunk decodes to the given size.
     */
    private fun assertClip(clip: File, frames: Int, width: Int, height: Int) {
        val bytes = clip.readBytes()
        assertEquals(0, bytes.size % frames)
        assertEquals(1, bytes.asList().chunked(bytes.size / frames).toSet().size)
        val frame = BitmapFactory.decodeByteArray(bytes, 0, bytes.size / frames)
        assertEquals(listOf(width, height), listOf(frame.width, frame.height))
    }

    @Test
    fun encodesAPictureAsAClipOfStandardFrames() {
        val photo = File(dir, "photo.jpg")
        photo.outputStream().use { Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val fromFile = Recorder()
        // A 600×900 picture with frame size 720×1280 becomes 120 frames of 480×854.
        CameraVideoEncoder.encode(Parameters(photo).setFrameSize(720, 1280), fromFile)
        // A landscape ScalableBitmap yields 854×480 frames. The overlay spanning 500 to 3500 gives
        // 90 frames instead of 120.
        val landscape = ScalableBitmap(Bitmap.createBitmap(1000, 700, Bitmap.Config.ARGB_8888), 2000).apply { scaleTo(1280) }
        val withOverlay = Recorder()
        CameraVideoEncoder.encode(Parameters(photo).setOverlay(File(dir, "song.mp3"), 500, 3500), landscape, withOverlay)
        TestApi.await { "finished" in fromFile.events && "finished" in withOverlay.events }
        assertClip(fromFile.output!!, 120, 480, 854)
        assertClip(withOverlay.output!!, 90, 854, 480)
    }

    @Test
    fun cancelStopsTheReportsAndReleasesTheLayers() {
        val input = File(dir, "live.mp4")
        // A named pipe makes the encoder block after the first 1000 bytes until the gate opens, so
        // cancel() lands mid-run. This needs mkfifo on the host.
        ProcessBuilder("mkfifo", input.path).start().waitFor()
        val gate = CountDownLatch(1)
        val camera = thread(isDaemon = true) {
            input.outputStream().use {
                it.write(ByteArray(1000))
                gate.await()
                it.write(ByteArray(1000))
            }
        }
        val r = Recorder()
        val handle = CameraVideoEncoder.encode(Parameters(input).setLayerIds(intArrayOf(layer(8))), r)
        // Waiting for the first report ensures the encode is under way before cancelling.
        TestApi.await { r.events.isNotEmpty() }
        handle.cancel()
        gate.countDown()
        camera.join()
        TestApi.await { "cancel" in r.events }
        settle()
        // Reports before "cancel" are allowed, but nothing may follow it.
        val afterCancel = r.events.dropWhile { it != "cancel" }
        assertEquals(listOf("cancel"), afterCancel)
        // Cancelling leaves the layer in the cache, yet the caller's removeLayer then takes effect
        // at once.
        assertNotNull(cache.getLayer(8))
        cache.removeLayer(8)
        assertNull("released", cache.getLayer(8))
    }

    /** Lets a report that the encode thread might still post arrive. */
    private fun settle() {
        // The sleep gives the encode thread time to post any late report before the final check.
        Thread.sleep(300)
        TestApi.await { true }
    }

    @Test
    fun anInputThatCannotBeEncodedOrTrimmedFailsOnce() {
        // A zero-byte input must fail exactly once, leave no file in the video directory and
        // remove layer 9 from the cache.
        val input = File(dir, "empty.mp4").apply { writeBytes(ByteArray(0)) }
        val r = Recorder()
        CameraVideoEncoder.encode(Parameters(input).setLayerIds(intArrayOf(layer(9))), r)
        TestApi.await { "failed" in r.events }
        settle()
        assertEquals(listOf("failed"), r.events)
        assertEquals(emptyList<String>(), File(FileUtils.getVKDir(), "video").list()!!.toList())
        assertNull(cache.getLayer(9))

        val untrimmable = Recorder()
        val params = Parameters(input) // no duration to trim by
        // Asking for a trim end with no duration metadata for this path fails once.
        params.trimEnd = 1000
        CameraVideoEncoder.encode(params, untrimmable)
        TestApi.await { "failed" in untrimmable.events }
        settle()
        assertEquals(listOf("failed"), untrimmable.events)
    }

    @Test
    fun parametersSurviveSerializationExceptTheTwoNeverWritten() {
        // Every field is given a value that differs from the default, so a field that is not
        // written would show.
        val params = Parameters(File("in.mp4")).setTargetFile(File("out.mp4")).setMirror(true).setFrameSize(720, 1280)
            .setLayerIds(intArrayOf(1, 2)).setTransform(FloatArray(9) { it.toFloat() }).setOverlay(File("song.mp3"), 500, 3500)
            .setOrientation(90).setNotifyResult(true).withForceEncode()
        params.trimStart = 100
        params.trimEnd = 900
        val parcel = Parcel.obtain()
        params.writeToParcel(parcel, 0)
        // The parcel is rewound so the read starts where the write began.
        parcel.setDataPosition(0)
        val copy = Parameters.CREATOR.createFromParcel(parcel)
        // Reflection compares every instance field, and deepEquals compares arrays by content.
        // forceEncode and notifyResult must come back false even though both were set.
        for (f in Parameters::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
            f.isAccessible = true
            val expected = if (f.name == "forceEncode" || f.name == "notifyResult") false else f.get(params)
            assertTrue(f.name, Objects.deepEquals(expected, f.get(copy)))
        }
    }
}
