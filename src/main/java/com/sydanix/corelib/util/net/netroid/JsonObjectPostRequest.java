/*
 * POST request whose response is a JSON object where each value is DES3-encrypted text.
 * parseNetworkResponse parses the outer object and decrypts each value with the class key. It
 * reparses the plaintext and puts the result into a new object under the same key. isJsonArray
 * chooses between array and single-value parsing, and isNumeric decides how number-like values are
 * stored. Failures for one key are swallowed, so the result holds only the keys that decrypted and
 * parsed.
 */
package com.sydanix.corelib.util.net.netroid;

import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Response;
import com.sydanix.corelib.util.DES3;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonObjectPostRequest extends PostRequest<JSONObject> {

    /**
     * Key passed to DES3.decode for every response value.
     */
    public static final String TOKEN_KEY = "DES3_KEY_PLACEHOLDER";
    private             String token;
    public JsonObjectPostRequest(String url, Listener<JSONObject> listener) {
        super(url, listener);
    }

    public JsonObjectPostRequest(String mUrl, Map<String, ?> mapRequest, Listener<JSONObject> listener) {
        super(mUrl, mapRequest, listener);
    }

    /**
     * 转换返回数据
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String        jsonString = new String(response.data, response.charset);
            JSONObject    json       = new JSONObject(jsonString);
            Iterator      iterator   = json.keys();
            String        datas      = "";
            JSONObject    decoded    = new JSONObject();
            JSONArray     array      = null;
            JSONTokener   jsonParser = null;
            BigDecimal    big        = null;
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // 拿到每个键值对中的原始值
                String value = json.getString(key);
                try {
                    datas = DES3.decode(value, TOKEN_KEY);
                    Log.i("bbb", datas);
                    jsonParser = new JSONTokener(datas);
                    // The plaintext is tokenized twice: isJsonArray reads it once only to test the
                    // type, then jsonParser, still at the start, reads the value that is stored.
                    if (isJsonArray(datas)) {
                        array = (JSONArray) jsonParser.nextValue();
                        Log.i("bbb", array.toString());
                        decoded.put(key, array);
                    } else {
                        Object parsed = jsonParser.nextValue();
                        Object objs = null;
                        // Number-like values keep the exact decrypted text. For example, plaintext
                        // "100" parses to the Integer 100, passes isNumeric, and is stored as the
                        // String "100".
                        if (isNumeric(parsed.toString())) {
                            // numeric values are kept as the decoded text
                            objs = datas;
                            try {
                                big = new BigDecimal(parsed.toString());
                            } catch (NumberFormatException notNumber) {
                                objs = parsed;
                            }
                        } else {
                            // Objects, booleans and non-numeric strings are stored as the types
                            // the tokener produced.
                            objs = parsed;
                        }
                        decoded.put(key, objs);
                    }
                    Log.i("aaa", "arrayJson=" + decoded);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Success is returned even when every key failed, in which case the object is empty.
            return Response.success(decoded, response);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * 利用正则表达式判断字符串是否是数字
     */
    public static boolean isNumeric(String str) {
        // This check is needed because the second pattern below would also match the empty string.
        if (str == null || "".equals(str)) {
            return false;
        }
        // The first pattern needs at least two digits, e.g. "12" or "1e5". Single digits such as
        // "7" or "-3" fall through to the second pattern, which allows one optional sign followed
        // by digits and dots.
        Pattern  pattern = Pattern.compile("[+-]*\\d+\\.?\\d*[Ee]*[+-]*\\d+");
        boolean  isNum   = pattern.matcher(str).matches();
        if (isNum) {
            return isNum;
        } else {
            Pattern pattern1 = Pattern.compile("^[-\\+]?[.\\d]*$");
            return pattern1.matcher(str).matches();
        }
    }

    /**
     * 判断字符串是否为jsonArray
     */
    public static boolean isJsonArray(String content) {
        // Only the first value is read, so trailing text is ignored. Malformed input counts as not
        // an array.
        try {
            JSONTokener jsonParser = new JSONTokener(content);
            Object      obj        = jsonParser.nextValue();
            if (obj instanceof JSONArray) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }
}
