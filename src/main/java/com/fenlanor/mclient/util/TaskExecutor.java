/*
 * Hands tasks to one cached pool, which makes threads as needed and reuses idle ones; nothing
 * waits for a task to finish.
 */
package com.fenlanor.mclient.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a shared pool.
 */
public class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
