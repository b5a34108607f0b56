package com.vk.core.util

import kotlin.reflect.KProperty

/** Creates its value on first access and keeps it. */
class Provider<T>(init: () -> T) {
    val value: T by lazy(init)
}

fun <T> provider(init: () -> T): Provider<T> = Provider(init)

operator fun <T> Provider<T>.getValue(thisRef: Any?, property: KProperty<*>): T = value
