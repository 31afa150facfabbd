package com.lannetra.locationservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lannetra.backendmonitor.MonitorService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSLocationService extends MPSLocationIConfigInfo{

	
	private static final int LOCATIONTOADDRESS_API_CODE = 1;
	private static final int ADDRESSTOLOCATION_API_CODE = 2;

	
	private static MPSLocationService instance;
	private String servicekey;
	
	
	private class resultObj{
		public String result;
		public MPSLocationServiceListener listener;
	}
	
	
	public static void setAddress(String address){
		SERVER_ADDRESS = address;

	}
	private static Handler threadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			resultObj res = (resultObj)msg.obj;
			switch (msg.what) {
			case LOCATIONTOADDRESS_API_CODE:
				try {
					JSONObject resjson = new JSONObject(res.result);
					if(resjson.getString("status").equals("000")){
						MPSLocationAddressInfo address = (MPSLocationAddressInfo) MPSLocationParserManager.addressParser(res.result);
						res.listener.onLocationToAddressSuccess(address);
					}
					else{
						MPSLocationErrorInfo error = (MPSLocationErrorInfo) MPSLocationParserManager.locationParser(res.result);
						res.listener.onLocationToAddressFailure(error);
					}
				} catch (JSONException e) {
					MPSLocationErrorInfo error = new MPSLocationErrorInfo();
					error.setStatus(404);
					error.setMessage("JSONException");
					res.listener.onLocationToAddressFailure(error);
					e.printStackTrace();
				}
				
				break;
			case ADDRESSTOLOCATION_API_CODE:
				try {
					JSONObject resjson = new JSONObject(res.result);
					if(resjson.getString("status").equals("000")){
						MPSLocationInfo location = (MPSLocationInfo) MPSLocationParserManager.locationParser(res.result);
						res.listener.onAddressToLocationSuccess(location);
					}
					else{
						MPSLocationErrorInfo error = (MPSLocationErrorInfo) MPSLocationParserManager.locationParser(res.result);
						res.listener.onAddressToLocationFailure(error);
					}
				} catch (JSONException e) {
					MPSLocationErrorInfo error = new MPSLocationErrorInfo();
					error.setStatus(404);
					error.setMessage("JSONException");
					res.listener.onAddressToLocationFailure(error);
					e.printStackTrace();
				}
						
				break;
				
			default:
				break;
			}
		}
		
	};
	
	
/**
 * Get MPSLocationService instance.
 * @param servicekey
 * @return
 */
	public static MPSLocationService instanceWithServiceKey(Context ctx, String servicekey){
		MonitorService.setLocationservicekey(servicekey);
		
		if(instance == null){
			instance = new MPSLocationService();
		}
		instance.servicekey = servicekey;
		Intent intent = new Intent(ctx, MonitorService.class);
		ctx.startService(intent);
		return instance;
	}
	
	
	
/**
 * Get MPSLocationService instance.
 * @return instance
 */
	public static MPSLocationService instance(){
		return instance;
	}
	
	
/**
 * Convert coordinates to address.
 * @param Longitude
 * @param Latitude
 * @param listener
 */
	public void locationToAddress(double Longitude, double Latitude, MPSLocationServiceListener listener){
		String url = SERVER_ADDRESS + "locationToAddress";
		List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey", servicekey));
		params.add(new BasicNameValuePair("longitude", String.valueOf(Longitude)));
		params.add(new BasicNameValuePair("latitude", String.valueOf(Latitude)));
		
		BackendThread backquery = new BackendThread(url, params, LOCATIONTOADDRESS_API_CODE, listener);
		backquery.start();
	}
	
	
/**
 * Convert address to coordinates.
 * @param address
 * @param listener
 */
	public void addressToLocation(String address, MPSLocationServiceListener listener){
		String url = SERVER_ADDRESS + "addressToLocation";
		List <BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("servicekey", servicekey));
		params.add(new BasicNameValuePair("address", address));
		
		BackendThread backquery = new BackendThread(url, params, ADDRESSTOLOCATION_API_CODE, listener);
		backquery.start();
	}


	
	
	private class BackendThread extends Thread{
		
		String urlStr;
		List <BasicNameValuePair> params;
		MPSLocationServiceListener listener;
		int apicode;
		
		public BackendThread(String urlStr, List <BasicNameValuePair> params, int apicode, MPSLocationServiceListener listener){
			this.urlStr = urlStr;
			this.params = params;
			this.apicode = apicode;
			this.listener = listener;
		}
		
		@Override
		public void run(){
			resultObj res =  new resultObj();
		    Message msg = new Message();
			try {
				res.result = MPSLocationHttpManager.HttpGetMethod(urlStr, params);
				res.listener = listener;
				msg.what = apicode;
				msg.obj = res;
				threadHandler.sendMessage(msg);
			}catch (IOException e) {
				// an empty body is not JSON, so the listener gets the failure
				res.result = "";
				res.listener = listener;
				msg.what = apicode;
				msg.obj = res;
				threadHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}

	}
}
