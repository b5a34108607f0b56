/*
 * Full-screen dialog that pages through attachments in a ViewPager2. It keeps one bottom panel
 * bound to the page on screen. The panel receives the opener's callback, the dialog and a tags
 * shower. That shower stores the latest tags and writes their names into a text view only when
 * shown. Selecting a page hides those names and rebinds the panel. Dismissing the dialog releases
 * the panel.
 */
package com.vk.photoviewer

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dalsaza.lite.R
import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.photo.PhotoTag
import com.vk.ui.photoviewer.BottomPanelController
import com.vk.ui.photoviewer.PhotoUpdater
import com.vk.ui.photoviewer.TagsShower

/**
 * Full-screen pages of photos (or documents), the bottom panel bound to the current one and the
 * overlay of its tags. The panel is released when the viewer closes.
 */
class PhotoViewer(activity: Activity, private val items: List<AttachmentWithMedia>, startIndex: Int, callback: Callback) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    /** The opener's side: it loads photos that are not fully loaded. */
    interface Callback : PhotoUpdater

    private val panel = BottomPanelController(activity)
    private val tagNames: TextView

    init {
        setContentView(R.layout.photo_viewer)
        tagNames = findViewById(R.id.photo_viewer_tag_names)
        findViewById<FrameLayout>(R.id.photo_viewer_panel).addView(panel.view)
        panel.setPhotoUpdater(callback)
        panel.attachViewer(this)
        panel.setTagsShower(object : TagsShower {
            // Tags are kept until show is called; null shows as empty text.
            private var tags: List<PhotoTag>? = null

            override fun setTags(tags: List<PhotoTag>?) {
                this.tags = tags
            }

            override fun show() {
                // Names are joined with the default ", " separator, for example "Anna, Ivan".
                tagNames.text = tags.orEmpty().joinToString { it.name }
                tagNames.visibility = View.VISIBLE
            }
        })
        val pager = findViewById<ViewPager2>(R.id.photo_viewer_pager)
        pager.adapter = Pages()
        // No smooth scroll. The change callback is registered after this, so select(startIndex)
        // runs explicitly below.
        pager.setCurrentItem(startIndex, false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // startIndex must lie in 0 until items.size, or items[position] throws.
        select(startIndex)
        setOnDismissListener { panel.release() }
    }

    private fun select(position: Int) {
        // Hiding the names first keeps the previous page's tags from showing over the new one.
        tagNames.visibility = View.GONE
        panel.bind(items[position])
    }

    private inner class Pages : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        /**
         * Each page is a blank full-size view drawing the page background; all content comes from
         * the panel.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setBackgroundResource(R.drawable.photo_viewer_page)
        }) {}

        /**
         * Nothing to bind, since pages carry no per-item state.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }
}
