/*
 * Base for signed POST requests. The constructor encrypts each parameter value with DES3 and adds
 * an uppercase MD5 token, and getParams returns this map as the request parameters. The token is
 * computed over the plaintext pairs, with keys in sorted order, followed by a fixed sign key. With
 * no parameters, only the sign key is hashed. Both constructors set a 20-second timeout with no
 * retries.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RetryPolicy;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.xutils.common.util.MD5;

public abstract class PostRequest<T> extends Request<T> {
    private static final Log            logger         = LogFactory.getLog(PostRequest.class);
    private static final int            HTTP_TIME_OUT  = 20000;
    private              Map<String, String> mMapRequest =
            new IdentityHashMap<String, String>();
    private              String         token          = "";

    public PostRequest(String url, Listener<T> listener) {
        super(Method.POST, url, listener);
        initRetryPolicy();
    }

    public PostRequest(String mUrl, Map<String, ?> mapRequest, Listener<T> listener) {
        super(Method.POST, mUrl, listener);
        if (mapRequest != null && mapRequest.size() > 0 && !"".equals(mapRequest)) {
            android.util.Log.i("ccc", "mapRequest.size()=" + mapRequest.size());
            android.util.Log.i("ccc", "mapRequest====>" + mapRequest.keySet());
            StringBuilder buffer     = new StringBuilder();
            // TreeMap sorts the keys, so the signed text does not depend on the input map's order;
            // for example {b=2, a=1} is signed as a=1&b=2.
            Map<String, Object> maps = new TreeMap<String, Object>(mapRequest);
            String        mKey       = "";
            Object        obj        = null;
            for (Map.Entry<String, Object> entry : maps.entrySet()) {
                mKey = entry.getKey();
                obj = entry.getValue();
                // Null and empty values both become "", so they appear in the signature as "key="
                // with nothing after.
                if (obj == null || "".equals(obj)) {
                    obj = "";
                }
                // The plaintext value, not the encrypted one, goes into the signature string.
                buffer.append("&").append(mKey).append("=").append(obj);
                try {
                    obj = DES3.encode(obj.toString(), TOKEN_KEY);
                    mMapRequest.put(mKey, (String) obj);
                    android.util.Log.i("ccc", "DES3.encode(v.toString(),TOKEN_KEY) ==> " + mKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Removes the leading '&', so "&a=1&b=2" becomes "a=1&b=2" before the sign key is
            // appended.
            String        str           = buffer.toString().replaceFirst("&", "");
            String        stringSignTemp = str + "&key=" + "SIGN_KEY_PLACEHOLDER"; //注：MD5签名方式

            // The MD5 hex digest is uppercased before it is sent as the token parameter.
            token = MD5.md5(stringSignTemp).toUpperCase();
            mMapRequest.put("token", token);
            android.util.Log.i("ccc", "mmapRequest====>" + mMapRequest.keySet());

        } else {
            String str = "key=SIGN_KEY_PLACEHOLDER";
            token = MD5.md5(str).toUpperCase();
            mMapRequest.put("token", token);
        }

        logger.debug("parms=" + (mapRequest == null ? null : mapRequest.keySet()));
        initRetryPolicy();
    }

    private void initRetryPolicy() {
        // 20,000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a timed-out request
        // fails at once.
        setRetryPolicy(new DefaultRetryPolicy(HTTP_TIME_OUT, 0, 1.0f));
    }

    private static final String TOKEN_KEY = "DES3_KEY_PLACEHOLDER";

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
        return mMapRequest;
    }

}
