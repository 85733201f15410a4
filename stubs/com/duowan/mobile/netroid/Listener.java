// Stand-in for Netroid's Listener (com.duowan.mobile.netroid), which no registry serves: the callbacks
// a request or download makes, all on the main looper.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    public void onPreExecute() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onFinish() {
    }

    public void onProgressChange(long fileSize, long downloadedSize) {
    }
}
