/*
 * Holds executors for disk, network and main-thread work; the no-argument constructor builds
 * defaults, and the primary one accepts any three.
 */
package com.welrinor.yixuebangbang.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Global executor pools for the whole application.
 */
open class AppExecutors(
    private val diskIO: Executor,
    private val networkIO: Executor,
    private val mainThread: Executor
) {
    /**
     * Disk tasks run one at a time in submission order; network tasks share three threads.
     */
    constructor() : this(
        Executors.newSingleThreadExecutor(),
        Executors.newFixedThreadPool(3),
        MainThreadExecutor()
    )

    fun diskIO(): Executor {
        return diskIO
    }

    fun networkIO(): Executor {
        return networkIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            // Posts to the main looper, so the command runs later even when execute is called on
            // the main thread.
            mainThreadHandler.post(command)
        }
    }
}
