package com.dalsaza.lite.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder that binds one kind of item. */
abstract class RecyclerHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(item: T)

    private var bound: Any? = null

    /** The item last bound through [bind]. */
    @Suppress("UNCHECKED_CAST")
    val item: T
        get() = bound as T

    fun bind(item: T) {
        bound = item
        onBind(item)
    }
}
