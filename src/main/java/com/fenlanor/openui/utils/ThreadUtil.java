/*
 * Runs tasks on one cached thread pool shared by the whole app. The pool reuses idle threads and
 * adds new ones when all are busy.
 */
package com.fenlanor.openui.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadUtil {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
