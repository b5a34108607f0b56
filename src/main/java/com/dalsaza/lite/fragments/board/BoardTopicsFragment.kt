/*
 * The Builder stores the group id as the "gid" argument in Navigator's args.
 */
package com.dalsaza.lite.fragments.board

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** A community's discussion board. */
class BoardTopicsFragment : FragmentImpl() {
    class Builder(groupId: Int) : Navigator(BoardTopicsFragment::class.java) {
        init {
            args.putInt("gid", groupId)
        }
    }
}
