// Stand-in for Netroid's RequestQueue (com.duowan.mobile.netroid): worker threads that take the added
// requests in order, run them through the network (or answer them from the disk cache when they set a cache
// expire time and a kept reply has not expired) and call their listeners on the main looper.
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {

    private final BasicNetwork mNetwork;
    private final DiskCache mCache;
    private final int mThreadPoolSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final BlockingQueue<Request<?>> mQueue = new LinkedBlockingQueue<Request<?>>();
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private Thread[] mWorkers = new Thread[0];

    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache cache) {
        mNetwork = network;
        mCache = cache;
        mThreadPoolSize = threadPoolSize;
    }

    public synchronized void start() {
        stop();
        mWorkers = new Thread[mThreadPoolSize];
        for (int i = 0; i < mThreadPoolSize; i++) {
            mWorkers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "netroid-" + i);
            mWorkers[i].setDaemon(true);
            mWorkers[i].start();
        }
    }

    public synchronized void stop() {
        for (Thread worker : mWorkers) {
            worker.interrupt();
        }
        mWorkers = new Thread[0];
    }

    public <T> Request<T> add(Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        mQueue.add(request);
        return request;
    }

    /**
     * A null tag cancels nothing in this stub, unlike Netroid, which like Volley throws
     * IllegalArgumentException for a null tag.
     */
    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private void work() {
        while (!Thread.currentThread().isInterrupted()) {
            Request<?> request;
            try {
                request = mQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (!request.isCanceled()) {
                    perform(request);
                }
            } finally {
                synchronized (mCurrentRequests) {
                    mCurrentRequests.remove(request);
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        final Listener<T> listener = request.getListener();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPreExecute();
            }
        });
        Response<T> response;
        try {
            String cacheKey = request.getCacheExpireMs() > 0 && mCache != null ? cacheKey(request) : null;
            DiskCache.Entry cached = cacheKey == null ? null : mCache.get(cacheKey);
            if (cached != null) {
                response = request.parseNetworkResponse(new NetworkResponse(HttpURLConnection.HTTP_OK, cached.data, null, cached.charset));
            } else {
                NetworkResponse network = mNetwork.performRequest(request);
                response = request.parseNetworkResponse(network);
                if (cacheKey != null && response.isSuccess()) {
                    mCache.put(cacheKey, new DiskCache.Entry(network.data, network.charset,
                            System.currentTimeMillis() + request.getCacheExpireMs()));
                }
            }
        } catch (NetroidError error) {
            System.out.println("[netroid] " + request.getUrl() + " failed: " + error);
            response = Response.error(error);
        } catch (RuntimeException e) {
            response = Response.error(new NetroidError(e));
        }
        final Response<T> result = response;
        post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    if (result.isSuccess()) {
                        listener.onSuccess(result.result);
                    } else {
                        listener.onError(result.error);
                    }
                }
                listener.onFinish();
            }
        });
    }

    private static String cacheKey(Request<?> request) throws NetroidError {
        Map<String, String> params = request.getParams();
        return request.getMethod() + " " + request.getUrl() + " " + (params == null ? "" : new TreeMap<String, String>(params));
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
