/*
 * Runs netroid requests over HttpURLConnection. performRequest opens a connection, sets the
 * optional SSL socket factory, timeouts and headers, and writes a POST body. It then reads the
 * status, headers and body into a NetworkResponse. The finally block disconnects each connection
 * even when reading fails, and the Connection: close header asks the server not to keep the
 * connection alive. Only POST is set here; any other method is sent as HttpURLConnection's default
 * GET.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HttpStack over HttpURLConnection: one connection per request, closed once the reply is read.
 */
public class OnceHurlStack implements HttpStack {

    private final String mUserAgent;
    private final SSLSocketFactory mSslSocketFactory;

    public OnceHurlStack(String userAgent, SSLSocketFactory sslSocketFactory) {
        mUserAgent = userAgent;
        mSslSocketFactory = sslSocketFactory;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            // A null factory keeps the platform default; plain http connections have no socket
            // factory to set.
            if (mSslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(mSslSocketFactory);
            }
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setRequestProperty("User-Agent", mUserAgent);
            connection.setRequestProperty("Connection", "close");
            // The request's own headers are set after the defaults, so a request can replace
            // User-Agent or Connection.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    // Fixed-length mode sends a Content-Length and streams the body instead of
                    // buffering or chunking it.
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Headers are matched without regard to case, so content-type finds Content-Type. A
            // repeated header keeps only its first value, and the null-keyed status line is left
            // out.
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            // Statuses from 400 up carry their body on the error stream; when that stream is null
            // the response body is empty.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    data.write(buffer, 0, n);
                }
                in.close();
            }
            return new NetworkResponse(status, data.toByteArray(), headers, null);
        } finally {
            connection.disconnect();
        }
    }
}
