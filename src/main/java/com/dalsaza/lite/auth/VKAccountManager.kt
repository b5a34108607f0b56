/*
 * Keeps one account in a private SharedPreferences file. save writes every VKAccount field, and
 * getCurrent builds a new VKAccount from them on each call, using the constructor's defaults for
 * any key that is missing. isMainAccount reads the stored uid through getCurrent.
 */
package com.dalsaza.lite.auth

import android.content.Context
import android.content.SharedPreferences
import com.vk.core.util.AppContextHolder

/** The signed-in account, kept in the "account" preferences. Signing in is not part of this app. */
object VKAccountManager {
    /**
     * The preferences are looked up on every call, so AppContextHolder.context must already be
     * set, as LiteApp.onCreate does.
     */
    private fun prefs(): SharedPreferences =
        AppContextHolder.context.getSharedPreferences("account", Context.MODE_PRIVATE)

    @JvmStatic
    fun getCurrent(): VKAccount {
        val p = prefs()
        // With nothing stored the uid is 0, so the account's isLoggedIn is false.
        return VKAccount(
            p.getInt("uid", 0), p.getString("name", "")!!, p.getString("access_token", "")!!,
            p.getInt("max_hashtag_stickers", 1), p.getInt("max_mention_stickers", 10),
            p.getInt("max_link_stickers", 1), p.getInt("max_market_stickers", 1),
            p.getBoolean("new_profile_edit", false), p.getBoolean("voip_enabled", false)
        )
    }

    @JvmStatic
    fun save(account: VKAccount) {
        // commit writes to disk synchronously, on the calling thread.
        prefs().edit()
            .putInt("uid", account.uid).putString("name", account.name).putString("access_token", account.accessToken)
            .putInt("max_hashtag_stickers", account.maxHashtagStickers)
            .putInt("max_mention_stickers", account.maxMentionStickers)
            .putInt("max_link_stickers", account.maxLinkStickers)
            .putInt("max_market_stickers", account.maxMarketStickers)
            .putBoolean("new_profile_edit", account.newProfileEdit).putBoolean("voip_enabled", account.isVoipEnabled)
            .commit()
    }

    @JvmStatic
    fun isMainAccount(uid: Int): Boolean = uid != 0 && uid == getCurrent().uid
}

class VKAccount @JvmOverloads constructor(
    val uid: Int,
    val name: String,
    val accessToken: String,
    val maxHashtagStickers: Int = 1,
    val maxMentionStickers: Int = 10,
    val maxLinkStickers: Int = 1,
    val maxMarketStickers: Int = 1,
    internal val newProfileEdit: Boolean = false,
    val isVoipEnabled: Boolean = false
) {
    /**
     * newProfileEdit is internal, so Java code and other modules read it through this method.
     */
    fun hasNewProfileEdit(): Boolean = newProfileEdit

    /**
     * A signed-in account needs both a non-zero uid and a token.
     */
    fun isLoggedIn(): Boolean = uid != 0 && accessToken.isNotEmpty()
}
