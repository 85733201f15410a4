// Stand-in for Netroid's FileDownloader (com.duowan.mobile.netroid.toolbox): downloads a URL into a file on a
// few threads of its own, reporting progress, success and failure to the listener on the main looper.
package com.duowan.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private static final int TIMEOUT_MS = 20000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final int mParallelTaskCount;
    private ExecutorService mExecutor;

    /**
     * This stub ignores the queue argument: each download runs on this class's own pool of
     * parallelTaskCount threads, where the library's downloader adds its download requests to the
     * queue.
     */
    public FileDownloader(RequestQueue queue, int parallelTaskCount) {
        mParallelTaskCount = parallelTaskCount;
        mExecutor = Executors.newFixedThreadPool(parallelTaskCount);
    }

    /**
     * This stub returns nothing, where the library hands back a controller for pausing or
     * discarding the download it added.
     */
    public synchronized void add(final String storeFilePath, final String url, final Listener<Void> listener) {
        final ExecutorService executor = mExecutor;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(executor, storeFilePath, url, listener);
            }
        });
    }

    /** Stops every running and waiting download; their listeners hear nothing more. */
    public synchronized void clearAll() {
        mExecutor.shutdownNow();
        mExecutor = Executors.newFixedThreadPool(mParallelTaskCount);
    }

    private void download(final ExecutorService executor, String storeFilePath, String url, final Listener<Void> listener) {
        post(executor, new Runnable() {
            @Override
            public void run() {
                listener.onPreExecute();
            }
        });
        NetroidError error = null;
        File file = new File(storeFilePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Only a plain 200 counts here and no Range header is sent, so a partly written
                // file is written again from its first byte. The library's downloader instead
                // resumes such a file where it stopped.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new ServerError();
                }
                final long total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        final long downloaded = done;
                        post(executor, new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgressChange(total < 0 ? downloaded : total, downloaded);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            error = new TimeoutError(e);
        } catch (NetroidError e) {
            error = e;
        } catch (IOException e) {
            error = new NoConnectionError(e);
        }
        final NetroidError failure = error;
        post(executor, new Runnable() {
            @Override
            public void run() {
                if (failure == null) {
                    listener.onSuccess(null);
                } else {
                    listener.onError(failure);
                }
                listener.onFinish();
            }
        });
    }

    private void post(final ExecutorService executor, final Runnable runnable) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!executor.isShutdown()) {
                    runnable.run();
                }
            }
        });
    }
}
