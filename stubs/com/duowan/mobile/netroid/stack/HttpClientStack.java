// Stand-in for Netroid's HttpClientStack (com.duowan.mobile.netroid.stack), the Apache HttpClient stack for
// Android releases before 2.3. Those releases are below the app's minimum, so this stack is never chosen;
// it refuses every request.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;

public class HttpClientStack implements HttpStack {

    public HttpClientStack(String userAgent) {
    }

    @Override
    public NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException {
        throw new IOException("Apache HttpClient is not available");
    }
}
