/*
 * Runs both SDK services end to end under Robolectric against the HTTP servers named by the
 * location.address and social.address properties, and prints every listener answer. Location
 * lookups go first. Then requestOauth supplies a sign-in URL, its redirect goes to getAccountInfo,
 * and the returned account's token and openid drive two shares and cancelOauth. The class is its
 * own listener, so its fields carry results from one step to the next, and deliver must follow
 * each batch of calls before any step that reads them. Last, a WeChat text share is read back from
 * the Intent that Robolectric recorded.
 */
package com.lannetra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lannetra.locationservice.sdk.MPSLocationAddressInfo;
import com.lannetra.locationservice.sdk.MPSLocationErrorInfo;
import com.lannetra.locationservice.sdk.MPSLocationInfo;
import com.lannetra.locationservice.sdk.MPSLocationService;
import com.lannetra.locationservice.sdk.MPSLocationServiceListener;
import com.lannetra.socialservice.sdk.MPSSocialAccount;
import com.lannetra.socialservice.sdk.MPSSocialErrorInfo;
import com.lannetra.socialservice.sdk.MPSSocialPlatform;
import com.lannetra.socialservice.sdk.MPSSocialService;
import com.lannetra.socialservice.sdk.MPSSocialServiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app using both services against the stand-in servers; it prints each answer its listeners get.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp implements MPSLocationServiceListener, MPSSocialServiceListener {

	/**
	 * Set by requestOauthCallBackListener and opened later in run to find the sign-in redirect.
	 */
	private String oauthUrl;
	/**
	 * Set by getAccountInfoCallBackListener even when the call failed; the social test expects the
	 * account to be null in that case.
	 */
	private MPSSocialAccount account;
	/**
	 * Count of listener answers so far. Every callback increments it except
	 * requestOauthCallBackListener, which deliver therefore never waits for.
	 */
	private int answers;

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MPSLocationService location = MPSLocationService.instanceWithServiceKey(app, "demo-location-key");
		MPSLocationService.setAddress(System.getProperty("location.address", "http://127.0.0.1:8701/"));
		location.locationToAddress(116.40, 39.91, this);
		location.addressToLocation("Century Avenue", this);
		deliver(2);

		String socialAddress = System.getProperty("social.address", "http://127.0.0.1:8702");
		// API root under the server address, set as the social tests set it; the social test
		// expects requestOauth's URL to begin with it.
		MPSSocialService.BASE_SERVER_ADDRESS = socialAddress + "/api/socialservice";
		MPSSocialService.setAddress(socialAddress);
		MPSSocialService social = MPSSocialService.instanceWithServiceKey(app, "demo-social-key");
		social.getPlatList(this);
		social.requestOauth(1, this);
		// Waits for the platform list alone: the OAuth URL is not counted, and the social test
		// reads it as soon as requestOauth returns.
		deliver(1);

		// as a WebView would: follow the sign-in page and catch where it sends the app back
		HttpURLConnection page = (HttpURLConnection) new URL(oauthUrl).openConnection();
		// Redirects stay unfollowed so that the Location header yields the callback URL;
		// getHeaderField sends the request, so this setting has to come first.
		page.setInstanceFollowRedirects(false);
		social.getAccountInfo(1, page.getHeaderField("Location"), this);
		deliver(1);

		// A 64x64 blank PNG in a temp file gives sendShareAndPic a local path, which the social
		// test shows is uploaded as file bytes.
		File picture = File.createTempFile("picture", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		social.sendShare(1, account.getToken(), account.getOpenid(), "Hello from the example", this);
		social.sendShareAndPic(1, account.getToken(), account.getOpenid(), "A picture", picture.getPath(), this);
		deliver(2);
		// Revokes the token; the social test shows that later shares with the same token are
		// refused.
		social.cancelOauth(account.getToken(), 1, this);
		deliver(1);

		social.registerToWX(app, "demo-social-key");
		social.WXshareText("Hello WeChat", 0);
		// Under Robolectric the share reaches no app; the started Intent is only recorded, and
		// this takes it from the application's queue.
		Intent handed = shadowOf(app).getNextStartedActivity();
		System.out.println("WeChat was handed: " + handed + " text=" + handed.getStringExtra("text") + " appId=" + handed.getStringExtra("appId"));
	}

	/** Waits for count more answers; each comes from a background thread through the main looper. */
	private void deliver(int count) throws InterruptedException {
		// The target is fixed from the count at entry, e.g. answers 3 and count 2 give end 5; the
		// loop has no time limit.
		for (int end = answers + count; answers < end;) {
			Thread.sleep(10);
			// Runs the callbacks posted so far, which is where answers grows.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public void onLocationToAddressSuccess(MPSLocationAddressInfo address) {
		answers++;
		System.out.println("locationToAddress: " + address.getFormatted_address() + " (" + address.getProvince() + ", " + address.getCity() + ", " + address.getDistrict() + ")");
	}

	public void onLocationToAddressFailure(MPSLocationErrorInfo error) {
		answers++;
		System.out.println("locationToAddress failed: " + error.getStatus() + " " + error.getMessage());
	}

	public void onAddressToLocationSuccess(MPSLocationInfo point) {
		answers++;
		System.out.println("addressToLocation: lng " + point.getLongitude() + ", lat " + point.getLatitude());
	}

	public void onAddressToLocationFailure(MPSLocationErrorInfo error) {
		answers++;
		System.out.println("addressToLocation failed: " + error.getStatus() + " " + error.getMessage());
	}

	public void requestOauthCallBackListener(String url) {
		System.out.println("requestOauth: " + url);
		oauthUrl = url;
	}

	public void getAccountInfoCallBackListener(MPSSocialAccount account, MPSSocialErrorInfo error) {
		answers++;
		// The account is printed only when there is no error, since it may be null then.
		System.out.println(error == null ? "account: " + account.getName() + ", openid " + account.getOpenid() + ", token " + account.getToken() : "account failed: " + error.getStatus() + " " + error.getMessage());
		this.account = account;
	}

	public void getPlatListCallBackListener(ArrayList<MPSSocialPlatform> platList, MPSSocialErrorInfo error) {
		answers++;
		for (int i = 0; platList != null && i < platList.size(); i++) {
			System.out.println("platform " + platList.get(i).getType() + ": " + platList.get(i).getPlatName());
		}
		if (error != null) {
			System.out.println("platform list failed: " + error.getStatus() + " " + error.getMessage());
		}
	}

	public void sendShareCallBackListener(String message) {
		answers++;
		System.out.println("sendShare: " + message);
	}

	public void sendShareAndPicCallBackListener(String message) {
		answers++;
		System.out.println("sendShareAndPic: " + message);
	}

	public void cancelOauthCallBackListener(String message) {
		answers++;
		System.out.println("cancelOauth: " + message);
	}
}
