/*
 * Eager singleton around one cached thread pool that reuses idle threads and adds new ones on
 * demand.
 */
package com.l99.dovebox.business.chat.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {

    private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

    public static ThreadPoolFactory getInstance() {
        return ourInstance;
    }

    private ExecutorService threadPool;

    private ThreadPoolFactory() {
        threadPool = Executors.newCachedThreadPool();
    }

    /**
     * submit keeps any exception thrown by the task inside a Future, which is discarded here, so
     * it goes unreported.
     */
    public void execute(Runnable run) {
        threadPool.submit(run);
    }

    public void stopAll() {
    }
}
