package com.vk.profile.presenter

import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.api.groups.GroupsGetFull
import com.vk.common.links.LinkUtils
import com.vk.lists.ListDataSet
import com.vk.newsfeed.NewsEntry
import com.vk.profile.ui.community.CommunityFragment

/** The presenter of a community's page (the screen's owner id is the negative community id). */
class CommunityPresenter(public override val view: CommunityFragment, entries: ListDataSet<NewsEntry>) :
    BaseProfilePresenter<ExtendedCommunityProfile>(view, entries) {

    /** The community's site: with one, a tap on the header opens it. */
    val headerEntry: String?
        get() = profile?.site?.takeIf { it.isNotEmpty() }

    val ref: String?
        get() = view.getRef()

    override fun loadProfile(ownerId: Int) = GroupsGetFull(-ownerId).toObservable()

    fun onHeaderClick() {
        headerEntry?.let { LinkUtils.openUrl(view.activity, it) }
    }

    /** Live covers page through the header's cover, after the community's own cover. */
    fun isCoverPagerEnabled(): Boolean = profile?.liveCovers?.isNotEmpty() == true

    fun changePhoto(byCamera: Boolean) = view.openPhotoPicker(byCamera)
}
