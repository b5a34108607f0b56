package com.vk.profile.presenter

import com.dalsaza.lite.api.ExtendedUserProfile
import com.vk.api.base.ApiRequest
import com.vk.api.friends.FriendsAdd
import com.vk.api.users.UsersGetFullProfile
import com.vk.lists.ListDataSet
import com.vk.newsfeed.NewsEntry
import com.vk.newsfeed.contracts.ProfileContract

/** The presenter of a user's page. */
class UserPresenter(view: ProfileContract<ExtendedUserProfile>, entries: ListDataSet<NewsEntry>) :
    BaseProfilePresenter<ExtendedUserProfile>(view, entries) {
    /** The page's sections with content, as (tag, count), in display order. */
    var sections: List<Pair<String, Int>> = emptyList()
        private set
    private var infoExpanded = false

    override fun loadProfile(ownerId: Int) = UsersGetFullProfile(ownerId).toObservable()

    override fun onLoaded(profile: ExtendedUserProfile) = updateSections()

    /** Sends a friend request (or accepts one); the answer is the new friend status. */
    fun addFriend(message: String?): ApiRequest<Int> = FriendsAdd(ownerId, message)

    fun updateSections() {
        val p = profile ?: return
        sections = SECTIONS.filter { p.getCounter(it) > 0 }.map { it to p.getCounter(it) }
    }

    fun isInfoLoaded(): Boolean = profile != null

    fun isInfoExpanded(): Boolean = infoExpanded

    fun toggleInfo() {
        infoExpanded = !infoExpanded
        view.updateHeader()
    }

    companion object {
        /** Section tags, in the order of the titles of R.array.profile_sections. */
        val SECTIONS = listOf("photos", "videos", "audios", "mutual_friends", "groups", "subscriptions", "gifts", "market", "podcasts", "articles", "docs")
        private const val ADMINISTRATION_ID = 100
        private const val HIDDEN_ID = 101

        /** The administration's account, which has its own page. */
        fun isAdministrator(uid: Int): Boolean = uid == ADMINISTRATION_ID

        /** A service account whose page shows no wall. */
        fun isHiddenUser(uid: Int): Boolean = uid == HIDDEN_ID
    }
}
