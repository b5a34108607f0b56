/*
 * ImagePickerActivity shows a gallery button plus one button per caller-supplied label. Its
 * Builder packs those labels and flags into the intent it starts for a fragment's result. When a
 * picture comes back, onActivityResult copies it into the cache directory and works out square
 * crop fractions from its decoded size. MenuCountersState holds two mutable counters that Java
 * reaches as statics.
 */
package com.dalsaza.lite

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import java.io.File

/**
 * Picks photos. The added options are offered as buttons: one answers result code 1 with its
 * index as "option". A picture picked from the gallery answers RESULT_OK with "file", "by_camera"
 * and the crop bounds (fractions of the picture: a centred square with crop on, else -1).
 */
class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        box.addView(Button(this).apply {
            setText(R.string.image_picker_gallery)
            // The gallery's answer comes back in onActivityResult under request code PICK.
            setOnClickListener { startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK) }
        })
        intent.getStringArrayListExtra("options")?.forEachIndexed { i, label ->
            box.addView(Button(this).apply {
                text = label
                setOnClickListener {
                    // Result code 1 sets an option apart from a picked picture (RESULT_OK); i is
                    // the label's position in the "options" list.
                    setResult(1, Intent().putExtra("option", i))
                    finish()
                }
            })
        }
        setContentView(box)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // A cancelled pick, another request code or a missing uri leaves the activity open on its
        // buttons.
        if (requestCode != PICK || resultCode != RESULT_OK || uri == null) return
        val file = File(cacheDir, "picked_" + System.currentTimeMillis())
        // The content is copied to a timestamped file in cacheDir, and the result carries that
        // copy's path.
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        // With inJustDecodeBounds the decode reads only width and height, no pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        val w = bounds.outWidth.toFloat()
        val h = bounds.outHeight.toFloat()
        val side = minOf(w, h)
        // A file the decoder cannot read reports a non-positive size, which turns crop off.
        val crop = intent.getBooleanExtra("crop", false) && side > 0
        // Example: w 400, h 300 gives side 300, left (400-300)/2/400 = 0.125, top 0, right
        // 0.125+0.75 = 0.875, bottom 1.
        val left = if (crop) (w - side) / 2 / w else -1f
        val top = if (crop) (h - side) / 2 / h else -1f
        setResult(RESULT_OK, Intent().putExtra("file", file.path).putExtra("by_camera", intent.getBooleanExtra("by_camera", false))
            .putExtra("cropLeft", left).putExtra("cropTop", top)
            .putExtra("cropRight", if (crop) left + side / w else -1f).putExtra("cropBottom", if (crop) top + side / h else -1f))
        finish()
    }

    class Builder {
        private val intent = Intent()
        private val options = ArrayList<String>()

        fun setSingleMode(single: Boolean) = apply { intent.putExtra("single_mode", single) }
        fun setCropEnabled(crop: Boolean) = apply { intent.putExtra("crop", crop) }
        fun setLimit(limit: Int) = apply { intent.putExtra("limit", limit) }

        fun addOption(label: String, byCamera: Boolean) = apply {
            options += label
            // The intent holds one "by_camera" extra, so each call overwrites it; onActivityResult
            // echoes back the last value.
            intent.putExtra("by_camera", byCamera)
        }

        fun startForResult(fragment: Fragment, requestCode: Int) {
            // The options list is attached only here, so every option added before this call
            // reaches the activity.
            intent.setClass(fragment.requireContext(), ImagePickerActivity::class.java).putStringArrayListExtra("options", options)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        /**
         * Request code for the gallery pick; it is compared only in onActivityResult.
         */
        private const val PICK = 1

        @JvmStatic
        fun builder() = Builder()
    }
}

/** Posts a photo to the wall ("option" picks the source). */
class PostPhotoActivity : Activity()

/** The counts the menu badge shows. */
object MenuCountersState {
    @JvmStatic
    var totalCount = 0

    /** Memories not yet seen. */
    @JvmStatic
    var memoriesCount = 0
}
