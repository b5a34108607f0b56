package com.vk.navigation.systembar

/** A screen that draws under the status bar and places its toolbar below it itself. */
interface FragmentWithSystemTopBar
