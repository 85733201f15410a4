package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the old WeChat SDK's BaseReq: a request sent to WeChat.
 */
public abstract class BaseReq {

    public String transaction;
}
