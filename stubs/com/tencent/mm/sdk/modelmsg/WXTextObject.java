package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's WXTextObject: text to share.
 */
public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
