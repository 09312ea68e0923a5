/*
 * Hands out one lazily created, process-wide cached thread pool so background tasks from anywhere
 * in the SDK share threads.
 */
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared pool for background work (network requests, file access).
 */
public final class WAExecutor {

    private static WAExecutor mInstance;

    /**
     * Creates threads on demand with no upper bound and reuses idle ones; after a shutdown through
     * getExecutorService, every later addExecTask throws RejectedExecutionException.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private WAExecutor() {
    }

    public static WAExecutor getInstance() {
        synchronized (WAExecutor.class) {
            if (mInstance == null) {
                mInstance = new WAExecutor();
            }
            return mInstance;
        }
    }

    public void addExecTask(Runnable task) {
        mExecutorService.execute(task);
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
