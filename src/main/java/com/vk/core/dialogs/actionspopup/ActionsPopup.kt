package com.vk.core.dialogs.actionspopup

import android.view.View
import android.widget.PopupMenu

/** A menu of actions anchored to a view. */
class ActionsPopup private constructor(private val menu: PopupMenu) {
    fun show() = menu.show()

    /** [beak] and [color] shape the popup's pointer; the plain menu has none. */
    open class ActionsPopupBuilder(private val anchor: View, private val beak: Boolean, private val color: Int) {
        private val items = ArrayList<Pair<CharSequence, () -> Unit>>()

        fun addItem(textRes: Int, icon: Any?, action: () -> Unit) = addTextItem(anchor.context.getString(textRes), icon, action)

        fun addTextItem(text: CharSequence, icon: Any?, action: () -> Unit) = apply { items += text to action }

        fun isEmpty(): Boolean = items.isEmpty()

        fun build(): ActionsPopup {
            val menu = PopupMenu(anchor.context, anchor)
            items.forEachIndexed { i, (text, _) -> menu.menu.add(0, i, i, text) }
            menu.setOnMenuItemClickListener { items[it.itemId].second(); true }
            return ActionsPopup(menu)
        }
    }

    /** The same builder under its other names. */
    class Builder(anchor: View, beak: Boolean, color: Int) : ActionsPopupBuilder(anchor, beak, color) {
        fun addAction(textRes: Int, action: () -> Unit) = addItem(textRes, null, action)

        fun show(animate: Boolean) = build().show()
    }
}
