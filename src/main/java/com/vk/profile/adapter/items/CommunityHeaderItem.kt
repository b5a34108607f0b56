/*
 * Builds the header row of a community profile list and binds it through HeaderViewHolder. The
 * item picks its view type from the static BaseProfileFragment.headerType and whether the
 * presenter has a header entry, then creates a CommunityHeaderView. On bind, the holder fills the
 * name, verification icon, two label lines, buttons, cover visibility and avatar state. Tapping
 * the avatar opens stories when the first container has any; otherwise it opens the photo, or
 * starts a photo change for a moderator of a community without a photo. Cover autoplay in the
 * fragment scope is paused while the story dialog is open and resumed when it is dismissed.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import com.vk.core.util.toActivity
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.stories.model.StoriesContainer
import com.vk.emoji.Emoji
import com.vk.extensions.onClick
import com.vk.imageloader.view.VKImageView
import com.vk.libvideo.VideoFocusController
import com.vk.libvideo.VideoUI
import com.vk.libvideo.autoplay.AutoPlayConfig
import com.vk.media.player.video.view.VideoTextureView
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.di.CommunityFragmentUiScope
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.tracking.CommunityScreenEvent
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.community.CommunityBorderedImageView
import com.vk.profile.ui.cover.CoverViewPager
import com.vk.profile.ui.header.BaseHeaderView
import com.vk.profile.ui.header.CommunityHeaderView
import com.vk.profile.utils.isModerator
import com.vk.stories.StoriesController
import com.vk.stories.StoryViewDialog
import com.vk.stories.util.StoriesUtil
import com.dalsaza.lite.ViewUtils
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.dalsaza.lite.ui.holder.RecyclerHolder

class CommunityHeaderItem(
    private val profile: ExtendedCommunityProfile,
    val presenter: CommunityPresenter,
    val scope: CommunityFragmentUiScope,
    private val clickListener: View.OnClickListener
) : BaseInfoItem() {

    /**
     * Read only in createViewHolder, so a listener set after a header is created does not reach
     * that header.
     */
    private var onAttachViewListener: ((BaseHeaderView) -> Unit)? = null

    override fun getViewType(): Int {
        // The type depends on the same condition createViewHolder uses to attach the header click,
        // so a clickable header view is never reused for a row of another type.
        return viewType(presenter)
    }

    override fun createViewHolder(parent: ViewGroup): RecyclerHolder<CommunityHeaderItem> {
        val context = parent.context
        val header = CommunityHeaderView.create(context, presenter)
        header.setOnAttachViewListener(onAttachViewListener)
        // Checked once, when the view is created, not on each bind; viewType keeps headers with
        // and without this click apart.
        if (BaseProfileFragment.headerType == 0 && presenter.headerEntry != null) {
            header.onClick {
                presenter.onHeaderClick()
            }
        }
        return HeaderViewHolder(header)
    }

    fun setOnAttachViewListener(listener: ((BaseHeaderView) -> Unit)?) {
        onAttachViewListener = listener
    }

    companion object {

        fun viewType(presenter: CommunityPresenter): Int {
            // With headerType 0 and a header entry the type is -36; with headerType 0 and no entry
            // it is -23; any other headerType gives -24.
            return if (BaseProfileFragment.headerType == 0 && presenter.headerEntry != null) {
                -36
            } else if (BaseProfileFragment.headerType == 0) {
                -23
            } else {
                -24
            }
        }
    }

    class HeaderViewHolder(private val headerView: CommunityHeaderView) :
        RecyclerHolder<CommunityHeaderItem>(headerView), VideoUI.Holder {

        /**
         * Built once per holder around the same header view that onBind fills.
         */
        private val videoUi = HeaderVideoUi(headerView)

        override fun onBind(item: CommunityHeaderItem) {
            val profile = item.profile
            // The photo is shown first; the branches below may switch the avatar to the banned or
            // empty state.
            headerView.bind(profile, item.presenter)
            headerView.showProfilePhoto()
            val name = profile.profile.fullName
            headerView.profileName.setEllipsizedText(Emoji.instance().replaceEmoji(name), null, false)
            if (profile.profile.verifyInfo.isVerified()) {
                headerView.setVerifiedName(
                    VerifyInfoHelper.getVerifiedIcon(profile.profile.verifyInfo, itemView.context, headerView.verifyIconsTheme)
                )
            }
            // The first label goes to label and the second to secondaryLabel; either view may be
            // absent, hence the safe calls.
            val counters = CommunityHeaderItemUtils.getLabels(profile)
            if (counters.first.isNullOrEmpty()) {
                // An empty label takes no space, and is made visible again when the row is rebound.
                headerView.label?.visibility = View.GONE
            } else {
                headerView.label?.visibility = View.VISIBLE
                headerView.label?.text = counters.first
            }
            // Same rule as the first label, so a reused row never shows stale secondary text.
            if (counters.second.isNullOrEmpty()) {
                headerView.secondaryLabel?.visibility = View.GONE
            } else {
                headerView.secondaryLabel?.visibility = View.VISIBLE
                headerView.secondaryLabel?.text = counters.second
            }
            headerView.bindButtons(profile)
            headerView.setButtonsClick(item.clickListener)
            // An enabled cover pager is always visible; otherwise the cover shows only when the
            // profile has one.
            if (item.presenter.isCoverPagerEnabled() && headerView.groupCover is CoverViewPager) {
                ViewUtils.setVisibility(headerView.groupCover, View.VISIBLE)
            } else {
                ViewUtils.setVisibility(headerView.groupCover, if (profile.hasCover()) View.VISIBLE else View.GONE)
            }
            // A banned community shows its ban reason, and this branch sets no avatar click
            // listener.
            if (profile.isBanned()) {
                headerView.showBanned()
                headerView.setBanReason(profile.banInfo.reason)
            } else if (!profile.hasPhoto) {
                headerView.showEmptyPhoto()
                bindStories(profile)
                // Set on every bind, replacing the previous listener and capturing this bind's
                // profile.
                headerView.profilePhoto.setOnClickListener {
                    // Stories take precedence over changing the photo; a non-moderator tapping an
                    // empty avatar with no stories gets no action.
                    if (profile.storiesContainers.isNotEmpty() && profile.storiesContainers[0].hasStories()) {
                        showStoryDialog(profile.storiesContainers, profile.storiesContainers[0])
                    } else if (profile.isModerator()) {
                        item.presenter.changePhoto(false)
                        val tracker = CommunityScreenEvent(profile.profile.uid)
                        tracker.setTarget("avatar")
                        tracker.setType("default")
                        tracker.send()
                    }
                }
            } else {
                headerView.showProfilePhoto()
                headerView.profilePhoto.load(profile.photoUrl)
                bindStories(profile)
                // Same precedence as the empty-photo case, except that without stories the photo
                // is opened for any viewer.
                headerView.profilePhoto.setOnClickListener {
                    if (profile.storiesContainers.isNotEmpty() && profile.storiesContainers[0].hasStories()) {
                        showStoryDialog(profile.storiesContainers, profile.storiesContainers[0])
                    } else {
                        item.presenter.openPhoto(itemView.context)
                        val tracker = CommunityScreenEvent(profile.profile.uid)
                        tracker.setTarget("avatar")
                        tracker.setType("default")
                        tracker.send()
                    }
                }
            }
        }

        /**
         * profilePhoto must be a CommunityBorderedImageView, or the cast throws.
         */
        private fun bindStories(profile: ExtendedCommunityProfile) {
            if (profile.storiesContainers.isNotEmpty()) {
                profile.storiesContainers[0]?.let {
                    (headerView.profilePhoto as CommunityBorderedImageView).setStoryContainer(it)
                }
            } else {
                (headerView.profilePhoto as CommunityBorderedImageView).clearStoryContainer()
            }
        }

        /**
         * The dialog opens only when currentContainer's uniqueId is found in the list; otherwise
         * nothing happens and no event is sent.
         */
        fun showStoryDialog(storiesContainerList: ArrayList<StoriesContainer>, currentContainer: StoriesContainer) {
            val uid = currentContainer.uniqueId
            if (StoriesUtil.findContainer(storiesContainerList, uid) != null) {
                // Cover video autoplay is paused while stories are shown
                item.scope.autoPlay.pause()
                val storyViewDialog = StoryViewDialog(
                    itemView.context.toActivity(),
                    storiesContainerList,
                    currentContainer.uniqueId,
                    object : StoryViewDialog.Callback {
                        override fun onStoryChanged(uniqueId: String) {
                        }

                        // The target is the presenter's current header avatar, which is null when
                        // the view has no header.
                        override fun getTargetView(uniqueId: String): VKImageView? {
                            return item.presenter.view.headerView?.profilePhoto
                        }
                    },
                    StoriesController.SourceType.PROFILE,
                    item.presenter.ref
                )
                // Pairs with the pause above, so autoplay resumes however the dialog is closed.
                storyViewDialog.setOnDismissListener {
                    item.scope.autoPlay.resume()
                }
                storyViewDialog.show()
                val tracker = CommunityScreenEvent(item.profile.profile.uid)
                tracker.setTarget("avatar")
                // The type comes from the list's first container, not from currentContainer: new
                // stories there give "story", otherwise "seen_story".
                tracker.setType(if (storiesContainerList[0].hasNewStories()) "story" else "seen_story")
                tracker.send()
            }
        }

        override fun getVideoUi(): VideoUI {
            return videoUi
        }

        private class HeaderVideoUi(private val view: View) : VideoUI {

            /**
             * A copy of the default autoplay config with looping turned on, shared by every call
             * to getVideoConfig.
             */
            private val videoConfig = AutoPlayConfig.DEFAULT.copy(loop = true)

            override fun getVideoConfig(): AutoPlayConfig {
                return videoConfig
            }

            override fun getVideoView(): VideoTextureView? {
                // findViewById returns null when the header has no view with this id.
                return view.findViewById(2131365513)
            }

            /**
             * Focus changes are ignored by this header; autoplay is driven only by the config and
             * the video view.
             */
            override fun setFocusController(controller: VideoFocusController) {
            }

            override fun setVideoFocused(focused: Boolean) {
            }
        }
    }
}
