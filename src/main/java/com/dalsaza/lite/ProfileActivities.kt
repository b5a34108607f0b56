package com.dalsaza.lite

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment

/**
 * Picks photos. The added options are offered as buttons: one answers result code 1 with its
 * index as "option". A picked picture answers RESULT_OK with "file" and the crop bounds.
 */
class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val box = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        intent.getStringArrayListExtra("options")?.forEachIndexed { i, label ->
            box.addView(Button(this).apply {
                text = label
                setOnClickListener {
                    setResult(1, Intent().putExtra("option", i))
                    finish()
                }
            })
        }
        setContentView(box)
    }

    class Builder {
        private val intent = Intent()
        private val options = ArrayList<String>()

        fun setSingleMode(single: Boolean) = apply { intent.putExtra("single_mode", single) }
        fun setCropEnabled(crop: Boolean) = apply { intent.putExtra("crop", crop) }
        fun setLimit(limit: Int) = apply { intent.putExtra("limit", limit) }

        fun addOption(label: String, byCamera: Boolean) = apply {
            options += label
            intent.putExtra("by_camera", byCamera)
        }

        fun startForResult(fragment: Fragment, requestCode: Int) {
            intent.setClass(fragment.requireContext(), ImagePickerActivity::class.java).putStringArrayListExtra("options", options)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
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
