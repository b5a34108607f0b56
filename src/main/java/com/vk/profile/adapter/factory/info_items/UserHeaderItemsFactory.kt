/*
 * Builds the whole row list of a user's page each time createItems runs. The rows are the header,
 * a button row that closes a block, a details toggle, and a horizontal strip of section buttons.
 * The toggle's label and whether details appear are read from the presenter during the build. A
 * toggle therefore shows only after the items are built again. The same detail items are reused on
 * every build.
 */
package com.vk.profile.adapter.factory.info_items

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.newsfeed.holders.posting.presenter.PostingItemPresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.base.BaseItemsFactory
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.presenter.UserPresenter
import com.vk.profile.ui.header.BaseHeaderView

/**
 * The rows of a user's page: the header (handed to [onHeaderAttached] once bound), the action
 * buttons (their tags go to [tagClickListener]), the details (while expanded) and the sections.
 */
class UserHeaderItemsFactory(
    private val context: Context,
    private val presenter: UserPresenter,
    private val posting: PostingItemPresenter,
    private val details: ArrayList<BaseInfoItem>,
    private val tagClickListener: View.OnClickListener,
    private val onHeaderAttached: ((BaseHeaderView) -> Unit)?
) : BaseItemsFactory() {
    private val inflater = LayoutInflater.from(context)

    override fun createItems(profile: ExtendedUserProfile): List<BaseInfoItem> {
        val items = ArrayList<BaseInfoItem>()
        items += ViewInfoItem(header(profile))
        // blockType 4 puts space below the buttons.
        items += ViewInfoItem(buttons(profile)).apply { blockType = 4 }
        if (details.isNotEmpty()) {
            // The toggle row exists only when there are details to show.
            items += ViewInfoItem(button(if (presenter.isInfoExpanded()) R.string.profile_details_hide else R.string.profile_details_show) {
                presenter.toggleInfo()
            })
            if (presenter.isInfoExpanded()) items += details
        }
        if (presenter.sections.isNotEmpty()) {
            val titles = context.resources.getStringArray(R.array.profile_sections)
            val row = LinearLayout(context)
            for ((tag, count) in presenter.sections) {
                row.addView(Button(context).apply {
                    // The title is picked from the string array at the tag's position in
                    // UserPresenter.SECTIONS, so both keep the same order.
                    text = context.getString(R.string.profile_section, titles[UserPresenter.SECTIONS.indexOf(tag)], count)
                    setOnClickListener { presenter.openSection(tag) }
                })
            }
            // blockType 6 sets bits 2 and 4, giving space above and below the strip.
            items += ViewInfoItem(android.widget.HorizontalScrollView(context).apply { addView(row) }).apply { blockType = 6 }
        }
        return items
    }

    private fun header(profile: ExtendedUserProfile): BaseHeaderView {
        // The header layout depends on whether the Milkshake theme is on.
        val header = inflater.inflate(if (MilkshakeHelper.isEnabled()) R.layout.raw_7f0d01e9 else R.layout.raw_7f0d01e8, null) as BaseHeaderView
        header.findViewById<TextView>(R.id.user_name).text = profile.user.fullName
        header.findViewById<TextView>(R.id.profile_status).text = profile.status
        header.findViewById<TextView>(R.id.fading_field).text = profile.city
        val stats = header.findViewById<LinearLayout>(R.id.ll_stats)
        // Only counters above zero are shown: 0 friends and 5 followers give a single "followers"
        // entry.
        for ((key, res) in listOf("friends" to R.string.profile_stat_friends, "followers" to R.string.profile_stat_followers)) {
            if (profile.getCounter(key) > 0) stats.addView(TextView(context).apply {
                text = context.getString(res, profile.getCounter(key))
                setPadding(0, 0, 24, 0)
            })
        }
        header.findViewById<View>(R.id.avatar_layout).setOnClickListener { presenter.onAvatarClick(context) }
        header.setStories(profile.storiesContainers.any { it.hasStories() })
        // Called while the header is built, before it is placed in any row.
        onHeaderAttached?.invoke(header)
        return header
    }

    private fun buttons(profile: ExtendedUserProfile): View {
        val row = LinearLayout(context)
        // Equal widths by weight 1 and zero width; -2 is wrap-content height.
        fun add(label: Int, tag: String) = row.addView(button(label, null).apply {
            this.tag = tag
            setOnClickListener(tagClickListener)
        }, LinearLayout.LayoutParams(0, -2, 1f))
        // Own page: edit and post go through the tag listener, while the story button opens the
        // camera directly.
        if (presenter.isOwn()) {
            add(R.string.profile_btn_edit, "edit")
            add(R.string.profile_btn_post, "post")
            row.addView(button(R.string.profile_btn_story) { posting.openPostingCamera() }, LinearLayout.LayoutParams(0, -2, 1f))
            return row
        }
        // Deactivated pages get no message button.
        if (!profile.isDeactivated()) add(R.string.profile_btn_message, "message")
        // 0 offers adding, 1 is already friends, 2 is an incoming request, and 3 is a sent
        // request. Any other value adds no friend button.
        when (profile.friendStatus) {
            0 -> add(R.string.profile_btn_add, "add")
            1 -> add(R.string.profile_btn_friends, "options")
            2 -> {
                add(R.string.profile_btn_accept, "accept")
                add(R.string.profile_btn_options, "options")
            }
            3 -> add(R.string.profile_btn_request_sent, "options")
        }
        // Every page except the user's own ends with the notifications button.
        add(R.string.profile_btn_notifications, "notification")
        return row
    }

    /**
     * A null onClick leaves the button without a listener so the caller can set one.
     */
    private fun button(label: Int, onClick: ((View) -> Unit)?) = Button(context).apply {
        setText(label)
        onClick?.let { setOnClickListener(it) }
    }
}
