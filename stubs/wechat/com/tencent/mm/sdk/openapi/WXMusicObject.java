package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): only the members the social SDK calls.
 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
}
