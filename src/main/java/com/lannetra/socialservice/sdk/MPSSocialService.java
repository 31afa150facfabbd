/*
 * Client for a social-sharing backend and the WX SDK, used as one shared instance whose servicekey
 * is set by instanceWithServiceKey. Backend calls build name-value pairs and start a
 * BackendThread, which posts them over HTTP. The thread hands the raw body to thdHandler as a
 * Message whose what is the API code, and the handler parses it and calls the matching listener
 * method. WX sharing builds one kind of media message and wraps it in a SendMessageToWX request
 * tagged by buildTransaction. It sends that through the static WXapi, which registerToWX must set
 * first. requestOauth alone answers at once, with a URL instead of a network result.
 */
package com.lannetra.socialservice.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lannetra.backendmonitor.MonitorService;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSSocialService extends MPSSocialIConfigInfo {
	/**
	 * These codes are the Message.what values that BackendThread sends and thdHandler switches on,
	 * so each backend call must use a distinct code.
	 */
	private final static int CANCELOAUTH_API_CODE = 1;
	private final static int GETACCOUNTINFO_API_CODE = 2;
	private final static int SENDSHARE_API_CODE = 3;
	private final static int SENDSHAREANDPIC_API_CODE = 4;
	private final static int GETPLATLIST_API_CODE = 5;
	/**
	 * No BackendThread is ever started with this code, because requestOauth calls its listener
	 * directly, so the handler's case for it does nothing.
	 */
	private final static int REQUESTOAUTH_API_CODE = 6;
	private static IWXAPI WXapi;
	/**
	 * Thumbnails are scaled to exactly 150 by 150 pixels whatever the source's aspect ratio, so a
	 * 300x150 image becomes a squeezed 150x150 thumbnail.
	 */
	private static final int THUMB_SIZE = 150;
	
	/**
	 * URLpat is applied with find(), so it only needs a URL-like fragment somewhere in the path,
	 * not a whole-string match.
	 */
	private static String regex = "((http://)?([a-z]+[.])|(www.))\\w+[.]([a-z]{2,4})?[[.]([a-z]{2,4})]+((/[\\S&&[^,;\u4e00-\u9fa5]]+)+)?([.][a-z]{2,4}+|/?)";
	private static Pattern URLpat = Pattern.compile(regex);

	private String servicekey;
	
	/**
	 * Carries the response body together with the listener that asked for it, so the shared static
	 * handler knows whom to answer.
	 */
	private class resultObj {
		public String result;
		public MPSSocialServiceListener listener;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that first loads this class, and
	 * every listener callback runs there. After an IOException the listener gets the same failure
	 * as for a body that is not JSON.
	 */
	private static Handler thdHandler = new Handler() {
		// Every backend case parses the body here on the handler's thread, so a listener method
		// never runs on a BackendThread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUESTOAUTH_API_CODE:

				break;
			case CANCELOAUTH_API_CODE:
				resultObj res = (resultObj) msg.obj;
				try {				
					// The cancel, share and share-with-picture cases all pass the listener only
					// the message text that errorParser extracts, whether the server reported
					// success or failure.
					MPSSocialErrorInfo error = MPSSocialParserHelper.errorParser(res.result);		
					res.listener.cancelOauthCallBackListener(error.getMessage());
				} catch (JSONException e) {
					res.listener.cancelOauthCallBackListener("JSONException");
					e.printStackTrace();
				}
				break;
			case GETACCOUNTINFO_API_CODE:
				res = (resultObj) msg.obj;
				try {
					JSONObject rootjson = new JSONObject(res.result);
					// isNull is true both for a missing "status" key and for a JSON null, so a
					// body such as {"name":"a"} is treated as an account and {"status":500,...} as
					// an error.
					if (rootjson.isNull("status")) {  //服务端操作成功
						MPSSocialAccount account = MPSSocialParserHelper.accountParser(res.result);
						res.listener.getAccountInfoCallBackListener(account,null);
					}
					else {   //服务端返回错误
						MPSSocialErrorInfo error = MPSSocialParserHelper.errorParser(res.result);
						res.listener.getAccountInfoCallBackListener(null,error);
					}
				} catch (JSONException e) {
					// The status 404 is set here, not by the server, and it also covers a network
					// failure, because BackendThread then passes an empty body that fails to
					// parse.
					MPSSocialErrorInfo error = new MPSSocialErrorInfo();
					error.setStatus(404);
					error.setMessage("JSONException");
					res.listener.getAccountInfoCallBackListener(null,error);
					e.printStackTrace();
				}
				break;
			case SENDSHARE_API_CODE:
				res = (resultObj) msg.obj;
				try {				
					MPSSocialErrorInfo error = MPSSocialParserHelper.errorParser(res.result);		
					res.listener.sendShareCallBackListener(error.getMessage());
				} catch (JSONException e) {
					res.listener.sendShareCallBackListener("JSONException");
					e.printStackTrace();
				}
				break;
			case SENDSHAREANDPIC_API_CODE:
				res = (resultObj) msg.obj;
				try {				
					MPSSocialErrorInfo error = MPSSocialParserHelper.errorParser(res.result);		
					res.listener.sendShareAndPicCallBackListener(error.getMessage());
				} catch (JSONException e) {
					res.listener.sendShareAndPicCallBackListener("JSONException");
					e.printStackTrace();
				}
				break;
			case GETPLATLIST_API_CODE:
				res = (resultObj) msg.obj;
				try {
					JSONObject rootjson = new JSONObject(res.result);
					// Success is judged by the presence of a non-null "platformInfo" key, unlike
					// the account case, which looks for the absence of "status".
					if (!rootjson.isNull("platformInfo")) {  
						ArrayList<MPSSocialPlatform> plist = new MPSSocialPlatParser().jsonParser(res.result);
						res.listener.getPlatListCallBackListener(plist,null);
					}
					else {   //服务端返回错误
						MPSSocialErrorInfo error = MPSSocialParserHelper.errorParser(res.result);
						res.listener.getPlatListCallBackListener(null,error);
					}
				} catch (JSONException e) {
					MPSSocialErrorInfo error = new MPSSocialErrorInfo();
					error.setStatus(404);
					error.setMessage("JSONException");
					res.listener.getPlatListCallBackListener(null,error);
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	/**
	 * Stays null until instanceWithServiceKey runs once, so instance(ctx) returns null before
	 * that.
	 */
	private static MPSSocialService instance;
		
	/**
	 * Only getAccountInfo reads NEW_SERVER_ADDRESS, as the host that replaces OLD_SERVER_ADDRESS
	 * in the URL it is given.
	 */
	public static void setAddress(String address) {
		NEW_SERVER_ADDRESS = address;
	}
	
	/**
	 * Repeated calls keep the same object but overwrite its servicekey, so the last key given
	 * applies to all later backend calls.
	 */
	public static MPSSocialService instanceWithServiceKey(Context ctx, String servicekey){
	  	if (instance == null) {
    		instance = new MPSSocialService();
	  	}
	  	instance.servicekey = servicekey;
	  	// The key is handed to MonitorService before the service is started, so the started
	  	// service can already see it.
	  	MonitorService.setSocialservicekey(servicekey);
	  	Intent intent = new Intent(ctx, MonitorService.class);
	  	ctx.startService(intent);
	  	
	  	return instance;	
	}
	
	public static MPSSocialService instance(Context ctx) {
		Intent intent = new Intent(ctx, MonitorService.class);
		ctx.startService(intent);
		
		return instance;
	}
	
	/**
	 * Runs a blocking HTTP POST on the calling thread and returns the weixinID_android of the last
	 * consumerInfo entry that has one, or null if none does.
	 */
	public String getWXappID(String Servicekey) throws IOException, JSONException{
		String urlpath = BASE_SERVER_ADDRESS + "/getConsumers.json";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey",Servicekey));
		String result = MPSSocialHttpAPI.HttpPostMethod(urlpath, params);
		JSONObject RootJson = new JSONObject(result);
	    String WXappid = null;

	    if (!RootJson.isNull("consumerInfo")) {
			JSONArray SubArray=RootJson.getJSONArray("consumerInfo");
			if(SubArray!=null&&SubArray.length()>0){  
			    for(int i=0;i<SubArray.length();i++) {
			    	JSONObject subJson = SubArray.optJSONObject(i);
			    	if (subJson != null) {
			    		if (!subJson.isNull("weixinID_android")) {
			    			WXappid = subJson.getString("weixinID_android");
			    		}
			    	}
			    }
		    }
	    }
	    // String.valueOf keeps the log call from receiving a null message when no ID was found.
	    Log.e("WXappid",String.valueOf(WXappid));
		return WXappid;
		
	}
	
	/**
	 * Returns false on failure; WXapi then keeps its previous value, which is null if this never
	 * succeeded.
	 */
	public boolean registerToWX(Context ctx, String servicekey) {
		try {
			String WXappid = getWXappID(servicekey);
			WXapi = WXAPIFactory.createWXAPI(ctx, WXappid, false);  	
			return WXapi.registerApp(WXappid);
		} catch (IOException e) {
			Log.e("registerToWX","IOException");
			e.printStackTrace();
		} catch (JSONException e) {
			Log.e("registerToWX","JSONException");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * unregisterWX, openWXapp and getWXAppSupportAPI all use the static WXapi directly, so they
	 * need a successful registerToWX beforehand.
	 */
	public void unregisterWX() {
		WXapi.unregisterApp();
	}
	
	public boolean openWXapp() {
		return WXapi.openWXApp();
	}
	
	public int getWXAppSupportAPI() {
		return WXapi.getWXAppSupportAPI();
	}
	
	/**
	 * Incoming WX intents are not handled, so callers get nothing back from this call.
	 */
	public void handleWXintent() {
		/*空实现*/
	}
	
	/**
	 * The text is sent both as the media object and as the description of the message.
	 */
	public void WXshareText(String text, int WXScene) {  
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = WXScene;
		
		WXapi.sendReq(req);
	}
	
	/**
	 * A non-null bitmap takes precedence over resourcepath, which is then ignored. Otherwise the
	 * path is sent as a remote image URL or as a local file.
	 */
	public void WXshareImage(Bitmap resourcebmp, String resourcepath, int WXScene) {
		if (resourcebmp != null) {
			WXImageObject imgObj = new WXImageObject(resourcebmp);
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			
			Bitmap  thumbBmp = Bitmap.createScaledBitmap(resourcebmp, THUMB_SIZE, THUMB_SIZE, true);
			// The caller's bitmap is recycled, so the caller must not draw or reuse it after this
			// call. The thumbnail is scaled first because a recycled bitmap can no longer be read.
			resourcebmp.recycle();        //回收bitmap资源
			msg.thumbData = MPSimageUtil.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = WXScene;
			WXapi.sendReq(req);
		} else {
			// An existing local file is shared as such, even when its path holds a URL-like part.
			Matcher mat = URLpat.matcher(resourcepath);  
			if (!new File(resourcepath).exists() && mat.find()) {      //http网路地址
				// try-with-resources closes the stream. Any failure, including an undecodable
				// image, is only printed, and nothing is sent.
				try (InputStream in = new URL(resourcepath).openStream()) {
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageUrl = resourcepath;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					// The image itself is sent by imageUrl, and the stream is decoded only to make
					// the thumbnail.
					Bitmap bmp = BitmapFactory.decodeStream(in);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = MPSimageUtil.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = WXScene;
					WXapi.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {   // 本地地址
				File file = new File(resourcepath);
				// If the local file does not exist, the method returns without sending anything
				// and without any callback.
				if (file.exists()) {
					WXImageObject imgObj = new WXImageObject();
					imgObj.setImagePath(resourcepath);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					Bitmap bmp = BitmapFactory.decodeFile(resourcepath);
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = MPSimageUtil.bmpToByteArray(thumbBmp, true);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = WXScene;
					WXapi.sendReq(req);
				} 
			}
		}
	}
	
	/**
	 * Music, video and webpage sharing send only a URL, plus a thumbnail converted from the thumb
	 * bitmap the caller supplies.
	 */
	public void WXshareMusic(String title,String description,Bitmap thumb, String resourcepath, int WXScene) {
		WXMusicObject music = new WXMusicObject();
		music.musicUrl = resourcepath;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = description;
		msg.thumbData = MPSimageUtil.bmpToByteArray(thumb, true);  
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		req.scene = WXScene;
		
		WXapi.sendReq(req);
	}
	
	public void WXshareVideo(String title,String description,Bitmap thumb, String resourcepath, int WXScene) {
		WXVideoObject video = new WXVideoObject();
		video.videoUrl = resourcepath;

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.description = description;
		msg.thumbData = MPSimageUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = WXScene;
		
		WXapi.sendReq(req);
	}
	
	public void WXshareWebpage(String title,String description,Bitmap thumb, String webpageurl, int WXScene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageurl;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = MPSimageUtil.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = WXScene;
		
		WXapi.sendReq(req);
	}
	
	/**
	 * alertSelect picks the mode. 1 opens the camera and sends nothing, 2 sends a local file's
	 * bytes with extInfo, 3 sends extInfo alone, and any other value does nothing.
	 */
	public void WXshareAppData(Activity activity, String title, String description, int alertSelect, Bitmap thumb, final String resourcepath, final String extInfo, int WXScene) {
		switch (alertSelect) {
		case 1:							//take photo 
			// In the camera mode resourcepath is treated as a folder and created, with its
			// parents, if it is missing, before the camera is asked to save there.
			final File file = new File(resourcepath);
			if (!file.exists()) {   //拍照文件夹不存在则创建
				file.mkdirs();
			}
			// "send_appdata" and request code 257 are passed to CameraUtil.takePhoto. The photo
			// result returns to the activity, not to this method.
			CameraUtil.takePhoto(activity, resourcepath, "send_appdata", 257);    //system default camera
        	break;
		case 2:							   //set filedata -> path     localfile
			WXAppExtendObject appdata = new WXAppExtendObject();
			appdata.fileData = MPSimageUtil.readFromFile(resourcepath, 0, -1);
			appdata.extInfo = extInfo;

			WXMediaMessage msg = new WXMediaMessage();
			// The thumbnail is extracted from the same file whose bytes are sent as fileData.
			msg.setThumbImage(MPSimageUtil.extractThumbNail(resourcepath, THUMB_SIZE, THUMB_SIZE, true));
			msg.title = title;
			msg.description = description;
			msg.mediaObject = appdata;
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("appdata");
			req.message = msg;
			req.scene = WXScene;
			WXapi.sendReq(req);
			break;
		case 3:							   //set extInfo -> no picture
			WXAppExtendObject appdata3 = new WXAppExtendObject();
			appdata3.extInfo = extInfo;

			WXMediaMessage msg3 = new WXMediaMessage();
			msg3.title = title;
			msg3.description = description;
			msg3.mediaObject = appdata3;
			
			SendMessageToWX.Req req3 = new SendMessageToWX.Req();
			req3.transaction = buildTransaction("appdata");
			req3.message = msg3;
			req3.scene = WXScene;
			WXapi.sendReq(req3);
			break;
		}			
	}
	
	/**
	 * alertSelect 1 sends the emoji by its file path and 2 sends its bytes read from that path,
	 * and any other value sends nothing. Both read the whole thumbnail file as thumbData.
	 */
	public void WXshareEmoji(String title, String description, int alertSelect, String emojifilepath,String emojithumbfilepath, int WXScene){
		switch (alertSelect) {
		case 1:    //use localfile
			WXEmojiObject WXemojiObj = new WXEmojiObject();
			WXemojiObj.emojiPath = emojifilepath;
			WXMediaMessage msg = new WXMediaMessage(WXemojiObj);
			msg.title = title;
			msg.description = description;
			// File.length() is 0 for a missing file, and the cast to int assumes the thumbnail is
			// under about 2 GB.
			msg.thumbData =MPSimageUtil.readFromFile(emojithumbfilepath, 0, (int)new File(emojithumbfilepath).length());
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("emoji");
			req.message = msg;
			req.scene = WXScene;
			WXapi.sendReq(req);
			break;
		case 2:    //use emojidata
			WXEmojiObject WXemojiObj2 = new WXEmojiObject();
			WXemojiObj2.emojiData = MPSimageUtil.readFromFile(emojifilepath, 0, (int)new File(emojifilepath).length());
			WXMediaMessage msg2 = new WXMediaMessage(WXemojiObj2);
			msg2.title = title;
			msg2.description = description;
			msg2.thumbData = MPSimageUtil.readFromFile(emojithumbfilepath, 0, (int)new File(emojithumbfilepath).length());
			
			SendMessageToWX.Req req2 = new SendMessageToWX.Req();
			req2.transaction = buildTransaction("emoji");
			req2.message = msg2;
			req2.scene = WXScene;
			WXapi.sendReq(req2);
			break;
		}	
	}
	    
	
	/**
	 * Makes no network call. It builds a GET URL for the OAuth page and gives it to the listener
	 * on the calling thread.
	 */
	public void requestOauth (int platType, final MPSSocialServiceListener listener) throws IOException {
		String urlpath = BASE_SERVER_ADDRESS + "/oauth.json";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey",this.servicekey));
		params.add(new BasicNameValuePair("type",String.valueOf(platType)));
		String content="";
		for (int i=0; i<params.size();i++) {
			   // Each name and value is URL-encoded, so a servicekey "k 1" with type 2 gives
			   // "&servicekey=k+1&type=2", and substring(1) then drops the leading '&'.
			   content += "&" + URLEncoder.encode(params.get(i).getName(), "UTF-8") + "=" + URLEncoder.encode(params.get(i).getValue(),"UTF-8");
		}
		urlpath += "?" + content.substring(1);		
		listener.requestOauthCallBackListener(urlpath);
		
	}
	
	/**
	 * Unlike the other backend calls, this one sends the token and type but not the servicekey.
	 */
	public void cancelOauth (String access_token, int platType, final MPSSocialServiceListener listener) throws IOException {
			String urlpath = BASE_SERVER_ADDRESS + "/remokeOauth.json";
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("token",access_token));
			params.add(new BasicNameValuePair("type",String.valueOf(platType)));
			
			// The HTTP call runs on its own thread; the callback arrives through thdHandler.
			BackendThread thread = new BackendThread(urlpath,params,CANCELOAUTH_API_CODE,listener);
			thread.start();							
	}
	
	public void getAccountInfo (int platType, String url, final MPSSocialServiceListener listener) throws IOException, JSONException {		
		// The caller's URL is used as the endpoint, with every occurrence of OLD_SERVER_ADDRESS
		// replaced by NEW_SERVER_ADDRESS, which setAddress can change.
		String urlpath = url.replace(OLD_SERVER_ADDRESS, NEW_SERVER_ADDRESS);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey",servicekey));
		params.add(new BasicNameValuePair("type",String.valueOf(platType)));
		
		BackendThread thread = new BackendThread(urlpath,params,GETACCOUNTINFO_API_CODE,listener);
		thread.start();				
	}
	
	public void sendShare(int platType, String access_token, String openid, String content, final MPSSocialServiceListener listener) throws IOException {
		String urlpath = BASE_SERVER_ADDRESS + "/sendShare.json";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey",this.servicekey));
		params.add(new BasicNameValuePair("type",String.valueOf(platType)));
		params.add(new BasicNameValuePair("token",access_token));
		params.add(new BasicNameValuePair("content",content));
		params.add(new BasicNameValuePair("openid",openid));
		
		BackendThread thread = new BackendThread(urlpath,params,SENDSHARE_API_CODE,listener);
		thread.start();
	}
	
	public void sendShareAndPic(int platType, String access_token,String openid, String content, String pic, final MPSSocialServiceListener listener) throws IOException {
		// Left null because BackendThread picks the endpoint from pic. For the same reason, pic
		// must stay the last parameter added.
		String urlpath = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey",this.servicekey));
		params.add(new BasicNameValuePair("openid",openid));
		params.add(new BasicNameValuePair("type",String.valueOf(platType)));
		params.add(new BasicNameValuePair("token",access_token));
		params.add(new BasicNameValuePair("content",content));
		params.add(new BasicNameValuePair("pic",pic));
		
		BackendThread thread = new BackendThread(urlpath,params,SENDSHAREANDPIC_API_CODE,listener);
		thread.start();
 	}
	
	public void getPlatList(final MPSSocialServiceListener listener) throws IOException, JSONException {
		String urlpath = BASE_SERVER_ADDRESS + "/getPlatforms.json";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();					
		params.add(new BasicNameValuePair("servicekey",this.servicekey));	
		
		BackendThread thread = new BackendThread(urlpath,params,GETPLATLIST_API_CODE,listener);	
		thread.start();		
	}
		
	/**
	 * Example: "img" gives "img" followed by the current milliseconds, and null gives the
	 * milliseconds alone. Two calls within one millisecond get the same value.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}   
	

    /**
     * One thread per request. Its only output is a single Message to thdHandler, whether the
     * request succeeds or fails.
     */
    private class BackendThread extends Thread {
    	String urlStr;
    	List<BasicNameValuePair> params;
    	int apicode;
    	MPSSocialServiceListener listener;
    	public BackendThread(String urlStr, List<BasicNameValuePair> params, int apicode, MPSSocialServiceListener listener) {
    		this.urlStr = urlStr;
    		this.params = params;
    		this.apicode = apicode;
    		this.listener = listener;
    	}
    	
    	@Override
    	public void run() {
    		resultObj res = new resultObj();	
    		// A pic starting with "http" is posted as a URL, and anything else is uploaded as a
    		// file stream.
    		if (apicode == SENDSHAREANDPIC_API_CODE) { //发布图文
    			// Reads pic by position, relying on sendShareAndPic adding it last.
    			String pic = params.get(params.size()-1).getValue();
    			Message msg = new Message();
	    		try {
	    			String result;
	    			// startsWith("http") also catches "https", so any web address is posted as a
	    			// URL, and every other value is taken as a file path to upload.
	    			if (pic.startsWith("http")) {  
	    				urlStr = BASE_SERVER_ADDRESS + "/sendSharePicUrl.json";
	    				result = MPSSocialHttpAPI.HttpPostMethod(urlStr, params);
	    			} 
	    			else {
	    				urlStr = BASE_SERVER_ADDRESS + "/sendSharePicStream.json";
	    				result = MPSSocialHttpAPI.uploadfile(urlStr, params);
	    			}
	    			res.result = result; 
	    			res.listener = listener;
	    			msg.what = apicode;
					msg.obj = res;
					Log.e("thdHandler","thdHandler");
					thdHandler.sendMessage(msg);    				   				
				} catch (IOException e) {
					Log.e("IOException","IOException");
					// an empty body is not JSON, so the listener gets the failure
					res.result = "";
					res.listener = listener;
					msg.what = apicode;
					msg.obj = res;
					thdHandler.sendMessage(msg);
					e.printStackTrace();
				}
    		}
    		else {  //其他接口
    			Message msg = new Message();
	    		try {
					// The body is passed on without any check here, and thdHandler decides whether
					// it means success or an error.
					res.result = MPSSocialHttpAPI.HttpPostMethod(urlStr, params);
					res.listener = listener;
					msg.what = apicode;
					msg.obj = res;
					thdHandler.sendMessage(msg);
				} catch (IOException e) {
					res.result = "";
					res.listener = listener;
					msg.what = apicode;
					msg.obj = res;
					thdHandler.sendMessage(msg);
					e.printStackTrace();
				}
    		}
    	}
    }
	
}
