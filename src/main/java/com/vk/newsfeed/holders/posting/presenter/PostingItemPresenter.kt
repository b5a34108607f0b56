/*
 * Presents the new-post row of a list fragment. Building it registers it on the fragment as its
 * posting presenter. onStart inflates the row and wires its two click targets: the row opens the
 * post editor, and the camera button opens the camera with "posting" as its ref. Both actions do
 * nothing while the fragment has no activity.
 */
package com.vk.newsfeed.holders.posting.presenter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dalsaza.lite.R
import com.vk.cameraui.builder.CameraBuilder
import com.vk.newsfeed.EntriesListFragment
import com.vk.newsfeed.posting.PostingFragmentBuilder

/** The new-post row of a screen: opens the post editor, or the camera for a story. */
open class PostingItemPresenter(private val fragment: EntriesListFragment<*>) {
    private var postingView: View? = null

    init {
        fragment.postingPresenter = this
    }

    open fun getContext(): Context? = fragment.activity

    /**
     * Open so subclasses can preset the builder, for example with an owner.
     */
    protected open fun createBuilder(): PostingFragmentBuilder = PostingFragmentBuilder()

    fun openPosting() {
        getContext()?.let { createBuilder().go(it) }
    }

    open fun openPostingCamera() {
        getContext()?.let { CameraBuilder(fragment.getRef(), "posting").open(it) }
    }

    /** Makes the row's view. */
    fun onStart() {
        val context = getContext() ?: return
        // Inflated with no parent, so the caller must add the view. getPostingView stays null
        // until onStart runs with a context.
        postingView = LayoutInflater.from(context).inflate(R.layout.posting_item, null).apply {
            setOnClickListener { openPosting() }
            findViewById<View>(R.id.posting_camera).setOnClickListener { openPostingCamera() }
        }
    }

    fun getPostingView(): View? = postingView
}
