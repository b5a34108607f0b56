/*
 * Keeps the shown menu so that hide can dismiss it and drop the reference.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup

import android.view.View
import android.widget.PopupMenu
import com.vk.im.ui.components.common.DialogAction

/** Dialog actions in a popup menu at the anchor. */
class DialogActionsVcByPopup(private val anchor: View) {
    private var popup: PopupMenu? = null

    fun show(actions: List<DialogAction>, onClick: (DialogAction) -> Unit) {
        popup = PopupMenu(anchor.context, anchor).apply {
            // Each item's id and order equal its index in actions, so actions[itemId] maps a tap
            // back to its action.
            actions.forEachIndexed { i, action -> menu.add(0, i, i, action.titleRes) }
            // Returning true marks the click as handled.
            setOnMenuItemClickListener { onClick(actions[it.itemId]); true }
            show()
        }
    }

    fun hide(animate: Boolean) {
        popup?.dismiss()
        popup = null
    }
}
