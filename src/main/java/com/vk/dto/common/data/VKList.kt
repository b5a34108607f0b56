package com.vk.dto.common.data

/** A page of items from the API. */
class VKList<T> : ArrayList<T>()
