/*
 * Subclasses supply the load in onExecute. startRetry schedules the next call on one main-looper
 * Runnable, and cancelRetry drops it and zeroes the count.
 */
package com.fenvabex.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Reloads an ad after a failure on the main thread: 5 s times the attempt number, up to 10
 * attempts, then the count resets without scheduling.
 */
public abstract class AbstractRetryableAd {
    private static final int MAX_RETRY_COUNT = 10;
    private final Handler retryHandler = new Handler(Looper.getMainLooper());
    private int retryCount = 0;
    private boolean retryTaskRunning = false;

    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retryTaskRunning = false;
            onExecute();
        }
    };

    protected abstract void onExecute();

    protected void startRetry() {
        // Removing any pending task first keeps at most one reload queued.
        retryHandler.removeCallbacks(retryTask);
        retryCount++;
        // For example, the third call posts after 15000 ms. The eleventh call finds 11 > 10,
        // resets to 0 and posts nothing.
        if (retryCount > MAX_RETRY_COUNT) {
            retryCount = 0;
            retryTaskRunning = false;
            return;
        }
        retryTaskRunning = true;
        retryHandler.postDelayed(retryTask, 5000L * retryCount);
    }

    protected void cancelRetry() {
        retryHandler.removeCallbacks(retryTask);
        retryTaskRunning = false;
        retryCount = 0;
    }

    protected boolean isRetryTaskRunning() {
        return retryTaskRunning;
    }

    /**
     * True once the tenth attempt has been scheduled, before the counter resets.
     */
    protected boolean isReachMaxRetryTime() {
        return retryCount >= MAX_RETRY_COUNT;
    }
}
