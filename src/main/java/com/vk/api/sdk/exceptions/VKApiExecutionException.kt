package com.vk.api.sdk.exceptions

/** An error answered by the API (or -1 when the request failed before an answer). */
class VKApiExecutionException(
    val code: Int,
    val apiMethod: String,
    val hasLocalizedMessage: Boolean,
    detailMessage: String
) : Exception(detailMessage)
