package com.vk.core.widget

import android.view.View
import android.widget.ImageView

object LikeAnimator {
    /** Shows the new like state on [container] at once; with [animate] the icon pops in. */
    @JvmStatic
    fun animate(container: View, icon: ImageView, liked: Boolean, animate: Boolean) {
        container.isSelected = liked
        icon.animate().cancel()
        if (!animate) return
        icon.scaleX = 0.6f
        icon.scaleY = 0.6f
        icon.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
    }
}
