// Stand-in for Netroid's HttpStack (com.duowan.mobile.netroid.stack): makes one HTTP exchange for a request.
package com.duowan.mobile.netroid.stack;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.Request;

import java.io.IOException;

public interface HttpStack {

    /**
     * Sends the request and returns the reply with any status; the charset of the returned
     * response may be null (the network fills it in).
     */
    NetworkResponse performRequest(Request<?> request, int timeoutMs) throws IOException, AuthFailureError;
}
