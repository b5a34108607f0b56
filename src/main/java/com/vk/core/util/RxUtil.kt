/*
 * Supplies a consumer that ignores every value it receives, typed per call.
 */
package com.vk.core.util

import io.reactivex.functions.Consumer

object RxUtil {
    @JvmStatic
    fun <T> emptyConsumer(): Consumer<T> = Consumer {}
}
