/*
 * Callbacks for MPSSocialService. All are delivered on thdHandler's thread, except
 * requestOauthCallBackListener, which runs on the caller's thread. The paired methods fill exactly
 * one of their two arguments.
 */
package com.lannetra.socialservice.sdk;

import java.util.ArrayList;

public interface MPSSocialServiceListener {
	public void requestOauthCallBackListener( String url);
	public void cancelOauthCallBackListener( String message); 
	public void getAccountInfoCallBackListener( MPSSocialAccount account, MPSSocialErrorInfo error);
	public void sendShareCallBackListener( String message);
	public void sendShareAndPicCallBackListener ( String message);
	public void getPlatListCallBackListener(ArrayList<MPSSocialPlatform> platList, MPSSocialErrorInfo error);
}
