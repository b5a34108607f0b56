package com.vk.stickers.bridge

/** Who a pack is bought for: nobody ([userIds] empty) means for oneself. */
class GiftData(val userIds: List<Int> = emptyList())
