@file:JvmName("ImageViewExt")

package com.vk.extensions

import android.widget.ImageView

/** The drawable tinted with the colour of the theme attribute [attr]. */
fun ImageView.setTintedImage(drawableRes: Int, attr: Int) = setImageDrawable(context.tintedDrawable(drawableRes, attr))
