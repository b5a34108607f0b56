/*
 * Shows a community's header: cover, photo, name, labels, ban reason and action buttons. create()
 * picks a pager or a single image as the cover and puts it into the cover frame; bind() then fills
 * it and sets the top padding. The remaining setters each switch one part on or off. The attach
 * listener lets the owner learn of the view each time it enters a window.
 */
package com.vk.profile.ui.header

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dalsaza.lite.R
import com.dalsaza.lite.api.ExtendedCommunityProfile
import com.vk.core.util.Screen
import com.vk.core.utils.VerifyInfoHelper
import com.vk.imageloader.view.VKImageView
import com.vk.profile.presenter.CommunityPresenter
import com.vk.profile.ui.BaseProfileFragment
import com.vk.profile.ui.components.HeaderActionButtons
import com.vk.profile.ui.cover.CoverViewPager
import com.vk.profile.utils.getActionButtons

/** A community's header: cover (with its video), photo, name, labels, ban reason and action buttons. */
class CommunityHeaderView private constructor(context: Context) : BaseHeaderView(context, null) {
    /**
     * These fields are set once in init from the inflated layout.
     */
    val profilePhoto: VKImageView
    val profileName: ProfileNameView
    val label: TextView?
    val secondaryLabel: TextView?
    /** The cover: a pager when the presenter enables it, else one image. */
    var groupCover: View? = null
        /**
         * Set only by create; bind finds the cover type through it.
         */
        private set
    /**
     * A white theme for the verify icons when there is a cover behind them.
     */
    var verifyIconsTheme = VerifyInfoHelper.Theme.NORMAL
        private set
    private val emptyPhoto: View
    private val banReason: TextView
    private val buttons: HeaderActionButtons
    /**
     * Called on every attach, not only the first.
     */
    private var attachListener: ((BaseHeaderView) -> Unit)? = null

    init {
        orientation = VERTICAL
        // Inflated into this view, so findViewById below finds the layout's children.
        LayoutInflater.from(context).inflate(R.layout.community_header_view, this, true)
        profilePhoto = findViewById(R.id.profile_photo)
        profileName = findViewById(R.id.profile_name)
        label = findViewById(R.id.profile_label)
        secondaryLabel = findViewById(R.id.profile_secondary_label)
        emptyPhoto = findViewById(R.id.profile_photo_empty)
        banReason = findViewById(R.id.ban_reason)
        buttons = findViewById(R.id.action_buttons)
    }

    fun setOnAttachViewListener(listener: ((BaseHeaderView) -> Unit)?) {
        attachListener = listener
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after the view is in a window, each time it is attached.
        attachListener?.invoke(this)
    }

    fun bind(profile: ExtendedCommunityProfile, presenter: CommunityPresenter) {
        verifyIconsTheme = if (profile.hasCover()) VerifyInfoHelper.Theme.WHITE else VerifyInfoHelper.Theme.NORMAL
        // The verify icon is cleared on every bind, and the ban reason is hidden.
        setVerifiedName(null)
        banReason.visibility = GONE
        val cover = groupCover
        // Without a cover under the toolbar, the photo starts below it.
        val toolbarBottom = maxOf(Screen.dp(56) + BaseProfileFragment.headerTopOffset, presenter.view.getToolbar()?.bottom ?: 0)
        // Padding is 0 under a cover or a pager. Otherwise it is the larger of 56 dp plus the
        // header offset and the toolbar's bottom; for example, a toolbar bottom of 200 against 180
        // gives 200.
        setPadding(0, if (profile.hasCover() || presenter.isCoverPagerEnabled()) 0 else toolbarBottom, 0, 0)
        if (cover is CoverViewPager) {
            // The community's own cover comes first, then the live covers. With no cover URL, two
            // live covers give two pages.
            cover.setCovers(listOfNotNull(profile.coverUrl) + profile.liveCovers)
        } else if (cover is VKImageView) {
            cover.load(profile.coverUrl)
        }
    }

    fun setVerifiedName(icon: Drawable?) {
        profileName.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
    }

    /**
     * The shown photo hides the empty placeholder.
     */
    fun showProfilePhoto() {
        profilePhoto.visibility = VISIBLE
        emptyPhoto.visibility = GONE
    }

    fun showEmptyPhoto() {
        // The image is cleared, but the photo view keeps its visibility.
        profilePhoto.setImageDrawable(null)
        emptyPhoto.visibility = VISIBLE
    }

    fun showBanned() {
        // A banned page shows only the placeholder and loses its action buttons.
        profilePhoto.visibility = GONE
        emptyPhoto.visibility = VISIBLE
        buttons.removeAllViews()
    }

    fun setBanReason(reason: String?) {
        banReason.text = reason
        // Null or empty reasons hide the line.
        banReason.visibility = if (reason.isNullOrEmpty()) GONE else VISIBLE
    }

    /** The action buttons as the community's own settings give them in header mode, else by membership. */
    fun bindButtons(profile: ExtendedCommunityProfile) {
        // Any headerType other than 0 asks for the community's header-mode buttons.
        buttons.setButtons(profile.getActionButtons(BaseProfileFragment.headerType != 0))
    }

    fun setButtonsClick(listener: OnClickListener) {
        buttons.setOnButtonClick(listener)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, presenter: CommunityPresenter): CommunityHeaderView {
            val view = CommunityHeaderView(context)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The cover's kind is fixed here by isCoverPagerEnabled, and bind later branches on
            // it.
            val cover = if (presenter.isCoverPagerEnabled()) CoverViewPager(context) else VKImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            // Index 0 puts the cover beneath the frame's other children, at a height of 120 dp.
            view.findViewById<FrameLayout>(R.id.group_cover_frame).addView(cover, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(120)))
            view.groupCover = cover
            return view
        }
    }
}
