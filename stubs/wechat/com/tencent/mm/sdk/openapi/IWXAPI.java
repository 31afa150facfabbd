package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): only the members the social SDK calls.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean openWXApp();

	int getWXAppSupportAPI();

	boolean sendReq(SendMessageToWX.Req req);
}
