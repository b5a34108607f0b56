/*
 * Builds a row of equally wide text buttons from ButtonHolder descriptions. Each button carries
 * its action string as its tag, and one click listener serves them all. setButtons and
 * setOnButtonClick work in either order, because each applies the current listener.
 */
package com.vk.profile.ui.components

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** The row of a profile header's action buttons; each button's tag is its action. */
class HeaderActionButtons @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** One button: its label (text or string resource), its action, icon and style. */
    class ButtonHolder private constructor(val label: CharSequence?, val labelRes: Int, val action: String) {
        /**
         * 0 means no icon drawable on the button's left.
         */
        var iconRes = 0
            private set
        var primaryStyle = true
            private set

        /**
         * Each constructor fills exactly one of label and labelRes.
         */
        constructor(labelRes: Int, action: String) : this(null, labelRes, action)

        constructor(label: CharSequence?, action: String) : this(label, 0, action)

        fun setIcon(iconRes: Int) {
            this.iconRes = iconRes
        }

        fun setPrimary(primary: Boolean) {
            primaryStyle = primary
        }
    }

    private var clickListener: OnClickListener? = null

    fun setButtons(buttons: List<ButtonHolder>) {
        removeAllViews()
        for (b in buttons) {
            val view = TextView(context)
            // A text label wins over the resource id.
            view.text = b.label ?: context.getString(b.labelRes)
            view.tag = b.action
            view.setCompoundDrawablesWithIntrinsicBounds(b.iconRes, 0, 0, 0)
            view.setTextColor(if (b.primaryStyle) Color.WHITE else Color.DKGRAY)
            view.setBackgroundColor(if (b.primaryStyle) Color.rgb(0x3F, 0x51, 0xB5) else Color.LTGRAY)
            // A listener set earlier also applies to buttons made now.
            view.setOnClickListener(clickListener)
            // Width 0 with weight 1 shares the row equally; three buttons get a third each.
            addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setOnButtonClick(listener: OnClickListener) {
        clickListener = listener
        // Buttons that already exist get the new listener too.
        for (i in 0 until childCount) getChildAt(i).setOnClickListener(listener)
    }
}
