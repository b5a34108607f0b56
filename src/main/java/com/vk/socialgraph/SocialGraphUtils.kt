package com.vk.socialgraph

import android.content.Context
import android.os.Bundle

/** What each friend-import service shows and hands on. */
object SocialGraphUtils {
    enum class ServiceType(val icon: Int, val title: Int, val subtitle: Int, val button: Int, val buttonIcon: Int?, val screen: String) {
        CONTACTS(R.drawable.social_graph_contacts, R.string.social_graph_contacts_title, R.string.social_graph_contacts_subtitle,
            R.string.social_graph_contacts_button, null, "import_contacts"),
        FACEBOOK(R.drawable.social_graph_facebook, R.string.social_graph_facebook_title, R.string.social_graph_facebook_subtitle,
            R.string.social_graph_facebook_button, R.drawable.social_graph_facebook, "import_facebook"),
        GMAIL(R.drawable.social_graph_gmail, R.string.social_graph_gmail_title, R.string.social_graph_gmail_subtitle,
            R.string.social_graph_gmail_button, R.drawable.social_graph_gmail, "import_gmail"),
        ODNOKLASSNIKI(R.drawable.social_graph_ok, R.string.social_graph_ok_title, R.string.social_graph_ok_subtitle,
            R.string.social_graph_ok_button, R.drawable.social_graph_ok, "import_ok"),
        TWITTER(R.drawable.social_graph_twitter, R.string.social_graph_twitter_title, R.string.social_graph_twitter_subtitle,
            R.string.social_graph_twitter_button, R.drawable.social_graph_twitter, "import_twitter")
    }

    fun getIconRes(context: Context, type: ServiceType): Int = type.icon

    fun getTitle(context: Context, type: ServiceType): CharSequence = context.getText(type.title)

    fun getSubtitle(context: Context, type: ServiceType): CharSequence = context.getText(type.subtitle)

    fun getButtonText(context: Context, type: ServiceType): CharSequence = context.getText(type.button)

    fun getButtonIconRes(context: Context, type: ServiceType): Int? = type.buttonIcon

    /** The next step's arguments when the service is skipped: its type, with nothing imported. */
    fun getSkipArgs(type: ServiceType): Bundle = Bundle().apply {
        putSerializable(KEY_SERVICE_TYPE, type)
        putBoolean(KEY_SKIPPED, true)
    }

    fun getScreen(type: ServiceType): String = type.screen

    const val KEY_SERVICE_TYPE = "SERVICE_TYPE"
    const val KEY_SKIPPED = "SKIPPED"
}
