package com.lannetra.locationservice.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MPSLocationParserManager {

	/**
	 * 	Status
	 *  000		success
	 **/
	
	
	public static MPSLocationObjectImp addressParser(String string) throws JSONException { 

		MPSLocationObjectImp parseResult;
		JSONObject resultjson = new JSONObject(string);
		if(resultjson.getString("status").equals("000")){
			JSONObject addressjson;
			parseResult = new MPSLocationAddressInfo();
			addressjson = resultjson.getJSONObject("result");
			if(!addressjson.isNull("formatted_address")){
				((MPSLocationAddressInfo) parseResult).setFormatted_address(addressjson.getString("formatted_address"));
			}
			if(!addressjson.isNull("addressComponent")){
				JSONObject addressComponentjson = addressjson.getJSONObject("addressComponent");
				if(!addressComponentjson.isNull("province")){
					((MPSLocationAddressInfo) parseResult).setProvince(addressComponentjson.getString("province"));
				}
				if(!addressComponentjson.isNull("city")){
					((MPSLocationAddressInfo) parseResult).setCity(addressComponentjson.getString("city"));
				}
				if(!addressComponentjson.isNull("district")){
					((MPSLocationAddressInfo) parseResult).setDistrict(addressComponentjson.getString("district"));
				}
				if(!addressComponentjson.isNull("street")){
					((MPSLocationAddressInfo) parseResult).setStreet(addressComponentjson.getString("street"));
				}
				if(!addressComponentjson.isNull("street_number")){
					((MPSLocationAddressInfo) parseResult).setStreet_number(addressComponentjson.getString("street_number"));
				}
			}
		}
		else {
			parseResult = new MPSLocationErrorInfo();
			((MPSLocationErrorInfo) parseResult).setStatus(resultjson.getInt("status"));
			((MPSLocationErrorInfo) parseResult).setMessage(resultjson.getString("message"));
		}	
		return parseResult;
	}
	
	public static MPSLocationObjectImp locationParser(String string) throws JSONException { 
		MPSLocationObjectImp parseResult;
		JSONObject resultjson = new JSONObject(string);
		if(resultjson.getString("status").equals("000")){
			JSONObject locationjson;
			parseResult = new MPSLocationInfo();
			locationjson = resultjson.getJSONObject("result");
			if(!locationjson.isNull("lng")){
				((MPSLocationInfo) parseResult).setLongitude(locationjson.getDouble("lng"));
			}
			if(!locationjson.isNull("lat")){
				((MPSLocationInfo) parseResult).setLatitude(locationjson.getDouble("lat"));
			}
		}
		else {
			parseResult = new MPSLocationErrorInfo();
			((MPSLocationErrorInfo) parseResult).setStatus(resultjson.getInt("status"));
			((MPSLocationErrorInfo) parseResult).setMessage(resultjson.getString("message"));
		}
		return parseResult;
	}
}
