/*
 * Holds one lazily created, process-wide cached thread pool so that all SDK background work shares
 * its threads.
 */
package com.yd.config.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One process-wide thread pool for network work and logs.
 */
public class TaskExecutor {

    private static TaskExecutor instance;

    /**
     * A cached pool has no size limit, so threads grow with concurrent tasks and idle ones are
     * reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
