package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A counter label of the photo viewer: its icon and count drawn as one text view. */
class OverlayTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs)
