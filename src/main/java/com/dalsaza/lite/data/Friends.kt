package com.dalsaza.lite.data

/** The friend status of users as last seen (0 none, 1 friends, 2 incoming, 3 outgoing). */
object Friends {
    internal val statuses = HashMap<Int, Int>()

    /** Forgets everything, so the statuses are read again from the server. */
    @JvmStatic
    fun reload() = statuses.clear()

    @JvmStatic
    fun remove(uid: Int) {
        statuses.remove(uid)
    }

    @JvmStatic
    fun setStatus(uid: Int, status: Int) {
        statuses[uid] = status
    }
}
