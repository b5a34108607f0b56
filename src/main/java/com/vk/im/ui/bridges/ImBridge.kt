/*
 * Exposes the messenger's navigation. openDialog starts a ChatFragment for a peer, passing the
 * peer, entry point, ref and optional message id as arguments.
 */
package com.vk.im.ui.bridges

import android.app.Activity
import android.os.Bundle
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator

/** The messenger's entry points. */
object ImBridge {
    @JvmStatic
    fun get(): ImBridge = this

    /**
     * A null activity opens nothing.
     */
    fun getNavigation(): ImNavigation = ImNavigation { activity, peerId, messageId, entryPoint, ref ->
        if (activity != null) Navigator(ChatFragment::class.java, Bundle().apply {
            putInt("peer_id", peerId)
            putString("entry_point", entryPoint)
            putString("ref", ref)
            // msg_id is put only when a message id is given, so its absence tells the fragment
            // that no id was passed.
            messageId?.let { putInt("msg_id", it) }
        }).go(activity)
    }
}

fun interface ImNavigation {
    fun openDialog(activity: Activity?, peerId: Int, messageId: Int?, entryPoint: String, ref: String)
}

/** A chat with one peer. */
class ChatFragment : FragmentImpl()
