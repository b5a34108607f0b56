package com.vk.toggle

object Features {
    enum class Type {
        FEATURE_STORY_GIF,
        FEATURE_STORY_TIME,
        FEATURE_STORY_BOX,
        FEATURE_STORY_MENTION_ICON,
        FEATURE_INTERNAL_STORAGE_LOGS,
        FEATURE_APP_STATISTIC_PRODUCT,
        FEATURE_APP_STATISTIC_BENCHMARK,
        FEATURE_MUSIC_NEW_CATALOG,
        FEATURE_PODCASTS_PAGE,
        FEATURE_MEMORIES_ENABLED,
        FEATURE_VIGO;

        /** The toggle's name on the server and in storage, e.g. "story_gif". */
        val key: String
            get() = name.removePrefix("FEATURE_").lowercase()
    }
}
