/*
 * Turns JSON object text into platform, account and error value objects. Each parser copies only
 * the keys that are present and non-null. Missing fields keep their defaults: null for strings, 0
 * for ints. A JSONException escapes for malformed text or a value of the wrong type.
 */
package com.lannetra.socialservice.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MPSSocialParserHelper {

	// 社交平台解析 自定义平台
	public static MPSSocialPlatform platformParser(String str) throws JSONException{
		
		MPSSocialPlatform plat = new MPSSocialPlatform();
		
		JSONObject SubJson = new JSONObject(str);
		
		if(!SubJson.isNull("pic_url")) {
			plat.setImageUrl(SubJson.getString("pic_url"));
		}
		if(!SubJson.isNull("name")) {
			plat.setPlatName(SubJson.getString("name"));
		}
		if(!SubJson.isNull("type")) {
			// A missing type stays 0, which callers cannot tell apart from an explicit 0.
			plat.setType(SubJson.getInt("type"));
		}

		return plat;
	}
	
	//解析社会化平台令牌
	public static  MPSSocialAccount accountParser(String str) throws JSONException{
		MPSSocialAccount account = new MPSSocialAccount();
		JSONObject SubJson = new JSONObject(str);
		
		if(!SubJson.isNull("token")){
			account.setToken(SubJson.getString("token"));
		}
		if(!SubJson.isNull("name")){
			account.setName(SubJson.getString("name"));
		}
		if(!SubJson.isNull("openid")){
			account.setOpenid(SubJson.getString("openid"));
		}
		
		return account;
	}

	// 错误信息解析
	public static MPSSocialErrorInfo errorParser(String str) throws JSONException{
		JSONObject errJson = new JSONObject(str);
		MPSSocialErrorInfo error = new MPSSocialErrorInfo();

		// Without a status key the status stays 0.
		if(!errJson.isNull("status")) {
			error.setStatus(errJson.getInt("status"));
		}
		if(!errJson.isNull("message")) {
			error.setMessage(errJson.getString("message"));
		}
		return error;
	}
}
