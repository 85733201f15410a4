// Stand-in for Netroid's NoConnectionError (com.duowan.mobile.netroid): no connection to the server could be made.
package com.duowan.mobile.netroid;

public class NoConnectionError extends NetroidError {

    public NoConnectionError() {
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
