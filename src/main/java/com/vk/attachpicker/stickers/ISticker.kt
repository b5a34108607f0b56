package com.vk.attachpicker.stickers

/** The common type of all canvas stickers. */
interface ISticker
