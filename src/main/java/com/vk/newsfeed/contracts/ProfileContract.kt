/*
 * Declares what a profile screen offers its presenter: refresh and error display, header and
 * toolbar access, wall mode and counts, opening photos, addresses, sections and pickers, and track
 * playback, with Profile the loaded profile's type. The nested Presenter is what the list screen
 * drives: EntriesListFragment calls reload on refresh and on each view creation, and loadNext at
 * the list's end.
 */
package com.vk.newsfeed.contracts

import android.location.Location
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.vk.core.util.Optional
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.photo.Photo
import com.vk.dto.profile.Address
import com.vk.navigation.Dismissed
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.ui.header.BaseHeaderView
import io.reactivex.Observable

/** The profile screen as its presenter sees it. */
interface ProfileContract<Profile> {
    interface Presenter {
        enum class WallMode { ALL, OWNER, ARCHIVE }

        fun reload()

        /** Loads the next page of the wall. */
        fun loadNext()
    }

    fun observeLocation(): Observable<Optional<Location>>
    fun onNavigationClick()
    fun <R> withProgress(source: Observable<R>): Observable<R>
    fun onActionClicked(v: View, tag: String)
    fun playTrack(track: MusicTrack?)
    fun openPhotoViewer(photos: VKList<Photo>, listener: BaseProfilePresenter<*>.ViewerCallback)
    fun openAddress(address: Address, selected: Boolean)
    fun unregisterDismissed(listener: Dismissed)
    fun registerDismissed(listener: Dismissed)
    fun onLocationUpdated(profile: Profile?, location: Location?)
    fun showRefreshing()
    fun hideRefreshing()
    fun updateScrollHints()
    fun onWallLoaded()
    fun getToolbar(): Toolbar?
    fun showError(throwable: Throwable)
    fun getProfileHeader(): BaseHeaderView?
    fun onStatusUpdated(status: String)
    fun onStatusChanged(status: String?)
    fun openSection(section: String)
    fun onDataUpdated()
    fun updateGender(isMale: Boolean)
    fun openPhotoPicker(byCamera: Boolean)
    fun onHeaderItemsChanged()
    fun onProfileLoaded(profile: Profile)
    fun setWallMode(mode: Presenter.WallMode)
    fun showWallControls()
    fun addCounts(postponedInc: Int, suggestedInc: Int)
    /**
     * EntriesListFragment.showEmptyTextItem calls this when the fragment also implements this
     * contract; showEmptyTextItem and showPostingItem below share their names with that fragment's
     * open methods, so one override of each serves both.
     */
    fun addEmptyTextItemIfMissing()
    fun removeEmptyTextItem()
    fun showEmptyTextItem()
    fun showPostingItem()
    fun updateHeader()
}
