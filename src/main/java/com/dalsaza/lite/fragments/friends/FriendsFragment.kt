package com.dalsaza.lite.fragments.friends

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** A user's friends, or the friends in common with them. */
class FriendsFragment : FragmentImpl() {
    class Builder : Navigator(FriendsFragment::class.java) {
        fun setUserId(uid: Int) = apply { args.putInt("uid", uid) }
        fun setTitle(title: String) = apply { args.putString("title", title) }
        fun setMutual(mutual: Boolean) = apply { args.putBoolean("mutual", mutual) }
    }
}
