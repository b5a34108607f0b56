package com.vk.dto.music

/** An audio track. */
data class MusicTrack(val id: Int, val ownerId: Int, val artist: String, val title: String)
