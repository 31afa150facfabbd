package com.lannetra.backendmonitor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the service keys that the location and social services hand it.
 */
public class MonitorService extends Service {

	private static String locationservicekey;
	private static String socialservicekey;

	public static void setLocationservicekey(String key) {
		locationservicekey = key;
	}

	public static void setSocialservicekey(String key) {
		socialservicekey = key;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
