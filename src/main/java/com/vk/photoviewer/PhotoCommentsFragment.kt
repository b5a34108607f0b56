/*
 * Shows a photo's description above its comments in one vertical scroll. The Builder packs the
 * photo's owner, id, access key and text into the arguments. onCreateView reads them back, shows
 * the text at once, and appends one row per comment when the request answers. A request error
 * shows a toast instead. The subscription is tied to the view and cleared in onDestroyView.
 */
package com.vk.photoviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.vk.api.base.showToastError
import com.vk.api.photos.PhotosGetComments
import com.vk.core.extensions.addTo
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.photo.Photo
import com.vk.navigation.Navigator
import io.reactivex.disposables.CompositeDisposable

/** A photo's description and its comments. */
class PhotoCommentsFragment : FragmentImpl() {
    private val disposables = CompositeDisposable()

    /**
     * Every key the screen reads is filled here except the scroll flag, which defaults to false.
     */
    class Builder(photo: Photo) : Navigator(PhotoCommentsFragment::class.java) {
        init {
            args.putInt(KEY_OWNER, photo.ownerId)
            args.putInt(KEY_PHOTO, photo.id)
            args.putString(KEY_ACCESS, photo.accessKey)
            args.putString(KEY_TEXT, photo.text)
        }

        /** The screen opens scrolled to the comments. */
        fun scrollToComments() = apply { args.putBoolean(KEY_SCROLL, true) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = inflater.context
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val comments = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        rows.addView(TextView(context).apply { text = args.getString(KEY_TEXT) })
        rows.addView(comments)
        val scroll = ScrollView(context).apply { addView(rows) }
        // Rows are added only on success. An empty answer leaves the description alone.
        PhotosGetComments(args.getInt(KEY_OWNER), args.getInt(KEY_PHOTO), args.getString(KEY_ACCESS)).toObservable()
            .subscribe({ texts ->
                texts.forEach { comments.addView(TextView(context).apply { text = it }) }
                // Posting the scroll waits for layout, so comments.top holds the measured offset
                // of the comment block below the description.
                if (args.getBoolean(KEY_SCROLL)) scroll.post { scroll.scrollTo(0, comments.top) }
            }, { it.showToastError() })
            .addTo(disposables)
        return scroll
    }

    override fun onDestroyView() {
        // clear, not dispose, leaves the container usable for the next view. Clearing here stops a
        // late answer from filling views that are gone.
        disposables.clear()
        super.onDestroyView()
    }

    private companion object {
        const val KEY_OWNER = "owner_id"
        const val KEY_PHOTO = "photo_id"
        const val KEY_ACCESS = "access_key"
        const val KEY_TEXT = "text"
        const val KEY_SCROLL = "scroll_to_comments"
    }
}
