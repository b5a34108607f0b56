package com.vk.core.files

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import com.vk.core.util.AppContextHolder
import java.io.File

/** App files and folders. The create* functions return new empty files with unique names. */
object FileUtils {
    private val videoExtensions = setOf("mp4", "3gp", "webm", "mkv", "mov", "m4v")

    private val context get() = AppContextHolder.context

    @JvmStatic
    fun createOverlayVideoFile(): File = File.createTempFile("overlay_", ".mp4", context.cacheDir)

    @JvmStatic
    fun createTempVideoFile(): File = File.createTempFile("temp_", ".mp4", context.cacheDir)

    @JvmStatic
    fun createVideoFile(): File = File.createTempFile("video_", ".mp4", dir(getVKDir(), "video"))

    /** A file the camera app writes a photo into. */
    @JvmStatic
    fun createImageFile(): File = File.createTempFile("image_", ".jpg", dir(getExternalHiddenDir(), "images"))

    /** Makes sure the parent folder exists and no old file is in the way. */
    @JvmStatic
    fun prepareFile(file: File) {
        file.parentFile?.mkdirs()
        if (file.exists()) file.delete()
    }

    /** Judged by the file name's extension. */
    @JvmStatic
    fun isVideoFile(file: File?): Boolean = file != null && file.extension.lowercase() in videoExtensions

    @JvmStatic
    fun deleteFile(file: File?) {
        if (file != null && file.exists()) file.delete()
    }

    /** The file path behind a file:// or media content:// Uri, or null. */
    @JvmStatic
    fun tryToGetRealPath(uri: Uri): String? = when (uri.scheme) {
        null, ContentResolver.SCHEME_FILE -> uri.path
        ContentResolver.SCHEME_CONTENT -> try {
            @Suppress("DEPRECATION")
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            null
        }
        else -> null
    }

    @JvmStatic
    fun getInternalLogsDir(): File = dir(context.filesDir, "logs")

    /** The app's external folder (internal storage when there is none). */
    @JvmStatic
    fun getVKDir(): File = context.getExternalFilesDir(null) ?: context.filesDir

    /** A folder media scanners skip. */
    @JvmStatic
    fun getExternalHiddenDir(): File = dir(getVKDir(), ".hidden")

    /** A plain file:// Uri, so a reader can get the file back from its path. */
    @JvmStatic
    fun uriFromFile(file: File): Uri = Uri.fromFile(file)

    private fun dir(parent: File, name: String): File = File(parent, name).apply { mkdirs() }
}
