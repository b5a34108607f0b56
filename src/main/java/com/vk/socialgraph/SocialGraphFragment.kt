package com.vk.socialgraph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.fragments.FragmentImpl
import com.vk.navigation.Navigator
import com.vk.socialgraph.init.SocialGraphLoginFragment
import com.vk.socialgraph.list.SocialGraphFriendsFragment

/** The friend-import flow for one service: the login step, then the friends step with what it handed on. */
class SocialGraphFragment : FragmentImpl() {
    val statSender = SocialStatSender()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.social_graph_step }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            val type = requireArguments().getSerializable(SocialGraphUtils.KEY_SERVICE_TYPE) as SocialGraphUtils.ServiceType
            show(SocialGraphLoginFragment().apply { arguments = SocialGraphLoginFragment.createArgs(type) })
        }
    }

    /** Shows the next step with the arguments the current one handed on. */
    fun next(args: Bundle) {
        show(SocialGraphFriendsFragment().apply { arguments = args })
    }

    private fun show(step: androidx.fragment.app.Fragment) {
        childFragmentManager.beginTransaction().replace(R.id.social_graph_step, step).commitNow()
    }

    class Builder(type: SocialGraphUtils.ServiceType) : Navigator(SocialGraphFragment::class.java) {
        init {
            args.putSerializable(SocialGraphUtils.KEY_SERVICE_TYPE, type)
        }
    }
}
