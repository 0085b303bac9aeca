package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ThinDownloadManager (not served by the registry): an HTTP download of the URI into
 * the destination file, with progress, retried per the policy when the connection fails.
 */
public class DownloadRequest {
    public enum Priority {LOW, NORMAL, HIGH}

    private final Uri uri;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Uri destination;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private DownloadStatusListenerV1 listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    /**
     * Each request runs on a thread of its own, so there is no queue for a priority to order.
     */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        this.listener = listener;
        return this;
    }

    void download() {
        while (true) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                connection.setConnectTimeout(retryPolicy.getCurrentTimeout());
                connection.setReadTimeout(retryPolicy.getCurrentTimeout());
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    fail(code, "HTTP " + code + " " + connection.getResponseMessage());
                    return;
                }
                save(connection);
                main.post(() -> listener.onDownloadComplete(this));
                return;
            } catch (IOException e) {
                if (!retryPolicy.retry()) {
                    fail(0, e.toString());
                    return;
                }
            }
        }
    }

    private void save(HttpURLConnection connection) throws IOException {
        long total = connection.getContentLengthLong();
        File file = new File(destination.getPath());
        File folder = file.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long downloaded = done;
                int percent = total > 0 ? (int) (done * 100 / total) : -1;
                main.post(() -> listener.onProgress(this, total, downloaded, percent));
            }
        } finally {
            connection.disconnect();
        }
    }

    private void fail(int code, String message) {
        main.post(() -> listener.onDownloadFailed(this, code, message));
    }
}
