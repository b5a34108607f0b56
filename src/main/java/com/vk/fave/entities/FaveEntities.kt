package com.vk.fave.entities

/** Where a bookmark was made. */
class FaveMetaInfo(val trackCode: String?, val ref: String?, val source: String?, val position: String?)

/** A bookmarked page. */
class FavePage(val ownerId: Int)
