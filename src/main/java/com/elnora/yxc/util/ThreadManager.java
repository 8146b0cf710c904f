package com.elnora.yxc.util;

import java.util.concurrent.Executor;

/**
 * Thread pools for background work.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public Executor createShortPool() {
        return null;
    }
}
