/*
 * Shows a community's page, where its header is the only info row above the wall. The fragment
 * builds a CommunityPresenter over its own list container and rebuilds the header item each time
 * the page loads. Header button taps reach onActionClicked, which first lets the base class handle
 * its own tags. Membership requests go through change(), whose success reloads the whole page
 * through the presenter. The UI scope is shared between the recycler's autoplay and each header
 * item. The chats and events fragments only carry their Builder arguments.
 */
package com.vk.profile.ui.community

import android.os.Bundle
import android.view.View
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.api.ResultlessCallback
import com.vk.api.base.ResultRequest
import com.vk.api.groups.GroupsJoin
import com.vk.api.groups.GroupsLeave
import com.vk.common.links.LinkUtils
import com.vk.core.dialogs.actionspopup.ActionsPopup.ActionsPopupBuilder
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.fragments.FragmentImpl
import com.vk.core.util.TimeUtils
import com.vk.navigation.Navigator
import com.vk.profile.adapter.di.CommunityFragmentUiScope
import com.vk.profile.adapter.items.CommunityHeaderItem
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.utils.addToCalendar
import com.vk.profile.utils.isEvent
import com.vk.profile.view.ProfileStoriesView

/** A community's page (negative ids): its header row (with the cover video's autoplay) above the wall. */
open class CommunityFragment : BaseProfileFragment<ExtendedCommunityProfile, CommunityPresenter>() {
    /**
     * One scope serves both the header items and the autoplay attached to the recycler.
     */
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
        // Autoplay is attached only when a recycler view exists at this point.
        getRecyclerView()?.let { scope.autoPlay.attachTo(it) }
    }

    /** The community's side of the header buttons; "message" and "options" go through the base. */
    override fun onActionClicked(v: View, tag: String) {
        super.onActionClicked(v, tag)
        val p = profile ?: return
        // Community profiles carry negative uids, so -p.user.uid is the positive group id the
        // requests take; "event_options" offers joining and "maybe", where the second flag is
        // true.
        when (tag) {
            "join" -> change(GroupsJoin(-p.user.uid))
            "event_options" -> ActionsPopupBuilder(v, true, VKThemeHelper.getColor(R.attr.control_menu_beak))
                .addItem(R.string.btn_event_join, null) { change(GroupsJoin(-p.user.uid)) }
                .addItem(R.string.event_maybe, null) { change(GroupsJoin(-p.user.uid, true)) }.build().show()
            "call_to_action" -> p.callToAction?.url?.let { LinkUtils.openUrl(activity, it) }
        }
    }

    /** A member may leave and a sent request may be taken back, each after a confirmation; an event to come may go to the calendar. */
    override fun onProfileAction(view: View, v: String?) {
        val p = profile ?: return
        val builder = ActionsPopupBuilder(view, true, VKThemeHelper.getColor(R.attr.control_menu_beak))
        // Status 4 gets the request-cancel wording; both wordings end in the same GroupsLeave
        // request.
        val (title, text) = if (p.memberStatus == 4) R.string.profile_cancel_friend_request_title to R.string.profile_cancel_friend_request_text
            else R.string.group_leave to R.string.group_leave_confirm
        builder.addItem(title, null) {
            VkAlertDialog.Builder(requireActivity()).setTitle(title).setMessage(getString(text, p.user.fullName))
                .setPositiveButton(R.string.yes) { _, _ -> change(GroupsLeave(-p.user.uid)) }.setNegativeButton(R.string.no, null).show()
        }
        // The calendar entry is offered only for an event whose start, in seconds, is still ahead.
        if (p.isEvent() && p.eventStartTime > TimeUtils.currentTimeSeconds()) {
            builder.addItem(R.string.add_to_calendar, null) { p.addToCalendar(requireContext()) }
        }
        builder.build().show()
    }

    /** Sends a membership change; on success the community is reloaded, on failure the error is shown and nothing changes. */
    private fun change(request: ResultRequest) {
        // Both confirmed joins and leaves land here, and a success refreshes page and wall
        // together.
        request.withCallback(object : ResultlessCallback(this) {
            override fun onSuccess() = getPresenter().reload()
        }).apply { bindProgress(requireActivity()) }.execute()
    }

    /**
     * Intentionally empty: the info list holds only the header item that updateHeader sets.
     */
    override fun rebuildInfoItems() {}

    override fun updateHeader() {
        val p = profile ?: return
        // Button clicks are routed by each button's tag, the same path as the other header taps.
        val item = CommunityHeaderItem(p, getPresenter(), scope, View.OnClickListener { onActionClicked(it, it.tag as String) })
        // Once the header view attaches, it is stored as profileHeader, which headerView reads.
        item.setOnAttachViewListener { profileHeader = it }
        // The list is replaced, not appended to, so a reload never stacks headers.
        infoItemsDataSet.setItems(listOf(item))
    }

    override fun onProfileLoaded(profile: ExtendedCommunityProfile) {
        // Set before updateHeader, which returns early while profile is null.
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
            // The receiving screen reads "gid" and "admin_level".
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
