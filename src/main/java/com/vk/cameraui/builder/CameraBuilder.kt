/*
 * Opens the camera screen with the values that the inherited setters put into params, which are
 * sent as a Serializable intent extra.
 */
package com.vk.cameraui.builder

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.vk.cameraui.CameraActivity

class CameraBuilder(ref: String, entryPoint: String) : CameraParams.Builder(ref, entryPoint) {
    override fun open(context: Context) {
        val intent = Intent(context, CameraActivity::class.java).putExtra(CameraActivity.EXTRA_PARAMS, params)
        // Starting an activity from a non-Activity context requires a new task.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
