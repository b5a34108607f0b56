// Stand-in for the camera screen: there is no camera device here, so it only shows as text what it
// was opened with.
package com.vk.cameraui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.vk.cameraui.builder.CameraParams

class CameraActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val params = intent.getSerializableExtra(EXTRA_PARAMS) as? CameraParams
        setContentView(TextView(this).apply { text = params?.let { describe(it) } ?: "" })
    }

    private fun describe(p: CameraParams) = """
        owner: ${p.ownerId} ${p.ownerName} ${p.ownerPhoto}
        modes: ${p.modes.joinToString()}
        answer: ${p.storyAnswer}
        lock: ${p.modeLocked}
        qr scanner: ${p.qrScanner}
        ref: ${p.ref} (${p.entryPoint})
    """.trimIndent()

    companion object {
        const val EXTRA_PARAMS = "camera_params"
    }
}
