/*
 * Holds one process-wide Netroid RequestQueue, which init creates in the app's cache directory,
 * and sends requests and downloads through it. init must run before addRequest, reset or
 * getFileDownloader, which throw IllegalStateException otherwise. The queue is built once, with a
 * user agent made from the package name and version code. It uses an HTTP stack chosen by platform
 * level, a thread pool size of 4 and a 50 MB disk cache. Calls to init after the first leave the
 * queue unchanged.
 */
package com.sydanix.corelib.util.net.netroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.stack.HttpClientStack;
import com.duowan.mobile.netroid.stack.HttpStack;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

import java.io.File;

public class Netroid {

    /**
     * 常量
     */
    public class Const {

        public final static String USER_AGENT                  = "netroid.cn";
        public final static String HTTP_DISK_CACHE_DIR_NAME    = "netroid";
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes.
         */
        public final static int    HTTP_DISK_CACHE_SIZE        = 50 * 1024 * 1024; // 每个程序最多占用50M硬盘
        public final static int    HTTP_MEMORY_CACHE_SIZE      = 2 * 1024 * 1024; // 内存缓存 2M

    }

    /**
     * volatile so that the unlocked null check in newRequestQueue sees the assignment made inside
     * the synchronized block.
     */
    private static volatile RequestQueue  mRequestQueue;
    private static FileDownloader mFileDownloader;

    private Netroid() {
    }

    private static RequestQueue newRequestQueue(Context context, DiskCache diskCache) {
        if (mRequestQueue == null) {
            synchronized (Netroid.class) {
                if (mRequestQueue == null) {

                    // Used as the user agent if the package lookup fails; otherwise the value has
                    // the form package/versionCode.
                    String userAgent = "netroid/0";
                    try {
                        String packageName = context.getPackageName();
                        PackageInfo info   = context.getPackageManager().getPackageInfo(packageName, 0);
                        userAgent = packageName + "/" + info.versionCode;

                    } catch (PackageManager.NameNotFoundException e) {
                        // keep the default user agent
                    }
                    HttpStack stack = null;
                    // API 9 and later get OnceHurlStack; older releases get HttpClientStack.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        stack = new OnceHurlStack(userAgent, null);
                    } else {
                        stack = new HttpClientStack(userAgent);
                    }
                    BasicNetwork network = new BasicNetwork(stack, "UTF-8");
                    mRequestQueue = new RequestQueue(network, 4, diskCache);
                    // Started here, so requests added after init are dispatched without a separate
                    // start call.
                    mRequestQueue.start();
                }
            }
        }
        return mRequestQueue;
    }

    public static void init(Context context) {
        if (mRequestQueue == null) {
            File diskCacheDir = new File(context.getCacheDir(), Const.HTTP_DISK_CACHE_DIR_NAME);
            newRequestQueue(context, new DiskCache(diskCacheDir, Const.HTTP_DISK_CACHE_SIZE));
        }
    }

    public static void addRequest(Request request) {
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        } else {
            throw new IllegalStateException("Netroid not init");
        }
    }

    /**
     * Stops and restarts the same queue object, so the reference held by this class stays valid.
     */
    public static void reset() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue.start();
        } else {
            throw new IllegalStateException("Netroid not init");
        }
    }

    /**
     * Requires init first: this method does no null check of its own.
     */
    public static void clearQueue(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    public static FileDownloader getFileDownloader() {
        if (mRequestQueue != null) {
            // Created on the first call with a parallel task count of 1, then reused.
            if (mFileDownloader == null) {
                mFileDownloader = new FileDownloader(mRequestQueue, 1);
            }
            return mFileDownloader;
        } else {
            throw new IllegalStateException("Netroid not init");
        }
    }

}
