package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): only the members the social SDK calls.
 */
public class WXEmojiObject implements WXMediaMessage.IMediaObject {

	public String emojiPath;
	public byte[] emojiData;
}
