/*
 * Wraps a multipart entity so its serialized bytes pass through a counting stream that reports
 * upload progress. writeTo hands the caller's stream to CountingOutputStream, which forwards each
 * write and then calls ProgressListener.transferred with the entity's content length and the
 * running byte count.
 */
package com.sydanix.corelib.util.net.netroid.mime;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class MultipartProgressEntity extends MultipartEntity
{
    // 实例化一个进度监听器。
    private final ProgressListener listener;

    // 实例化MultipartEntity都不要忘记提供一个进度监听器。
    public MultipartProgressEntity(ProgressListener listener)
    {
        super();
        this.listener = listener;
    }

    public MultipartProgressEntity(HttpMultipartMode mode, ProgressListener listener)
    {
        super(mode);
        this.listener = listener;
    }

    public MultipartProgressEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener)
    {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    // 写数据到输出流以http上传
    @Override
    public void writeTo(OutputStream outstream) throws IOException
    {
        // 需要将原始的outstream传入计数流
        super.writeTo(new CountingOutputStream(outstream, this.listener, this.getContentLength()));
    }

    // 计数流
    public static class CountingOutputStream extends FilterOutputStream
    {
        private final ProgressListener listener;
        private long transferred;
        private long totalSize = 0;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener, long totalSize)
        {
            super(out);
            this.listener = listener;
            this.transferred = 0;
            // totalSize is the entity's getContentLength at writeTo time, and transferred starts
            // at zero for each new stream, so every writeTo restarts the count.
            this.totalSize = totalSize;
        }

        // 重写OutputStream的write方法–,根据write方法计算进度。
        public void write(byte[] b, int off, int len) throws IOException
        {
            // The whole chunk goes to the wrapped stream in one call rather than
            // FilterOutputStream's byte-by-byte default, so the listener fires once per chunk. The
            // listener must be non-null because every write calls it.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.totalSize, this.transferred);
        }

        public void write(int b) throws IOException
        {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.totalSize, this.transferred);
        }
    }

    // 进度监听器的接口
    public static interface ProgressListener
    {
        /**
         * Receives the total length and the bytes written so far. For example, a 1000-byte body
         * written as chunks of 400 and 600 gives calls (1000, 400) then (1000, 1000).
         */
        void transferred(long totalSize, long num);
    }

}
