package com.vk.stories

/** A layer (stickers, drawing) the encoder draws over every frame of a story; kept by id in StoriesController's layer cache. */
interface StoryRenderingLayer
