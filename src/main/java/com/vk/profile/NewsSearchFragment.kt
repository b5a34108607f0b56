/*
 * Search screen over an owner's wall. Its builder stores the owner id, an optional owner name and
 * a search hint in the arguments. forOwner is a static shortcut to the builder.
 */
package com.vk.profile

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** Search in an owner's wall. */
class NewsSearchFragment : FragmentImpl() {
    class NewsSearchBuilder(ownerId: Int) : Navigator(NewsSearchFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }

        fun setOwnerName(name: String?) = apply { args.putString("owner_name", name) }
        fun setHint(hint: String) = apply { args.putString("hint", hint) }
    }

    companion object {
        @JvmStatic
        fun forOwner(ownerId: Int) = NewsSearchBuilder(ownerId)
    }
}
