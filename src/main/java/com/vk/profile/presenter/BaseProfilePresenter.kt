/*
 * Loads a page and then its wall in pages of PAGE entries into the shared entries list, and tells
 * the view at each step. reload() fetches the page through the subclass's loadProfile, stores it,
 * lets the subclass react in onLoaded, hands the stories to storiesListener, and then starts the
 * wall at offset 0. loadNext and setWallMode both go through loadWall, which cancels any wall
 * request still running. Every subscription lands in one CompositeDisposable, so the next reload
 * cancels them all, and errors from any request end in fail.
 */
package com.vk.profile.presenter

import android.content.Context
import androidx.fragment.app.Fragment
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.photos.PhotosDelete
import com.vk.api.photos.PhotosGetProfile
import com.vk.api.wall.WallGet
import com.vk.bridges.AuthBridge
import com.vk.dto.photo.Photo
import com.vk.dto.stories.model.StoriesContainer
import com.vk.lists.ListDataSet
import com.vk.newsfeed.NewsEntry
import com.vk.newsfeed.contracts.ProfileContract
import com.vk.newsfeed.contracts.ProfileContract.Presenter.WallMode
import com.vk.photoviewer.PhotoViewer
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** Loads a page and its wall for the profile screen ([view]), and runs what the screen asks. */
abstract class BaseProfilePresenter<Profile : ExtendedUserProfile>(
    protected open val view: ProfileContract<Profile>,
    private val entries: ListDataSet<NewsEntry>
) : ProfileContract.Presenter {
    /**
     * Stays null until the first load succeeds; the wall, loadNext and the avatar's stories check
     * all need it set.
     */
    var profile: Profile? = null
        private set
    /** Told the page's stories after each load. */
    var storiesListener: ((List<StoriesContainer>) -> Unit)? = null
    private var wallMode = WallMode.ALL
    /**
     * The wall's total as the last page reported it; loadNext compares the list size against it.
     */
    private var wallTotal = 0
    /**
     * The running wall request. It is disposed before a new one starts, so only one page request
     * is active at a time.
     */
    private var wallLoading: Disposable? = null
    private val disposables = CompositeDisposable()

    /** The page's owner: the "id" argument of the screen, the signed-in user for 0 without an access key. */
    val ownerId: Int
        get() {
            // With id 0 and no access key, the signed-in user's id is used; for example, no "id"
            // argument gives the current user's own page.
            val args = (view as? Fragment)?.arguments
            val id = args?.getInt("id", 0) ?: 0
            return if (id == 0 && args?.getString("access_key").isNullOrEmpty()) AuthBridge.get().getUserId() else id
        }

    fun isOwn(): Boolean = ownerId == AuthBridge.get().getUserId()

    protected abstract fun loadProfile(ownerId: Int): Observable<Profile>

    protected open fun onLoaded(profile: Profile) {}

    override fun reload() {
        // Cancels the earlier page and wall requests, so an older response can't overwrite the new
        // one.
        disposables.clear()
        view.showRefreshing()
        disposables.add(loadProfile(ownerId).subscribe({
            // The profile must be set before loadWall(0), because loadWall returns at once while
            // profile is null.
            profile = it
            onLoaded(it)
            view.onProfileLoaded(it)
            storiesListener?.invoke(it.storiesContainers)
            loadWall(0)
        }, ::fail))
    }

    override fun loadNext() {
        // Asks for the next page only when a page is loaded, no wall request is running, and more
        // entries exist; for example, 20 entries of 45 gives loadWall(20).
        if (profile != null && wallLoading?.isDisposed != false && entries.size() < wallTotal) loadWall(entries.size())
    }

    fun setWallMode(mode: WallMode) {
        wallMode = mode
        view.setWallMode(mode)
        loadWall(0)
    }

    private fun loadWall(offset: Int) {
        val p = profile ?: return
        // A mode change or a reload drops a page still in flight, so pages of two filters never
        // mix.
        wallLoading?.dispose()
        val filter = when (wallMode) {
            WallMode.ALL -> "all"
            WallMode.OWNER -> "owner"
            WallMode.ARCHIVE -> "archived"
        }
        wallLoading = WallGet(ownerId, filter, offset, PAGE).toObservable().subscribe({
            // The first page replaces the list and reports the counts beyond the page's own; for
            // example, 5 postponed against a stored 3 gives addCounts(2, …).
            if (offset == 0) {
                entries.clear()
                view.addCounts(it.postponed - p.postponedCount, it.suggested - p.suggestedCount)
            }
            wallTotal = it.total
            entries.appendItems(it.items)
            view.hideRefreshing()
            // The empty-wall row and the posting row are settled after every page, not only the
            // first.
            if (entries.size() == 0) view.showEmptyTextItem() else view.removeEmptyTextItem()
            if (p.canPost) view.showPostingItem()
            view.showWallControls()
            view.onWallLoaded()
        }, ::fail).also { disposables.add(it) }
    }

    private fun fail(error: Throwable) {
        view.hideRefreshing()
        view.showError(error)
    }

    fun updateProfile(context: Context?) = reload()

    fun refreshAfterResult() = reload()

    /** The own photo opens the picker (to change it), stories open the viewer, else the photos. */
    fun onAvatarClick(context: Context) {
        when {
            isOwn() -> view.openPhotoPicker(false)
            // The own page always opens the picker, even when it has stories.
            profile?.storiesContainers?.any { it.hasStories() } == true -> view.openSection("stories")
            else -> openPhoto(context)
        }
    }

    fun openSection(section: String) = view.openSection(section)

    fun openPhoto(context: Context?) {
        disposables.add(PhotosGetProfile(ownerId).toObservable().subscribe({ view.openPhotoViewer(it, ViewerCallback()) }, ::fail))
    }

    fun deletePhoto() {
        val owner = ownerId
        // The first profile photo is the one deleted. An empty list makes first() throw inside
        // flatMap, and Rx routes that error to fail.
        disposables.add(view.withProgress(PhotosGetProfile(owner).toObservable()
            .flatMap { photos -> PhotosDelete(owner, photos.first().id).toObservable() })
            .subscribe({ reload() }, ::fail))
    }

    /** What a feed ban is made from. */
    fun getBanSource(): String = if (ownerId > 0) "profile" else "group"

    /** The profile photos come whole, so the viewer gets them as they are. */
    inner class ViewerCallback : PhotoViewer.Callback {
        var viewer: PhotoViewer? = null
            private set

        fun setViewer(viewer: PhotoViewer) {
            this.viewer = viewer
        }

        /**
         * The photo is passed back unchanged and at once, whatever force is.
         */
        override fun update(photo: Photo, force: Boolean, done: (Photo) -> Unit) = done(photo)
    }

    companion object {
        /**
         * Entries per wall request; it is also the step by which loadNext's offset grows.
         */
        const val PAGE = 20
    }
}
