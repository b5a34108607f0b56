package com.vk.stat.scheme

/** Names of the screens and items that analytics events refer to. */
class SchemeStat {
    enum class EventScreen { PROFILE, STORY, GROUP }

    class EventItem(val type: Type, val id: Int?, val ownerId: Int?, val url: String?) {
        enum class Type { USER, GROUP }
    }
}

object SchemeStatEx {
    @JvmStatic
    fun getScreenName(screen: SchemeStat.EventScreen): String = screen.name.lowercase()
}
