// Stand-in for Netroid's NetroidError (com.duowan.mobile.netroid): why a request failed.
package com.duowan.mobile.netroid;

public class NetroidError extends Exception {

    public final NetworkResponse networkResponse;

    public NetroidError() {
        networkResponse = null;
    }

    public NetroidError(String message) {
        super(message);
        networkResponse = null;
    }

    public NetroidError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * Sets the message to HTTP plus the status code, unlike Netroid, which sets no message here.
     */
    public NetroidError(NetworkResponse response) {
        super("HTTP " + response.statusCode);
        networkResponse = response;
    }
}
