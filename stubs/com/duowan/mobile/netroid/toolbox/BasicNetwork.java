// Stand-in for Netroid's BasicNetwork (com.duowan.mobile.netroid.toolbox): runs a request through the stack,
// retrying as its RetryPolicy allows, and turns failures into NoConnectionError, TimeoutError, ServerError.
package com.duowan.mobile.netroid.toolbox;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.duowan.mobile.netroid.stack.HttpStack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

public class BasicNetwork {

    private final HttpStack mHttpStack;
    private final String mDefaultCharset;

    public BasicNetwork(HttpStack httpStack, String defaultCharset) {
        mHttpStack = httpStack;
        mDefaultCharset = defaultCharset;
    }

    public NetworkResponse performRequest(Request<?> request) throws NetroidError {
        while (true) {
            NetroidError error;
            try {
                NetworkResponse raw = mHttpStack.performRequest(request, request.getRetryPolicy().getCurrentTimeout());
                NetworkResponse response = new NetworkResponse(raw.statusCode, raw.data, raw.headers, charsetOf(raw));
                if (response.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || response.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    error = new AuthFailureError(response);
                } else if (response.statusCode < 200 || response.statusCode > 299) {
                    throw new ServerError(response);
                } else {
                    return response;
                }
            } catch (SocketTimeoutException e) {
                error = new TimeoutError(e);
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
            request.getRetryPolicy().retry(error);
        }
    }

    private String charsetOf(NetworkResponse raw) {
        String type = raw.headers == null ? null : raw.headers.get("Content-Type");
        if (type != null) {
            for (String part : type.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        return raw.charset != null ? raw.charset : mDefaultCharset;
    }
}
