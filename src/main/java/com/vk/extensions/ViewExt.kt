package com.vk.extensions

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.dalsaza.lite.ViewUtils

fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.setOnClick(action: (View) -> Unit) = setOnClickListener { action(it) }

fun View.setClickListener(listener: View.OnClickListener?) = setOnClickListener(listener)

/** VISIBLE or GONE. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.setVisible() = setVisible(true)

fun View.show() = setVisible(true)

fun View.visible() = setVisible(true)

fun View.setGone() = setVisible(false)

fun View.hide() = setVisible(false)

fun View.gone() = setVisible(false)

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** The drawable as background, tinted with the colour of the theme attribute [attr]. */
fun View.setTintedBackground(drawableRes: Int, attr: Int) {
    background = context.tintedDrawable(drawableRes, attr)
}

/** Runs [action] once the view has been laid out: at once if it already is, else after its next layout. */
fun View.onLaidOut(action: () -> Unit) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        action()
        return
    }
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
            v.removeOnLayoutChangeListener(this)
            action()
        }
    })
}

/** A mutated copy of the drawable tinted with the colour that [attr] has in this context's theme. */
internal fun Context.tintedDrawable(drawableRes: Int, attr: Int): Drawable =
    ContextCompat.getDrawable(this, drawableRes)!!.mutate().apply { setTint(ViewUtils.getAttrColor(this@tintedDrawable, attr)) }
