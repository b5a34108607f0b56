/*
 * The builder sits outside the fragment; unless setOwnerId is called, no "owner_id" argument is
 * set.
 */
package com.dalsaza.lite.fragments.documents

import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** An owner's documents. */
class DocumentsFragment : FragmentImpl()

class DocumentsFragmentBuilder : Navigator(DocumentsFragment::class.java) {
    fun setOwnerId(ownerId: Int) = apply { args.putInt("owner_id", ownerId) }
}
