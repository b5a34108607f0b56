package com.vk.core.util

import kotlin.reflect.KProperty

/** Creates its value on first access and keeps it. */
class Provider2<T>(init: () -> T) {
    val value: T by lazy(init)
}

fun <T> provider(init: () -> T): Provider2<T> = Provider2(init)

operator fun <T> Provider2<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value
