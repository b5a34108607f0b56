package com.vk.stats

import android.os.SystemClock
import com.vk.log.L

/** Time spent in sections of the app, per owner of the section's screen. */
object AppUseTime {
    enum class Section { profile }

    private val started = HashMap<Pair<Section, Int>, Long>()
    private val totals = HashMap<Section, Long>()

    fun start(section: Section, owner: Any) {
        started[section to System.identityHashCode(owner)] = SystemClock.elapsedRealtime()
    }

    fun stop(section: Section, owner: Any) {
        val start = started.remove(section to System.identityHashCode(owner)) ?: return
        val total = (totals[section] ?: 0L) + SystemClock.elapsedRealtime() - start
        totals[section] = total
        L.debug("use time", section, total)
    }
}
