/*
 * Base for POST requests that send their parameters as plain strings made with toString, with a
 * 10-second timeout and no retries. Unlike PostRequest, nothing here is encrypted and no token is
 * added.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class RequestPost<T> extends Request<T> {
    private static final Log            logger        = LogFactory.getLog(RequestPost.class);
    private static final int            HTTP_TIME_OUT = 10000;
    private Map<String, String> mMapRequest =
            new IdentityHashMap<String, String>();
    private String              token;

    public RequestPost(String url, Listener<T> listener) {
        super(Method.POST, url, listener);
        initRetryPolicy();
    }

    public RequestPost(String mUrl, Map<String, ?> mapRequest, Listener<T> listener) {
        super(Method.POST, mUrl, listener);
        if (mapRequest != null) {
            for (String key : mapRequest.keySet()) {
                Object mValue = mapRequest.get(key);
                // Null values are skipped, so the key is not sent at all.
                if (mValue == null) {
                    continue;
                }
                if (mValue instanceof Collection) {
                    Collection collection = (Collection) mValue;
                    for (Object tmp : collection) {
                        mMapRequest.put(key, tmp.toString());
                    }
                } else {
                    // Other values are sent as their toString text; for example, the Integer 5
                    // becomes "5".
                    mMapRequest.put(key, mapRequest.get(key).toString());
                }
            }
        }
        // Logs the whole map, values included, where PostRequest logs only the keys.
        logger.debug("parms=" + mapRequest);
        initRetryPolicy();
    }

    private void initRetryPolicy() {
        // 10,000 ms timeout, 0 retries and a backoff multiplier of 1.0.
        setRetryPolicy(new DefaultRetryPolicy(HTTP_TIME_OUT, 0, 1.0f));
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return super.getRetryPolicy();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return super.getBody();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        // Returns the map built in the constructor; it is empty when the URL-only constructor was
        // used.
        return mMapRequest;
    }

}
