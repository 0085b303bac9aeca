package com.thin.downloadmanager;

/**
 * Stand-in for ThinDownloadManager (not served by the registry): a download's callbacks, on the
 * main thread.
 */
public interface DownloadStatusListenerV1 {
    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
