/*
 * Reads the platformInfo array from a response and builds one platform per element through the
 * helper, keeping element order.
 */
package com.lannetra.socialservice.sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSSocialPlatParser {

	// 解析自定义平台
	public ArrayList<MPSSocialPlatform> jsonParser(String str) throws JSONException{
		
		ArrayList<MPSSocialPlatform> plist = new ArrayList<MPSSocialPlatform>();
		
		JSONObject rootJson = new JSONObject(str);
				
		// A platformInfo that is absent, null or the text "[]" gives null rather than an empty
		// list.
		if ( !rootJson.isNull("platformInfo") && !"[]".equals(rootJson.getString("platformInfo")) ) {
			
			JSONArray plistJson = rootJson.getJSONArray("platformInfo");
			for (int i = 0; i < plistJson.length(); i++) {
				
				// optString turns each element back into text, which the helper parses again as an
				// object.
				MPSSocialPlatform plat = MPSSocialParserHelper.platformParser(plistJson.optString(i));
					
				if(plat !=null )
					plist.add(plat);
			}
			return plist;
		}
		return null;
	}
}
