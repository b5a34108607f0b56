/*
 * Builds a dialog anchored to the bottom of the screen from the values a Builder collects. The
 * Builder only stores those values. All of them are applied once, in the sheet's init, when show()
 * constructs the sheet, so later Builder changes don't reach a sheet already shown. The init
 * inflates the fixed layout, styles the window, then finds the header and content views by id and
 * fills them.
 */
package com.vk.core.dialogs.bottomsheet

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dalsaza.lite.R

/** A dialog that sits at the bottom of the screen: a header (close, title, end icon) above the content view. */
class ModalBottomSheet private constructor(private val b: Builder) : Dialog(b.context) {

    init {
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.modal_bottom_sheet)
        setCancelable(b.cancelable)
        setOnDismissListener(b.onDismiss)
        // The transparent window background leaves only the sheet view's own background visible;
        // the window's height follows fullScreen.
        window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.BOTTOM)
            setLayout(MATCH_PARENT, if (b.fullScreen) MATCH_PARENT else WRAP_CONTENT)
        }
        val sheet = findViewById<View>(R.id.modal_sheet)
        // A value of 0 means no attribute was set, so the layout's background stays; an attribute
        // that resolves to no colour gives white.
        if (b.styleAttr != 0) {
            val a = context.obtainStyledAttributes(intArrayOf(b.styleAttr))
            sheet.setBackgroundColor(a.getColor(0, Color.WHITE))
            a.recycle()
        }
        val sheetParams = sheet.layoutParams as FrameLayout.LayoutParams
        sheetParams.gravity = Gravity.BOTTOM
        // With a snap strategy the sheet's height is a share of the display height, e.g. ratio 0.5
        // on a 2000 px display gives 1000 px.
        b.snap?.let { sheetParams.height = it.contentHeight(context.resources.displayMetrics.heightPixels) }
        // A title of 0 leaves the layout's own title text.
        if (b.title != 0) findViewById<TextView>(R.id.modal_title).setText(b.title)
        findViewById<ImageView>(R.id.modal_end_icon).run {
            setImageDrawable(b.endIcon)
            // The listener is set even with no icon or handler; a null handler makes the click do
            // nothing.
            setOnClickListener { b.onEndIconClick?.invoke() }
        }
        // Runs the close handler first, then dismisses, which also runs the dismiss listener.
        findViewById<View>(R.id.modal_close).setOnClickListener {
            b.onCloseClick?.invoke()
            close()
        }
        // The content fills the content frame; a view that already has a parent makes addView
        // throw.
        b.view?.let { findViewById<FrameLayout>(R.id.modal_content).addView(it, MATCH_PARENT, MATCH_PARENT) }
    }

    /** Dismisses the sheet; its dismiss listener runs. */
    fun close() = dismiss()

    class Builder(val context: Context) {
        internal var styleAttr = 0
        internal var endIcon: Drawable? = null
        internal var cancelable = true
        internal var onDismiss: DialogInterface.OnDismissListener? = null
        internal var onEndIconClick: (() -> Unit)? = null
        internal var onCloseClick: (() -> Unit)? = null
        internal var title = 0
        internal var view: View? = null
        internal var snap: RatioContentSnapStrategy? = null
        internal var fullScreen = false

        /** A theme attribute holding the sheet's background colour. */
        fun setStyleAttr(attr: Int) = apply { styleAttr = attr }
        fun setEndIcon(icon: Drawable) = apply { endIcon = icon }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun setOnDismissListener(listener: DialogInterface.OnDismissListener) = apply { onDismiss = listener }
        fun setOnEndIconClickListener(listener: () -> Unit) = apply { onEndIconClick = listener }
        fun setOnCloseClickListener(listener: () -> Unit) = apply { onCloseClick = listener }
        fun setTitle(titleRes: Int) = apply { title = titleRes }
        fun setView(view: View) = apply { this.view = view }
        fun setContentSnapStrategy(strategy: RatioContentSnapStrategy) = apply { snap = strategy }
        /** The sheet's window covers the whole screen, so the content can take a share of all of it. */
        fun setFullScreen(fullScreen: Boolean) = apply { this.fullScreen = fullScreen }

        // Each call builds and shows a new sheet from the current settings.
        fun show(): ModalBottomSheet = ModalBottomSheet(this).also { it.show() }
    }
}
