package com.vk.stats

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** A page's statistics. */
class StatsFragment : FragmentImpl() {
    class Builder : Navigator(StatsFragment::class.java) {
        fun setUserId(userId: Int) = apply { args.putInt("user_id", userId) }
    }
}
