// Stand-in for Netroid's DiskCache (com.duowan.mobile.netroid.cache): replies kept in files under a folder,
// each with the time it expires; used for requests that set a cache expire time.
package com.duowan.mobile.netroid.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class DiskCache {

    public static class Entry {
        public final byte[] data;
        public final String charset;
        public final long expireAt;

        public Entry(byte[] data, String charset, long expireAt) {
            this.data = data;
            this.charset = charset;
            this.expireAt = expireAt;
        }
    }

    private final File mRootDirectory;
    /**
     * This stub only uses the limit to turn away a single reply larger than it (see put); nothing
     * adds up or trims what the folder holds in total, which a size-bounded disk cache keeps under
     * this limit.
     */
    private final int mMaxCacheSizeInBytes;

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        mRootDirectory = rootDirectory;
        mMaxCacheSizeInBytes = maxCacheSizeInBytes;
    }

    /** The unexpired entry for the key, or null. */
    public synchronized Entry get(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                long expireAt = in.readLong();
                String charset = in.readUTF();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (expireAt > System.currentTimeMillis()) {
                    return new Entry(data, charset, expireAt);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // unreadable: dropped below
        }
        file.delete();
        return null;
    }

    public synchronized void put(String key, Entry entry) {
        if (entry.data.length > mMaxCacheSizeInBytes || (!mRootDirectory.exists() && !mRootDirectory.mkdirs())) {
            return;
        }
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(fileOf(key)));
            try {
                out.writeLong(entry.expireAt);
                out.writeUTF(entry.charset);
                out.writeInt(entry.data.length);
                out.write(entry.data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            fileOf(key).delete();
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(mRootDirectory, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
