/*
 * Turns an article list into a counter preview built from its first article: that article's photo
 * at Screen.dp(130), or the owner's photo with a StoryPreviewPostProcessor when it has none. The
 * preview also carries the first article's title and a fixed SRC_ATOP color filter. As an RxJava
 * Function it can be passed straight to map operators.
 */
package com.vk.profile.adapter.counters

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.vk.core.util.Screen
import com.vk.dto.articles.ArticleListContainer
import com.vk.imageloader.postprocessors.StoryPreviewPostProcessor
import io.reactivex.functions.Function

object ArticlesCounterMapper : Function<ArticleListContainer, CountersCacheManager.CounterPreview?> {

    override fun apply(initialContainer: ArticleListContainer): CountersCacheManager.CounterPreview? {
        // An empty list gives null rather than a preview, so callers of apply must handle the
        // nullable result.
        if (initialContainer.articles.isEmpty()) {
            return null
        }
        val firstArticle = initialContainer.articles[0]
        val url: String?
        val postprocessor: StoryPreviewPostProcessor?
        if (firstArticle.hasPhoto()) {
            url = firstArticle.getPhotoUrl(Screen.dp(130))
            // No post-processor is applied to a real article photo.
            postprocessor = null
        } else {
            // Without an article photo, the owner's photo is shown blurred
            url = initialContainer.owner.photoUrl
            postprocessor = StoryPreviewPostProcessor(20, 150)
        }
        return CountersCacheManager.CounterPreview(
            url,
            title = firstArticle.title,
            postprocessor = postprocessor,
            colorFilter = PorterDuffColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP)
        )
    }
}
