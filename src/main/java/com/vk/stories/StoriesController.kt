package com.vk.stories

import com.vk.core.preference.Preference
import com.vk.dto.stories.model.StoriesContainer

/** Story flags (kept in the "stories" preferences) and the cache of rendering layers. */
object StoriesController {
    enum class SourceType { PROFILE }

    /** True while the story flow is running; the story screens set it. */
    @JvmStatic
    var isActive = false

    private val layerCache = LayerCache()

    @JvmStatic
    fun getLayerCache(): LayerCache = layerCache

    @JvmStatic
    fun isArchiveEnabled(): Boolean = flag("archive_enabled", true)

    @JvmStatic
    fun isCustomBitrateEnabled(): Boolean = flag("custom_bitrate", false)

    @JvmStatic
    fun isStickerRestricted(): Boolean = flag("sticker_restricted", false)

    @JvmStatic
    fun isNewStickersEnabled(): Boolean = flag("new_stickers", true)

    @JvmStatic
    fun isExperimentalStickersEnabled(): Boolean = flag("experimental_stickers", false)

    @JvmStatic
    fun isTestStickersEnabled(): Boolean = flag("test_stickers", false)

    @JvmStatic
    fun isMusicRestricted(): Boolean = flag("music_restricted", false)

    /** The owner's containers that have stories to show. */
    @JvmStatic
    fun filterStories(containers: ArrayList<StoriesContainer>?, ownerId: Int): ArrayList<StoriesContainer> =
        containers.orEmpty().filterTo(ArrayList()) { c -> c.hasStories() && c.stories.all { it.ownerId == ownerId } }

    private fun flag(key: String, default: Boolean) = Preference.getBoolean("stories", key, default)

    /**
     * Rendering layers by id with a hold count. Releasing more often than retaining, and any call
     * with an unknown id, does nothing; a held layer is not removed.
     */
    class LayerCache {
        private class Entry(var layer: Any?, var holds: Int)

        private val entries = HashMap<Int, Entry>()

        @Synchronized
        fun putLayer(id: Int, layer: Any) {
            entries.getOrPut(id) { Entry(null, 0) }.layer = layer
        }

        @Synchronized
        fun retainLayer(id: Int) {
            entries.getOrPut(id) { Entry(null, 0) }.holds++
        }

        @Synchronized
        fun releaseLayer(id: Int) {
            entries[id]?.let { if (it.holds > 0) it.holds-- }
        }

        @Synchronized
        fun removeLayer(id: Int) {
            if ((entries[id]?.holds ?: 0) == 0) entries.remove(id)
        }

        /** The cached layer, or null. */
        @Suppress("UNCHECKED_CAST")
        @Synchronized
        fun <T> getLayer(id: Int): T? = entries[id]?.layer as T?
    }
}
