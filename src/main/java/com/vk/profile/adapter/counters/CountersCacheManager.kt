package com.vk.profile.adapter.counters

import android.graphics.ColorFilter
import com.vk.api.articles.ArticlesGetOwnerPublished
import com.vk.imageloader.postprocessors.StoryPreviewPostProcessor
import io.reactivex.Maybe

/** The pictures of a profile's counter rows, loaded once per owner and then kept. */
object CountersCacheManager {
    /** A counter row's picture: image URL, title, image post-processor and overlay. */
    class CounterPreview(
        val url: String?,
        val title: String? = null,
        val postprocessor: StoryPreviewPostProcessor? = null,
        val colorFilter: ColorFilter? = null
    )

    private val articles = HashMap<Int, CounterPreview?>()

    /** The articles counter's preview of [ownerId]; empty when the owner has no articles. */
    @JvmStatic
    fun articlesPreview(ownerId: Int): Maybe<CounterPreview> {
        if (articles.containsKey(ownerId)) return Maybe.fromCallable { articles[ownerId] }
        return ArticlesGetOwnerPublished(ownerId, 1).toObservable().firstElement().flatMap { list ->
            val preview = ArticlesCounterMapper.apply(list)
            articles[ownerId] = preview
            Maybe.fromCallable { preview }
        }
    }
}
