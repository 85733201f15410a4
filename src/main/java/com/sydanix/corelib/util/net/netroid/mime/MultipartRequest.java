/*
 * Netroid POST request that sends a multipart body built by MultipartRequestParams and turns the
 * reply into a JSONObject whose values are 3DES-decrypted. getBody serializes the params' entity
 * into a byte array and keeps that entity in httpEntity. getBodyContentType then reads httpEntity
 * for the multipart content type. parseNetworkResponse decrypts each top-level value of the reply
 * and parses it again as JSON.
 */
package com.sydanix.corelib.util.net.netroid.mime;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.sydanix.corelib.util.DES3;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MultipartRequest extends Request<JSONObject> {

    private static final Log logger = LogFactory.getLog(MultipartRequest.class);
    private MultipartRequestParams mParams;
    /**
     * Only getBody sets this field. It stays null until getBody runs with non-null params.
     */
    private HttpEntity httpEntity = null;

    @SuppressWarnings("deprecation")
    public MultipartRequest(String url, MultipartRequestParams params, Listener<JSONObject> listener) {
        super(Method.POST, url, listener);
        mParams = params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // A JSONException from parsing the whole reply becomes a ParseError. Failures for single
        // values are caught inside the loop instead.
        try {
            String jsonString = new String(response.data, response.charset);

            JSONObject object = new JSONObject(jsonString);
            JSONObject decoded = new JSONObject();
            Iterator<String> iter = object.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = object.getString(key);
                // If decrypting or parsing one value throws, that key is left out of decoded and
                // the loop goes on. For example, with a reply {"a":X,"b":Y} where only X decrypts,
                // decoded holds just "a".
                try {
                    value = DES3.decode(value, "DES3_KEY_PLACEHOLDER"); //解密
                    android.util.Log.i("bbb", value);
                    // nextValue yields a JSONObject, JSONArray, String, Number, Boolean or
                    // JSONObject.NULL, depending on the decrypted text.
                    Object parsed = new JSONTokener(value).nextValue(); //判断是数组还是json对象
                    //如果是数组
                    if (JsonObjectPostRequest.isJsonArray(value)) {
                        // This branch runs when JsonObjectPostRequest.isJsonArray reports the
                        // decrypted text as an array. In that case the parsed value is cast to
                        // JSONArray before it is stored.
                        JSONArray valueJson = (JSONArray) parsed;
                        android.util.Log.i("bbb", valueJson.toString());
                        decoded.put(key, valueJson);
                    } else {
                        decoded.put(key, parsed);
                    }
                    android.util.Log.i("aaa", "arrayJson=" + decoded);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return Response.success(decoded, response);
        } catch (UnsupportedEncodingException e) {
            logger.debug("xx1x=" + e.getMessage());
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            logger.debug("xx2x=" + je.getMessage());
            return Response.error(new ParseError(je));
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // With null params the body is an empty byte array and httpEntity is not set.
        if (mParams != null) {
            try {
                httpEntity = mParams.getEntity();
                httpEntity.writeTo(bos);
            } catch (IOException e) {
                e.printStackTrace();
                logger.debug("IOException writing to ByteArrayOutputStream");
                // The IOException is rethrown as AuthFailureError, the checked exception type that
                // getBody may throw.
                throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
            }
        }

        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        // This depends on getBody having set httpEntity first. The value comes from the same
        // entity whose parts getBody wrote.
        logger.debug("httpEntity.getContentType().getValue()=" + httpEntity.getContentType().getValue());
        return httpEntity.getContentType().getValue();
    }

}
