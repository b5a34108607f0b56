package com.vk.mentions

/** A user that can be mentioned. */
class MentionItem(val id: Int, val name: String, val domain: String, val photo: String, val description: String)
