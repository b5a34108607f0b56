/*
 * Sends the whole picture file as Base64 in one photos.saveOwnerPhoto request, with crop fractions
 * when they are given. After a successful upload it broadcasts that the owner's photo changed.
 */
package com.dalsaza.lite.upload.tasks

import android.content.Intent
import android.util.Base64
import com.dalsaza.lite.upload.UploadTask
import com.vk.api.base.ResultRequest
import com.vk.core.util.AppContextHolder
import java.io.File

/** Makes the file the owner's profile photo; crop bounds of -1 mean the whole picture. */
class ProfilePhotoUploadTask(
    private val file: String,
    ownerId: Int,
    private val byCamera: Boolean,
    private val cropLeft: Float,
    private val cropTop: Float,
    private val cropRight: Float,
    private val cropBottom: Float
) : UploadTask(ownerId) {
    override fun upload() {
        // executeOrThrow passes a failure to the catch in Upload.start, so onDone and the
        // notification are both skipped.
        ResultRequest("photos.saveOwnerPhoto")
            .param("owner_id", getOwnerId())
            .param("photo", Base64.encodeToString(File(file).readBytes(), Base64.NO_WRAP))
            .param("crop", if (cropLeft < 0) null else "$cropLeft,$cropTop,$cropRight,$cropBottom")
            .param("by_camera", if (byCamera) 1 else 0)
            .executeOrThrow()
    }

    override fun onDone() {
        // Only receivers that hold the named permission get this broadcast.
        AppContextHolder.context.sendBroadcast(Intent("com.vkontakte.android.USER_PHOTO_CHANGED").putExtra("id", getOwnerId()),
            "com.dalsaza.lite.permission.ACCESS_DATA")
    }
}
