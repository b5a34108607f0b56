package com.vk.common.links

import android.content.Context

/** Opens the owner's articles page. */
fun openArticles(context: Context?, ownerId: Int) =
    LinkUtils.openUrl(context, "https://vk.com/@" + if (ownerId > 0) "id$ownerId" else "club${-ownerId}")
