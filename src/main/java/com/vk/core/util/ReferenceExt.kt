/*
 * Wraps an object, or null, in a WeakReference for Java and Kotlin callers.
 */
package com.vk.core.util

import java.lang.ref.WeakReference

object ReferenceExt {
    @JvmStatic
    fun <T> weak(obj: T?): WeakReference<T> = WeakReference(obj)
}
