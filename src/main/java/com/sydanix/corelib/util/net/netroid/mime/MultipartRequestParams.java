/*
 * Collects text fields and files for a multipart upload and builds the HttpEntity that
 * MultipartRequest sends. getEntity sorts the text fields by key and 3DES-encrypts each value into
 * a string part. It then adds a token part: the upper-cased MD5 of the plaintext key=value pairs
 * joined by "&", with a fixed key suffix appended. File parts come next, single files first, then
 * every file of each array under that array's key. When a progress listener is set, the entity
 * reports the bytes written while it is serialized.
 */
package com.sydanix.corelib.util.net.netroid.mime;

import com.sydanix.corelib.util.DES3;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.xutils.common.util.MD5;

/**
 * 用于上传文件的请求参数
 *
 */
public class MultipartRequestParams {

    private Map<String, String> mMapStringRequest;
    private Map<String, File> mMapFileRequest;
    private Map<String, File[]> mMapFilesRequest;
    private MultipartProgressEntity.ProgressListener mProgressListener;
    private String token;

    public MultipartRequestParams() {
        // Keys are compared by reference. Distinct String objects with equal text become separate
        // entries, and the same String object overwrites its entry.
        mMapStringRequest = new IdentityHashMap<String, String>();
        mMapFileRequest = new HashMap<String, File>();
        mMapFilesRequest = new HashMap<String, File[]>();
    }

    public void clear() {
        mMapStringRequest.clear();
        mMapFileRequest.clear();
        mMapFilesRequest.clear();
    }

    public void put(String key, Object value) {
        // Null values are ignored. Other values are stored by toString(), and the elements of a
        // Collection are put one at a time under the same key.
        if (value == null) {
            return;
        }

        if (value instanceof Collection) {
            for (Object temp : (Collection<?>) value)
                mMapStringRequest.put(key, temp.toString());
        } else {
            mMapStringRequest.put(key, value.toString());
        }
    }

    public String get(String key) {
        return mMapStringRequest.get(key);
    }

    public void put(String key, File file) {
        // A file that does not exist is skipped without notice.
        if (!file.exists())
            return;
        mMapFileRequest.put(key, file);
    }

    public void put(String key, File[] files) {
        // Empty arrays are ignored. A non-empty array is stored as given, without checking whether
        // each file exists.
        if (files.length == 0) {
            return;
        }
        mMapFilesRequest.put(key, files);
    }

    public void setOnProgressListener(MultipartProgressEntity.ProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    public HttpEntity getEntity() throws UnsupportedEncodingException {
        MultipartEntity multipartEntity;

        if (mProgressListener != null)
            multipartEntity = new MultipartProgressEntity(mProgressListener);
        else
            multipartEntity = new MultipartEntity();

        // Copying into a TreeMap orders the fields by natural String order, so the token text is
        // built in sorted key order. Equal keys that the identity map held separately collapse to
        // one entry here.
        Map<String, String> treeMap = new TreeMap<>(mMapStringRequest);
        StringBuffer buffer = new StringBuffer();

        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            try {
                String key = entry.getKey();
                String value = entry.getValue();

                if (value == null || "".equals(value)) {
                    value = "";
                }

                // The pair is appended before encryption, so the token covers plaintext values. If
                // encoding throws, the pair stays in the token but no part is added. For example,
                // {b=2, a=1} builds "&a=1&b=2".
                buffer.append("&");
                buffer.append(key);
                buffer.append("=");
                buffer.append(value);

                value = DES3.encode(value, "DES3_KEY_PLACEHOLDER");  //3DES加密

                StringBody sb = new StringBody(value, Charset.forName("UTF-8"));
                multipartEntity.addPart(key, sb);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        //添加token
        token = buffer.toString().replaceFirst("&", "") + "&key=" + "TOKEN_KEY_PLACEHOLDER";
        // replaceFirst drops the leading "&", so "&a=1&b=2" becomes "a=1&b=2&key=" plus the fixed
        // suffix before hashing. With no text fields the hashed text starts with "&key=", because
        // only the empty buffer is stripped.
        token = MD5.md5(token).toUpperCase();

        //token添加到paramer

        StringBody sb = new StringBody(token, Charset.forName("UTF-8"));


        // The token part goes after all encrypted fields and before any file part.
        multipartEntity.addPart("token", sb);

        for (Map.Entry<String, File> entry : mMapFileRequest.entrySet()) {
            File file = entry.getValue();
            FileBody fileBody = new FileBody(file);
            multipartEntity.addPart(entry.getKey(), fileBody);
        }

        // Each file in an array becomes its own part under the array's key, in array order.
        for (Map.Entry<String, File[]> entry : mMapFilesRequest.entrySet()) {
            File[] files = entry.getValue();
            for (File file : files) {
                FileBody fileBody = new FileBody(file);
                multipartEntity.addPart(entry.getKey(), fileBody);
            }
        }
        return multipartEntity;
    }

}
