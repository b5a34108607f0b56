package com.vk.profile.ui.community

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator
import com.vk.profile.adapter.di.CommunityFragmentUiScope
import com.vk.profile.adapter.items.CommunityHeaderItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.view.ProfileStoriesView

/** A community's page (negative ids): its header row (with the cover video's autoplay) above the wall. */
open class CommunityFragment : BaseProfileFragment<ExtendedCommunityProfile, CommunityPresenter>() {
    private val scope = CommunityFragmentUiScope()

    /** The header on screen, if any. */
    val headerView: CommunityHeaderView?
        get() = profileHeader as? CommunityHeaderView

    override fun createPresenter() = CommunityPresenter(this, getListContainer())

    override fun createStoriesView() = object : ProfileStoriesView {
        override fun setStories(containers: List<com.vk.dto.stories.model.StoriesContainer>) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getRecyclerView()?.let { scope.autoPlay.attachTo(it) }
    }

    override fun onProfileAction(view: View, v: String?) {}

    override fun rebuildInfoItems() {}

    override fun updateHeader() {
        val p = profile ?: return
        val item = CommunityHeaderItem(p, getPresenter(), scope, View.OnClickListener { onActionClicked(it, it.tag as String) })
        item.setOnAttachViewListener { profileHeader = it }
        infoItemsDataSet.setItems(listOf(item))
    }

    override fun onProfileLoaded(profile: ExtendedCommunityProfile) {
        this.profile = profile
        setTitle(profile.user.fullName)
        updateHeader()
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
