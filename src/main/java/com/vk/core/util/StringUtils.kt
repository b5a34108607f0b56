/*
 * Formats counts as short strings with a K or M suffix.
 */
package com.vk.core.util

import kotlin.math.abs

object StringUtils {
    /** Short count: 999, 1.2K, 15K, 3.4M (truncated to one decimal, ".0" dropped). */
    @JvmStatic
    fun formatNumber(n: Int): String = when {
        abs(n) < 1000 -> n.toString()
        abs(n) < 1_000_000 -> short(n, 1000, "K")
        else -> short(n, 1_000_000, "M")
    }

    private fun short(n: Int, unit: Int, suffix: String): String {
        // Integer division counts tenths of the unit: for 1234, 1234 / 100 gives 12, shown as
        // 1.2K, and -1234 gives -1.2K.
        val tenths = n / (unit / 10)
        val fraction = abs(tenths % 10)
        return (if (fraction == 0) "${tenths / 10}" else "${tenths / 10}.$fraction") + suffix
    }
}
