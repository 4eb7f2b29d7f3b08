/*
 * Lazily creates one shared fixed pool of 20 threads, which gets every background request that
 * PushService submits.
 */
package com.example.mysdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class ExecutorProvider {

    private static ExecutorService executor = null;

    /**
     * Synchronized so concurrent first calls still create only one pool.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(20);
        }

        return executor;
    }
}
