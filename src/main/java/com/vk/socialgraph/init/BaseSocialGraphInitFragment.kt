package com.vk.socialgraph.init

import android.content.Context
import androidx.fragment.app.Fragment
import com.vk.socialgraph.SocialGraphFragment
import com.vk.socialgraph.SocialStatSender

/**
 * A step of the friend-import flow; the flow screen that hosts it is its strategy and stat sender,
 * kept from attach on, so a step that the strategy has just replaced still reports.
 */
abstract class BaseSocialGraphInitFragment : Fragment() {
    private var host: SocialGraphFragment? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = parentFragment as? SocialGraphFragment
    }

    fun getStrategy(): SocialGraphFragment? = host

    fun getStatSender(): SocialStatSender? = host?.statSender
}
