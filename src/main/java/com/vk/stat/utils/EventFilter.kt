package com.vk.stat.utils

/** While enabled, events whose names are listed are not sent. */
class EventFilter(private val names: List<String>) {
    private var enabled = false
    var userId = 0L
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setUserId(userId: Long) {
        this.userId = userId
    }

    fun isFiltered(name: String): Boolean = enabled && name in names
}
