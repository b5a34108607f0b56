package com.vk.dto.articles

/** A page of an owner's articles, with the owner. */
class ArticleListContainer(val articles: List<Article>, val owner: Owner) {
    class Owner(val id: Int, val photoUrl: String?)
}

/** An article; its cover photo comes in several widths. */
class Article(val id: Int, val title: String?, private val photoUrls: Map<Int, String>) {
    fun hasPhoto(): Boolean = photoUrls.isNotEmpty()

    /** The narrowest photo at least [widthPx] wide, else the widest one. */
    fun getPhotoUrl(widthPx: Int): String? =
        photoUrls.entries.filter { it.key >= widthPx }.minByOrNull { it.key }?.value ?: photoUrls.entries.maxByOrNull { it.key }?.value
}
