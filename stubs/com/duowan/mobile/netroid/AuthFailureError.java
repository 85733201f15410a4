// Stand-in for Netroid's AuthFailureError (com.duowan.mobile.netroid): the server refused the credentials (HTTP 401/403).
package com.duowan.mobile.netroid;

public class AuthFailureError extends NetroidError {

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }

    public AuthFailureError(String message, Exception reason) {
        super(message);
        initCause(reason);
    }
}
