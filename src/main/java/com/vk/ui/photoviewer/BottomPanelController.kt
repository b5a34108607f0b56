/*
 * Drives the bottom panel of a photo viewer. bind picks one of three layouts: a photo layout with
 * like, comment, repost, tag, location, goods and description views; a document layout with only
 * share and save; or a hidden panel. Photo counters flow through refreshPhoto into bindCounters.
 * All clickable views share one ActionClickListener per binding, which dispatches by view id to
 * the like, comments, share, map, tags or goods action. Async requests collect in one
 * CompositeDisposable, and the constructor subscribes to the newsfeed event bus, so release must
 * be called to end both.
 */
package com.vk.ui.photoviewer

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import base.helpers.events.listeners.NotificationListener
import com.vk.api.base.showToastError
import com.vk.api.docs.DocsAdd
import com.vk.api.photos.PhotosGetTags
import com.vk.bridges.AuthBridge
import com.vk.bridges.PostsBridgeProvider
import com.vk.bridges.SharingBridge
import com.vk.common.links.LinkParser
import com.vk.core.extensions.addTo
import com.vk.core.extensions.isVisible
import com.vk.core.extensions.withProgress
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.RxUtil
import com.vk.core.util.StringUtils
import com.vk.core.util.ToastUtils
import com.vk.core.util.toActivity
import com.vk.core.view.OverlayTextView
import com.vk.core.widget.LikeAnimator
import com.vk.dto.common.AttachmentWithMedia
import com.vk.dto.photo.Photo
import com.vk.dto.photo.PhotoTag
import com.vk.dto.tags.Tag
import com.vk.emoji.Emoji
import com.vk.extensions.hide
import com.vk.extensions.setClickListener
import com.vk.extensions.setOnClick
import com.vk.extensions.setVisible
import com.vk.extensions.show
import com.vk.market.attached.TaggedGoodsHelper
import com.vk.navigation.Navigator
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.photoviewer.PhotoViewer
import com.dalsaza.lite.ActivityUtils
import com.dalsaza.lite.R
import com.dalsaza.lite.api.wall.WallLike
import com.dalsaza.lite.attachments.DocumentAttachment
import com.dalsaza.lite.attachments.PhotoAttachment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import ru.dalsaza.lite.hooks.PostViewHook

class BottomPanelController(context: Context) {

    /**
     * Zero formats as an empty string so a counter shows only its icon; for example formatCount(0)
     * is "" while any other value goes through StringUtils.formatNumber.
     */
    internal class CountFormatter {

        fun formatCount(count: Int): String {
            return if (count != 0) StringUtils.formatNumber(count) else ""
        }
    }

    /**
     * The application context, used for the address lookup so it does not depend on the caller's
     * context.
     */
    private val appContext: Context

    /**
     * Holds every request subscription made by this controller; after release disposes it, RxJava
     * disposes anything added later right away.
     */
    private val disposables: CompositeDisposable

    @SuppressLint("InflateParams")
    private val bottomPanel: View

    private val likesView: View

    private val likeIcon: ImageView

    private val likesCount: TextView

    private val commentsView: OverlayTextView

    private val saveDocsView: OverlayTextView

    private val tagsView: OverlayTextView

    private val repostsView: OverlayTextView

    private val descriptionView: TextView

    private val goodsView: TextView

    private val locationView: TextView

    private val dividerView: View

    /**
     * tagsShower and photoUpdater are optional; while null, the tag display and the
     * load-before-like step are skipped.
     */
    private var tagsShower: TagsShower? = null
    private var attachment: AttachmentWithMedia? = null
    private var photoUpdater: PhotoUpdater? = null

    /**
     * Receives every photo posted on the bus, including this controller's own notifyPhotoChanged
     * posts, and re-renders counters only when the photo matches the bound attachment.
     */
    private val likeListener = NotificationListener<Photo> { _, _, photoItem ->
        if (matchesAttachment(photoItem)) refreshPhoto(photoItem)
    }

    val view: View
        get() = bottomPanel

    init {
        // Inflated without a parent, hence the lint suppression; the panel is exposed through view
        // for the caller to place.
        bottomPanel = LayoutInflater.from(context).inflate(R.layout.photo_viewer_bottom, null)
        PostViewHook.injectPhotoViewer(bottomPanel)
        appContext = context.applicationContext
        disposables = CompositeDisposable()
        likesView = bottomPanel.findViewById(R.id.likes)
        likeIcon = bottomPanel.findViewById(R.id.iv_likes)
        likesCount = bottomPanel.findViewById(R.id.tv_likes)
        commentsView = bottomPanel.findViewById(R.id.photo_viewer_comments)
        saveDocsView = bottomPanel.findViewById(R.id.photo_viewer_save_docs)
        tagsView = bottomPanel.findViewById(R.id.photo_viewer_tags)
        repostsView = bottomPanel.findViewById(R.id.photo_viewer_reposts)
        descriptionView = bottomPanel.findViewById(R.id.photo_viewer_descr)
        goodsView = bottomPanel.findViewById(R.id.show_attached_goods)
        locationView = bottomPanel.findViewById(R.id.photo_viewer_location)
        dividerView = bottomPanel.findViewById(R.id.bottom_divider)
        // 113 is the event id for photo updates
        NewsfeedController.eventBus().subscribe(113, likeListener)
    }

    /**
     * Consulted only by toggleLike, to load a photo that is not yet loaded before liking it.
     */
    fun setPhotoUpdater(photoUpdater: PhotoUpdater) {
        this.photoUpdater = photoUpdater
    }

    fun attachViewer(viewer: PhotoViewer) {}

    fun setTagsShower(tagsShower: TagsShower) {
        this.tagsShower = tagsShower
    }

    fun bind(attachment: AttachmentWithMedia?) {
        // Stored before binding because bindPhoto returns early unless matchesAttachment sees this
        // value.
        this.attachment = attachment
        // A photo attachment needs a nonzero photo id and owner id. With a zero id it falls
        // through to the else branch and the panel is hidden. Photos that forbid comments get a
        // dimmed comments view, which still keeps its click listener.
        if (attachment is PhotoAttachment && attachment.photoId != 0 && attachment.getOwnerId() != 0) {
            bottomPanel.show()
            val photo = attachment.photo
            bindPhoto(photo)
            commentsView.setAlpha(if (attachment.photo.canComment) 1f else 0.6f)
        } else if (attachment is DocumentAttachment) {
            bottomPanel.show()
            bindDocument(attachment)
        } else {
            bottomPanel.hide()
        }
    }

    /**
     * Ends all pending requests and removes likeListener from the event bus; without this call the
     * listener stays subscribed.
     */
    fun release() {
        disposables.dispose()
        NewsfeedController.eventBus().unsubscribe(likeListener)
    }

    /**
     * Location text starts cleared so the previous photo's address is not shown while the lookup
     * runs. The lookup result is applied only if the same photo is still bound when it arrives.
     */
    private fun bindPhoto(photo: Photo) {
        if (!matchesAttachment(photo)) return
        refreshPhoto(photo)
        goodsView.setVisible(photo.hasGoods)
        tagsShower?.setTags(photo.tags)
        // -9000 marks a photo without coordinates
        if (photo.latitude == -9000.0 || photo.longitude == -9000.0) {
            locationView.hide()
        } else {
            locationView.show()
            if (photo.address != null) {
                locationView.text = photo.address
            } else {
                locationView.text = ""
                val disposable = AddressGetter.getAddress(appContext, photo).subscribe(Consumer { address ->
                    if (matchesAttachment(photo)) locationView.text = address
                })
                disposable.addTo(disposables)
            }
        }
        updateDividerVisibility()
    }

    /**
     * Each call builds a fresh ActionClickListener bound to this photo, so clicks always act on
     * the most recently bound photo. Save-to-docs is hidden because it belongs to the document
     * layout. When skipLikeStatus is true, the like selection and like count keep their current
     * values.
     */
    private fun bindCounters(
        photo: Photo, text: String?,
        isLiked: Boolean, likesCount: Int,
        commentsCount: Int, repostsCount: Int,
        tagsCount: Int, skipLikeStatus: Boolean
    ) {
        val clickListener = ActionClickListener(photo)
        likesView.setClickListener(clickListener)
        saveDocsView.setClickListener(clickListener)
        commentsView.setClickListener(clickListener)
        repostsView.setClickListener(clickListener)
        tagsView.setClickListener(clickListener)
        locationView.setClickListener(clickListener)
        goodsView.setClickListener(clickListener)
        likesView.setVisible(true)
        commentsView.setVisible(true)
        saveDocsView.setVisible(false)
        tagsView.setVisible(tagsCount > 0)
        if (text.isNullOrEmpty()) {
            descriptionView.hide()
        } else {
            descriptionView.show()
            // Links are parsed first and emoji replaced in the result, then the text is turned
            // into a spannable for display.
            val descriptionText = Emoji.instance().replaceEmoji(LinkParser.parse(text))
            descriptionView.text = LinkParser.toSpannable(descriptionText, false)
        }
        if (!skipLikeStatus) {
            likesView.isSelected = isLiked
            this.likesCount.text = formatter.formatCount(likesCount)
        }
        commentsView.setText(formatter.formatCount(commentsCount))
        repostsView.setText(formatter.formatCount(repostsCount))
        tagsView.setText(formatter.formatCount(tagsCount))
        updateDividerVisibility()
    }

    private fun refreshPhoto(photo: Photo, skipLikeStatus: Boolean = false) {
        bindCounters(
            photo,
            photo.text,
            photo.isLiked,
            photo.likes,
            photo.comments,
            photo.reposts,
            photo.tagsCount,
            skipLikeStatus
        )
    }

    /**
     * Hides every photo-only view. Because location, description and goods all end up hidden, the
     * divider update hides the divider too. Save is offered only for documents whose owner id
     * differs from the current user.
     */
    private fun bindDocument(attachment: DocumentAttachment) {
        val currentUserId = AuthBridge.get().getUserId()
        goodsView.setVisible(false)
        likesView.setVisible(false)
        locationView.setVisible(false)
        commentsView.setVisible(false)
        tagsView.setVisible(false)
        descriptionView.setVisible(false)
        updateDividerVisibility()
        repostsView.setOnClick { view -> SharingBridge.get().share(view.context, attachment) }
        saveDocsView.setVisible(attachment.getOwnerId() != currentUserId)
        saveDocsView.setOnClick { view -> saveDocument(attachment, view) }
    }

    /**
     * The request runs under a progress indicator. On success a toast is shown, with the string
     * picked by MilkshakeHelper.isEnabled, and the save button is hidden. On failure the error
     * goes to showToastError.
     */
    private fun saveDocument(attachment: DocumentAttachment, view: View) {
        val request = DocsAdd(attachment.oid, attachment.docId, attachment.accessKey).toObservable()
        val disposable = request.withProgress(view.context).subscribe(Consumer {
            ToastUtils.showToast(
                if (MilkshakeHelper.isEnabled()) R.string.photoview_document_uploaded_title_ru
                else R.string.document_added_title
            )
            saveDocsView.setVisible(false)
        }, Consumer<Throwable> { it.showToastError() })
        disposable.addTo(disposables)
    }

    /**
     * scrollToComments is set on the bridge before go, so the option is in place when navigation
     * starts.
     */
    private fun openComments(context: Context, photo: Photo) {
        val bridge = PostsBridgeProvider.get().forPhoto(photo)
        bridge.scrollToComments()
        (bridge as Navigator).go(context)
    }

    /**
     * Tags are fetched when the count is positive but the local list is missing or differs in
     * size; for example, tagsCount 3 with two cached tags triggers a request. doOnNext stores the
     * tags on the photo before showTags reads them. A zero count only shows an error toast.
     */
    private fun loadTags(context: Context, photo: Photo) {
        if (photo.tagsCount > 0 && (photo.tags == null || photo.tags.size != photo.tagsCount)) {
            val request = PhotosGetTags(photo.ownerId, photo.id, photo.accessKey).toObservable()
            val disposable = request.withProgress(context).doOnNext(Consumer<ArrayList<PhotoTag>> { tags -> photo.tags = tags }).subscribe(
                Consumer { showTags(photo) }, Consumer<Throwable> { it.showToastError() }
            )
            disposable.addTo(disposables)
            return
        }
        if (photo.tagsCount > 0) showTags(photo)
        else ToastUtils.showToast(R.string.photoview_tagerror)
    }

    /**
     * Likes optimistically and silently does nothing when not authorized. An unloaded photo is
     * first passed to photoUpdater, and the loaded copy retries this call; with no updater nothing
     * happens. The local state changes before the request, so 10 likes become 11 on screen at
     * once.
     */
    private fun toggleLike(context: Context, photo: Photo, isLiked: Boolean) {
        if (!AuthBridge.get().isAuthorized()) return
        if (!photo.isLoaded) {
            if (photoUpdater != null) photoUpdater!!
                .update(photo, true) { toggleLike(context, it, isLiked) }
            return
        }
        val oldCount = photo.likes
        var newCount: Int
        photo.isLiked = isLiked
        if (isLiked) {
            newCount = photo.likes + 1
            photo.likes = newCount
        } else {
            newCount = photo.likes - 1
            photo.likes = newCount
        }
        if (matchesAttachment(photo)) refreshPhoto(photo)
        // The server count replaces the local one when the response arrives.
        val disposable = WallLike(isLiked, photo.ownerId, photo.id, false, 1, 0, photo.accessKey).toObservable().doOnNext(Consumer { response ->
            photo.likes = response.likes
            // If the user toggled again while this request was in flight, the photo's current
            // state no longer equals the requested one, so another request is sent for the current
            // state. Otherwise the change is broadcast.
            if (photo.isLiked != isLiked) {
                toggleLike(context, photo, photo.isLiked)
            } else notifyPhotoChanged(photo)
        }).doOnError(Consumer<Throwable> {
            // On failure the optimistic change is undone; for example, a failed like returns 11 to
            // 10 and isLiked to false.
            photo.isLiked = !isLiked
            photo.likes = oldCount
        }).doFinally {
            // Re-renders after success or failure, but only if the photo is still bound.
            if (matchesAttachment(photo)) bindPhoto(photo)
        }.subscribe(RxUtil.emptyConsumer(), Consumer<Throwable> { it.showToastError() })
        disposable.addTo(disposables)
    }

    private fun notifyPhotoChanged(photo: Photo) {
        // Uses the same event id as the subscription, so likeListener of every subscribed
        // controller, this one included, receives the photo.
        NewsfeedController.eventBus().post(113, photo)
    }

    /**
     * A photo matches only when a PhotoAttachment is bound and both its id and owner id equal the
     * photo's.
     */
    private fun matchesAttachment(photo: Photo): Boolean {
        return this.attachment is PhotoAttachment
                && this.attachment!!.getId() == photo.id
                && this.attachment != null
                && this.attachment!!.getOwnerId() == photo.ownerId
    }

    private fun updateDividerVisibility() {
        // The divider is shown whenever any of the location, description or goods rows is visible.
        if (locationView.isVisible() || descriptionView.isVisible() || goodsView.isVisible()) dividerView.show()
        else dividerView.hide()
    }

    /**
     * The coordinates serve as both map centre and query at zoom 18; for example 55.75 and 37.61
     * give "geo:55.75,37.61?z=18&q=55.75,37.61". Any throwable from startActivity, such as no app
     * handling geo URIs, shows the not-found message. A context that resolves to no activity does
     * nothing.
     */
    private fun openMap(context: Context, photo: Photo) {
        val activity = context.toActivity()
        if (activity != null) {
            try {
                val latlng = photo.latitude.toString() + "," + photo.longitude
                val url = "geo:$latlng?z=18&q=$latlng"
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (t: Throwable) {
                ActivityUtils.showActivityNotFound(activity, false)
            }
        }
    }

    /**
     * Loads the goods tagged on this photo as photo content, then shows them in the given context.
     */
    private fun showTaggedGoods(context: Context, photo: Photo) {
        TaggedGoodsHelper.loadGoods(
            context,
            photo.ownerId,
            photo.id,
            photo.accessKey,
            Tag.ContentType.PHOTO,
            { goods -> TaggedGoodsHelper.showGoods(context, goods) }
        )
    }

    /**
     * Skipped if a different attachment was bound while tags were loading.
     */
    private fun showTags(photo: Photo) {
        if (matchesAttachment(photo)) {
            tagsShower?.setTags(photo.tags)
            tagsShower?.show()
        }
    }

    /**
     * Dispatches by comparing the clicked view's id with each panel view's id. Likes and comments
     * are ignored when albumId is Int.MIN_VALUE. The like animation gets the negated state, the
     * same value toggleLike then applies.
     */
    private inner class ActionClickListener(private val photo: Photo) : View.OnClickListener {

        override fun onClick(view: View) {
            val viewId = view.id
            if (viewId == likesView.id) {
                if (this.photo.albumId == Int.MIN_VALUE) return
                LikeAnimator.animate(
                    likesView,
                    likeIcon,
                    !this.photo.isLiked,
                    true
                )
                toggleLike(view.context, this.photo, !this.photo.isLiked)
            } else if (viewId == commentsView.id) {
                if (this.photo.albumId == Int.MIN_VALUE) return
                openComments(view.context, this.photo)
            } else if (viewId == repostsView.id) {
                val bridge = SharingBridge.get()
                bridge.share(view.context, PhotoAttachment(this.photo))
            } else if (viewId == locationView.id) {
                openMap(view.context, this.photo)
            } else if (viewId == tagsView.id) {
                loadTags(view.context, this.photo)
            } else if (viewId == goodsView.id) {
                showTaggedGoods(view.context, this.photo)
            }
        }
    }

    companion object {
        /**
         * Stateless, so one instance is shared by all controllers.
         */
        private val formatter = CountFormatter()
    }
}
