package com.vk.bridges

import android.app.Activity
import android.app.AlertDialog
import com.dalsaza.lite.R
import com.dalsaza.lite.attachments.PhotoAttachment
import com.vk.dto.common.data.VKList
import com.vk.dto.photo.Photo
import com.vk.photoviewer.PhotoViewer

/** The photo viewer: a dialog that steps through the photos. */
object ImageViewerBridge {
    interface Callback {
        fun onDismissed()
    }

    class Viewer(val photos: VKList<Photo>, var index: Int) {
        internal var dialog: AlertDialog? = null

        fun dismiss() {
            dialog?.dismiss()
        }
    }

    @JvmStatic
    fun get(): ImageViewerBridge = this

    fun show(startIndex: Int, photos: VKList<Photo>, activity: Activity, callback: Callback): Viewer {
        val viewer = Viewer(photos, startIndex)
        fun text() = activity.getString(R.string.photo_viewer_position, viewer.index + 1, photos.size) + "\n" + (photos.getOrNull(viewer.index)?.text ?: "")
        val dialog = AlertDialog.Builder(activity).setMessage(text())
            .setPositiveButton(R.string.photo_viewer_next, null)
            .setOnDismissListener { callback.onDismissed() }
            .show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            if (photos.isNotEmpty()) viewer.index = (viewer.index + 1) % photos.size
            dialog.setMessage(text())
        }
        viewer.dialog = dialog
        return viewer
    }

    /** Opens the viewer of [photos] at [startIndex]; [callback] loads photos that are not fully loaded. */
    fun show(startIndex: Int, photos: List<Photo>, activity: Activity, callback: PhotoViewer.Callback): PhotoViewer =
        PhotoViewer(activity, photos.map { PhotoAttachment(it) }, startIndex, callback).also { it.show() }
}
