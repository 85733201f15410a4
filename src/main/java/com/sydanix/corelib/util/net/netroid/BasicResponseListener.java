/*
 * Abstract Netroid listener that can carry one caller-supplied cookie object with its callbacks.
 * It also holds shared key names for fields of a JSON response body, such as code, rows, total,
 * msg and data.
 */
package com.sydanix.corelib.util.net.netroid;

import com.duowan.mobile.netroid.Listener;

public abstract class BasicResponseListener<T> extends Listener<T> {

    /**
     * Public and settable. It stays null when the no-argument constructor is used.
     */
    public Object mCookie;

    public BasicResponseListener(Object cookie) {
        this.mCookie = cookie;
    }

    public BasicResponseListener() {
    }

    public Object getCookie() {
        return mCookie;
    }

    /**
     * 常量
     */
    // 请求返回上级标识码
    public static final String PARAM_CODE    = "code";
    // 请求返回集合标识码
    public static final String PARAM_ROWS    = "rows";
    // 请求返回总数标识码
    public static final String PARAM_TOTAL   = "total";
    // 请求返回消息标识码
    public static final String PARAM_MSG     = "msg";
    // 请求返回数据标识码
    public static final String PARAM_DATAS   = "datas";
    // 请求返回数据标识码
    public static final String PARAM_DATA    = "data";
    // 请求返回数据标识码
    public static final String PARAM_EXTRA   = "extra";
    // 请求返回数据标识码
    public static final String PARAM_EXTRAS  = "extras";
    // 请求返回数据标识码
    public static final String PARAM_SUCCESS = "success";


}
