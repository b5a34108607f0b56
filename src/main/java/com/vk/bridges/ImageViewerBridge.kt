package com.vk.bridges

import android.app.Activity
import com.dalsaza.lite.attachments.PhotoAttachment
import com.vk.dto.photo.Photo
import com.vk.photoviewer.PhotoViewer

object ImageViewerBridge {
    @JvmStatic
    fun get(): ImageViewerBridge = this

    /** Opens the viewer of [photos] at [startIndex]; [callback] loads photos that are not fully loaded. */
    fun show(startIndex: Int, photos: List<Photo>, activity: Activity, callback: PhotoViewer.Callback): PhotoViewer =
        PhotoViewer(activity, photos.map { PhotoAttachment(it) }, startIndex, callback).also { it.show() }
}
