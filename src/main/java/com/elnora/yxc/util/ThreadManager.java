package com.elnora.yxc.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pools for background work.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    private ThreadPoolExecutor mShortPool;

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    /**
     * The pool for short tasks (uploads): three threads that end when idle for a minute.
     */
    public synchronized Executor createShortPool() {
        if (mShortPool == null) {
            mShortPool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            mShortPool.allowCoreThreadTimeOut(true);
        }
        return mShortPool;
    }
}
