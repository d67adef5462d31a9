/*
 * Shared two-thread executor for background work, created lazily as a process-wide singleton.
 */
package com.albera.core.util

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class IoExecutor private constructor() {

    /**
     * Two threads at most; further tasks wait in the pool's unbounded queue.
     */
    private val executor = Executors.newFixedThreadPool(2, IoThreadFactory())

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }

    companion object {
        @Volatile
        private var instance: IoExecutor? = null

        @JvmStatic
        fun getInstance(): IoExecutor {
            // Fast path without locking once created; the volatile field makes a finished instance
            // visible to other threads.
            if (instance != null) {
                return instance!!
            }
            synchronized(IoExecutor::class.java) {
                // Re-checked under the lock so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = IoExecutor()
                }
            }
            return instance!!
        }
    }

    private class IoThreadFactory : ThreadFactory {
        private val threadCounter = AtomicInteger(0)
        private val namePattern: String = "arch_disk_io_%d"

        override fun newThread(r: Runnable): Thread {
            val thread = Thread(r)
            // The counter starts at 0, so threads are named arch_disk_io_0, arch_disk_io_1, and so
            // on; a replacement thread takes the next number.
            thread.name = namePattern.format(threadCounter.getAndIncrement())
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, error ->
                logUncaught(
                    thread,
                    error
                )
            }
            return thread
        }

        companion object {
            private fun logUncaught(thread: Thread, error: Throwable) {
                // Prints only the message, without stack trace or thread name.
                System.err.println("ThreadPool error" + error.message)
            }
        }
    }
}
