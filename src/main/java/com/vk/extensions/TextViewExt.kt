@file:JvmName("TextViewExt")

package com.vk.extensions

import android.widget.TextView
import com.dalsaza.lite.ViewUtils

/** Text colour from the theme attribute [attr] of the view's context. */
fun TextView.setTextColorAttr(attr: Int) = setTextColor(ViewUtils.getAttrColor(context, attr))
