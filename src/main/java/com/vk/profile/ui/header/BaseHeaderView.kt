package com.vk.profile.ui.header

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dalsaza.lite.R

/** The top of a profile: photo, name, status and counts. */
open class BaseHeaderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** Rings the photo while the owner has stories. */
    fun setStories(has: Boolean) {
        findViewById<View>(R.id.avatar_story_ring)?.visibility = if (has) View.VISIBLE else View.INVISIBLE
    }
}
