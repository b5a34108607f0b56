package com.vk.core.ui

/** Tells the list decoration how to draw each row: 0 plain, 1 first card, 2 card. */
interface Provider {
    fun getDecorationType(position: Int): Int
}
