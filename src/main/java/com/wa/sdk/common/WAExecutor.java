/*
 * The SDK's threads: the main thread for callbacks and UI, and a background pool for network and
 * other slow work.
 */
package com.wa.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WAExecutor {
    private static WAExecutor mInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutorNetwork = Executors.newCachedThreadPool();

    private WAExecutor() {
    }

    public static synchronized WAExecutor getInstance() {
        if (mInstance == null) {
            mInstance = new WAExecutor();
        }
        return mInstance;
    }

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    public void addExecTask(Runnable runnable) {
        mExecutorNetwork.execute(runnable);
    }

    public Executor getExecutorNetwork() {
        return mExecutorNetwork;
    }
}
