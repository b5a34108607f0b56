package com.vk.socialgraph.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.AccessToken
import com.twitter.sdk.android.core.TwitterSession
import com.vk.socialgraph.SocialGraphUtils
import com.vk.socialgraph.SocialGraphUtils.ServiceType

/** The friends step of the import flow: it holds the service and the credentials the login handed on. */
class SocialGraphFriendsFragment : androidx.fragment.app.Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val type = requireArguments().getSerializable(SocialGraphUtils.KEY_SERVICE_TYPE) as ServiceType
        return TextView(inflater.context).apply { text = SocialGraphUtils.getTitle(context, type) }
    }

    companion object {
        private fun args(type: ServiceType, vararg values: Pair<String, String>) = Bundle().apply {
            putSerializable(SocialGraphUtils.KEY_SERVICE_TYPE, type)
            values.forEach { putString(it.first, it.second) }
        }

        fun createFacebookArgs(token: AccessToken): Bundle = args(ServiceType.FACEBOOK, "token" to token.token)

        fun createTwitterArgs(session: TwitterSession): Bundle =
            args(ServiceType.TWITTER, "token" to session.authToken, "secret" to session.authSecret)

        fun createOkArgs(token: String): Bundle = args(ServiceType.ODNOKLASSNIKI, "token" to token)

        fun createGmailArgs(token: String, accountName: String): Bundle =
            args(ServiceType.GMAIL, "token" to token, "account" to accountName)

        fun createContactsArgs(): Bundle = args(ServiceType.CONTACTS)
    }
}
