package ru.dalsaza.lite.proxy.api

import com.vk.core.preference.Preference

object ApiProxy {
    /**
     * [link] (a host or a URL) with its host replaced by the one stored under "proxy_<host>" in the
     * default preferences; unchanged when none is stored.
     */
    @JvmStatic
    fun linkReplacer(link: String?): String? {
        if (link == null) return null
        val start = link.indexOf("://").let { if (it < 0) 0 else it + 3 }
        val end = link.indexOfAny(charArrayOf('/', ':', '?', '#'), start).let { if (it < 0) link.length else it }
        val proxy = Preference.getSharedPreferences().getString("proxy_" + link.substring(start, end), null) ?: return link
        return link.replaceRange(start, end, proxy)
    }
}
