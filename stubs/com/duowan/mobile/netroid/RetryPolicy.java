// Stand-in for Netroid's RetryPolicy (com.duowan.mobile.netroid): the timeout and retries of a request.
package com.duowan.mobile.netroid;

public interface RetryPolicy {

    int getCurrentTimeout();

    /** Prepares the next attempt, or rethrows the error when no attempt is left. */
    void retry(NetroidError error) throws NetroidError;
}
