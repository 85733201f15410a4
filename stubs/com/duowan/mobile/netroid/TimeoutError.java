// Stand-in for Netroid's TimeoutError (com.duowan.mobile.netroid): the server did not answer in time.
package com.duowan.mobile.netroid;

public class TimeoutError extends NetroidError {

    public TimeoutError() {
    }

    public TimeoutError(Throwable cause) {
        super(cause);
    }
}
