/*
 * Requests an owner's published articles and builds an ArticleListContainer. Each item becomes an
 * Article with its id, a title that is null when empty, and a map from photo width to URL. The
 * response's owner object supplies the owner id and photo.
 */
package com.vk.api.articles

import com.vk.api.base.ApiRequest
import com.vk.dto.articles.Article
import com.vk.dto.articles.ArticleListContainer
import org.json.JSONObject

/** The newest published articles of an owner, with the owner's photo. */
class ArticlesGetOwnerPublished(ownerId: Int, count: Int) : ApiRequest<ArticleListContainer>("articles.getOwnerPublished") {
    init {
        param("owner_id", ownerId)
        param("count", count)
    }

    override fun parse(r: JSONObject): ArticleListContainer {
        val j = r.getJSONObject("response")
        val items = j.getJSONArray("items")
        val articles = List(items.length()) { i ->
            val a = items.getJSONObject(i)
            val sizes = a.optJSONObject("photo")?.optJSONArray("sizes")
            // Items without a photo or sizes give an empty map, and when two sizes share a width
            // the later URL wins.
            val urls = (0 until (sizes?.length() ?: 0)).associate { sizes!!.getJSONObject(it).let { s -> s.getInt("width") to s.getString("url") } }
            Article(a.getInt("id"), a.optString("title").ifEmpty { null }, urls)
        }
        val owner = j.getJSONObject("owner")
        return ArticleListContainer(articles, ArticleListContainer.Owner(owner.getInt("id"), owner.optString("photo").ifEmpty { null }))
    }
}
