/*
 * The nested Builder requires an owner id and stores it as the "owner_id" argument.
 */
package com.dalsaza.lite.fragments.market

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** An owner's goods. */
class MarketFragment : FragmentImpl() {
    class Builder(ownerId: Int) : Navigator(MarketFragment::class.java) {
        init {
            args.putInt("owner_id", ownerId)
        }
    }
}
