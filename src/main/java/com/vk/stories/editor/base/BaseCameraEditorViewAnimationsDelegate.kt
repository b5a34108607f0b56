package com.vk.stories.editor.base

import android.view.View

/** Fades the camera editor's [controls] out while a sticker editor is open. */
open class BaseCameraEditorViewAnimationsDelegate(private val controls: List<View>) {
    fun hideControls() = controls.forEach { v ->
        v.animate().alpha(0f).setDuration(200).withEndAction { v.visibility = View.INVISIBLE }
    }
}
