package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): only the members the social SDK calls.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
	public String imagePath;
	public String imageUrl;

	public WXImageObject() {
	}

	public WXImageObject(Bitmap bmp) {
		imageData = WXMediaMessage.toBytes(bmp);
	}

	public void setImagePath(String path) {
		imagePath = path;
	}
}
