package com.thin.downloadmanager;

/**
 * Stand-in for ThinDownloadManager (not served by the registry): runs each request on a worker
 * thread of its own.
 */
public class ThinDownloadManager {

    public int add(DownloadRequest request) {
        new Thread(request::download, "download").start();
        // Every request gets id 1 here, whereas the library gives each request its own id.
        return 1;
    }
}
