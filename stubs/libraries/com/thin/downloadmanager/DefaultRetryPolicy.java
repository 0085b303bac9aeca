package com.thin.downloadmanager;

/**
 * Stand-in for ThinDownloadManager (not served by the registry): a failed connection is tried
 * once more, with the timeout doubled.
 */
public class DefaultRetryPolicy {
    private int currentTimeout = 5000;
    private int retries = 0;

    int getCurrentTimeout() {
        return currentTimeout;
    }

    /**
     * Returns false once the retries are used up.
     */
    boolean retry() {
        currentTimeout *= 2;
        return ++retries <= 1;
    }
}
