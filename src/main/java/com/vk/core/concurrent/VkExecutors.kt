/*
 * Hands out shared executors. Each one is created lazily on its first request and then reused by
 * every caller. The computation scheduler is RxJava's own.
 */
package com.vk.core.concurrent

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

/** The app's shared thread pools. */
object VkExecutors {
    /**
     * Runs at most two tasks at once; the rest wait in the queue.
     */
    private val background: ExecutorService by lazy { Executors.newFixedThreadPool(2) }
    /**
     * Starts a new thread when no idle one is free, and reuses idle threads.
     */
    private val io: ExecutorService by lazy { Executors.newCachedThreadPool() }
    // One thread, so tasks run in the order they were queued.
    private val scheduled: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

    @JvmStatic
    fun backgroundExecutor(): ExecutorService = background

    @JvmStatic
    fun ioExecutor(): ExecutorService = io

    @JvmStatic
    fun scheduledExecutor(): ScheduledExecutorService = scheduled

    @JvmStatic
    fun computationScheduler(): Scheduler = Schedulers.computation()
}
