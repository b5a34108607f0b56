package com.vk.profile.ui.community

import android.view.View
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.view.ProfileStoriesView
import io.reactivex.Observable

/** A community's page (negative ids). Its loading, header and actions are not joined yet: it stays empty. */
open class CommunityFragment : BaseProfileFragment<ExtendedCommunityProfile, BaseProfilePresenter<ExtendedCommunityProfile>>() {
    override fun createPresenter(): BaseProfilePresenter<ExtendedCommunityProfile> =
        object : BaseProfilePresenter<ExtendedCommunityProfile>(this@CommunityFragment, getListContainer()) {
            override fun loadProfile(ownerId: Int) = Observable.empty<ExtendedCommunityProfile>()
        }

    override fun createStoriesView() = object : ProfileStoriesView {
        override fun setStories(containers: List<com.vk.dto.stories.model.StoriesContainer>) {}
    }

    override fun onProfileAction(view: View, v: String?) {}

    override fun rebuildInfoItems() {}

    override fun updateHeader() {}

    override fun onProfileLoaded(profile: ExtendedCommunityProfile) {
        this.profile = profile
    }

    override fun onStatusChanged(status: String?) {}

    override fun onHeaderItemsChanged() {}
}

/** A community's chats. */
class CommunityChatsFragment : FragmentImpl() {
    class Builder(groupId: Int, adminLevel: Int) : Navigator(CommunityChatsFragment::class.java) {
        init {
            args.putInt("gid", groupId)
            args.putInt("admin_level", adminLevel)
        }
    }
}

/** A community's events. */
class CommunityEventsFragment : FragmentImpl() {
    class Builder(groupId: Int) : Navigator(CommunityEventsFragment::class.java) {
        init {
            args.putInt("gid", groupId)
        }
    }
}
