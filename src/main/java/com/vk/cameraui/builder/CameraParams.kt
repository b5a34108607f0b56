package com.vk.cameraui.builder

import android.content.Context
import com.vk.cameraui.CameraUI
import java.io.Serializable

/** What the camera screen is opened with. */
class CameraParams(val ref: String, val entryPoint: String) : Serializable {
    var ownerId = 0
    var ownerName: String? = null
    var ownerPhoto: String? = null
    var modes: List<CameraUI.States> = emptyList()
    var storyAnswer: String? = null
    var modeLocked = false
    var qrScanner = false

    abstract class Builder(ref: String, entryPoint: String) {
        protected val params = CameraParams(ref, entryPoint)

        /** The story owner shown in the camera. */
        fun setOwner(uid: Int, name: String?, photo: String?) = apply {
            params.ownerId = uid
            params.ownerName = name
            params.ownerPhoto = photo
        }

        fun enableQrScanner() = apply { params.qrScanner = true }

        /** The answer to attach, carried as its text form. */
        fun setStoryAnswer(answer: Any?) = apply { params.storyAnswer = answer?.toString() }

        fun setModes(modes: List<CameraUI.States>) = apply { params.modes = ArrayList(modes) }

        /** Keeps the user in the given modes. */
        fun lockMode() = apply { params.modeLocked = true }

        abstract fun open(context: Context)
    }
}
