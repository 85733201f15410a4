/*
 * POST request whose response body is decoded with the response charset and parsed as one JSON
 * array. Parameter encryption, the token and the retry policy all come from PostRequest.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayPostRequest extends PostRequest<JSONArray> {

    public JsonArrayPostRequest(String url, Listener<JSONArray> listener) {
        super(url, listener);
    }

    public JsonArrayPostRequest(String mUrl, Map<String, ?> mapRequest, Listener<JSONArray> listener) {
        super(mUrl, mapRequest, listener);
    }

    /**
     * 转换返回数据
     */
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        // Both failures, an unsupported charset or text that is not a JSON array (for example an
        // object starting with '{'), become a ParseError response instead of an exception.
        try {
            String jsonString = new String(response.data, response.charset);
            return Response.success(new JSONArray(jsonString), response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

}
