/*
 * Collects a page's "more" menu as pairs of label and action, in the order they are added. setup()
 * must run before show(), or the menu has no entries. The user variant adds sharing entries for
 * everyone and then branches: the signed-in user's own page gets archive, memories, expert card
 * and stats, while other pages get favourites, subscriptions, friendship, block and report. The
 * screen supplies every action through the abstract handlers.
 */
package com.vk.profile.ui.components

import android.view.View
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.bridges.AuthBridge
import com.vk.core.dialogs.actionspopup.ActionsPopup
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

/** The "more" menu of a page: [setup] picks its actions, [show] opens it at the anchor. */
abstract class BaseProfileFragmentActionsMenuBuilder(private val anchor: View?) {
    /**
     * The order here is the order of the menu's entries.
     */
    private val actions = ArrayList<Pair<Int, () -> Unit>>()

    protected fun add(label: Int, action: () -> Unit) {
        actions += label to action
    }

    abstract fun setup()

    fun show() {
        // Without an anchor the menu is not shown at all.
        val view = anchor ?: return
        val builder = ActionsPopup.ActionsPopupBuilder(view, false, 0)
        actions.forEach { (label, action) -> builder.addItem(label, null, action) }
        // An empty menu is not opened.
        if (!builder.isEmpty()) builder.build().show()
    }
}

/** The menu of a user's page; what each entry does is up to the screen. */
abstract class ProfileFragmentActionsMenuBuilder(anchor: View?, private val profile: ExtendedUserProfile?, private val ownerId: Int) :
    BaseProfileFragmentActionsMenuBuilder(anchor) {
    override fun setup() {
        // Before the page loads, the menu stays empty.
        val p = profile ?: return
        add(R.string.profile_menu_copy_link, ::onCopyLinkClick)
        add(R.string.profile_menu_share, ::onShareClick)
        // The own page gets only its own entries; the return keeps the others out.
        if (AuthBridge.get().isCurrentUser(ownerId)) {
            add(R.string.profile_menu_story_archive, ::onStoryArchiveClick)
            // Memories appears only while the feature toggle is on.
            if (FeatureManager.isEnabled(Features.Type.FEATURE_MEMORIES_ENABLED)) add(R.string.profile_menu_memories, ::onMemoriesClick)
            add(R.string.profile_menu_expert_card, ::onExpertCardClick)
            add(R.string.profile_menu_stats, ::onStatsClick)
            return
        }
        add(R.string.profile_menu_open_in_browser, ::onOpenInBrowserClick)
        // Each of these labels shows the opposite of the current state: a favourite shows
        // "remove", a non-favourite "add".
        add(if (p.isFavorite) R.string.profile_menu_faves_remove else R.string.profile_menu_faves_add, ::onAddToFavesClick)
        add(if (p.wallSubscribed) R.string.profile_menu_wall_unsubscribe else R.string.profile_menu_wall_subscribe, ::onWallSubscriptionClick)
        // The live subscription entry shows only when the user has live videos.
        if (p.hasLiveVideos) add(if (p.liveSubscribed) R.string.profile_menu_live_unsubscribe else R.string.profile_menu_live_subscribe, ::onVideoSubscriptionClick)
        // Only friendStatus 1 offers removing the friend.
        if (p.friendStatus == 1) add(R.string.profile_menu_remove_friend, ::onRemoveFriendClick)
        add(if (p.blacklisted) R.string.profile_menu_unblock else R.string.profile_menu_block, ::onBanClick)
        add(R.string.profile_menu_report, ::onReportClick)
    }

    abstract fun onCopyLinkClick()
    abstract fun onAddToFavesClick()
    abstract fun onVideoSubscriptionClick()
    abstract fun onOpenInBrowserClick()
    abstract fun onShareClick()
    abstract fun onWallSubscriptionClick()
    abstract fun onBanClick()
    abstract fun onRemoveFriendClick()
    abstract fun onExpertCardClick()
    abstract fun onMemoriesClick()
    abstract fun onReportClick()
    abstract fun onStoryArchiveClick()
    abstract fun onStatsClick()
}
