/*
 * Tests MPSSocialService under Robolectric against a local social server: sign-in, shares, the
 * platform list, token revoking, background delivery and the JSON parsers. Sign-in runs as an app
 * would: requestOauth's URL is opened with redirects off, and the Location it redirects to is
 * handed to getAccountInfo. Most answers arrive on the main looper and are awaited with delivered,
 * which watches the answers counter. The OAuth URL is read from answer as soon as requestOauth
 * returns, since that callback is not counted. setUp points the SDK at the shared server before
 * each test, undoing any address a test changed.
 */
package com.lannetra.socialservice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lannetra.backendmonitor.MonitorService;
import com.lannetra.locationservice.sdk.MPSLocationServiceTest;
import com.lannetra.stubs.StubServers;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPSSocialServiceTest {

	/**
	 * Shared with MPSSocialWXShareTest through the static helper below, so one server serves both
	 * classes once started.
	 */
	static HttpServer server;
	Application app;
	MPSSocialService service;
	Object answer;
	int answers;
	/**
	 * Error from the last getAccountInfo or getPlatList answer; it is null on success.
	 */
	MPSSocialErrorInfo error;

	final MPSSocialServiceListener listener = new MPSSocialServiceListener() {
		// Not counted: the tests read answer as soon as requestOauth returns, so this callback is
		// expected to run before it returns.
		public void requestOauthCallBackListener(String url) { answer = url; }
		public void cancelOauthCallBackListener(String message) { answer = message; answers++; }
		public void getAccountInfoCallBackListener(MPSSocialAccount account, MPSSocialErrorInfo err) { answer = account; error = err; answers++; }
		public void sendShareCallBackListener(String message) { answer = message; answers++; }
		public void sendShareAndPicCallBackListener(String message) { answer = message; answers++; }
		public void getPlatListCallBackListener(ArrayList<MPSSocialPlatform> platList, MPSSocialErrorInfo err) { answer = platList; error = err; answers++; }
	};

	/** Points the SDK at the social stand-in, as an app would set it. */
	static void pointAtStandIn() throws Exception {
		if (server == null) {
			server = StubServers.start("social", 0);
		}
		String address = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
		// BASE_SERVER_ADDRESS is reset here together with setAddress, since one test points it at
		// another server.
		MPSSocialService.BASE_SERVER_ADDRESS = address + "/api/socialservice";
		MPSSocialService.setAddress(address);
	}

	@Before
	public void setUp() throws Exception {
		pointAtStandIn();
		app = RuntimeEnvironment.getApplication();
		service = MPSSocialService.instanceWithServiceKey(app, "demo-social-key");
	}

	/** Waits for the next answer, which a background thread posts to the main looper. */
	Object delivered() throws InterruptedException {
		// Same polling as in the location test: 5 ms steps with the looper idled, and after 10 s
		// the last stored answer is returned.
		int seen = answers;
		for (long end = System.currentTimeMillis() + 10000; answers == seen && System.currentTimeMillis() < end;) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer;
	}

	/** requestOauth, its URL followed as a WebView would, then getAccountInfo with the redirect. */
	String signInRedirect() throws Exception {
		service.requestOauth(1, listener);
		// answer already holds the OAuth URL here, because requestOauth is expected to answer
		// before returning.
		HttpURLConnection conn = (HttpURLConnection) new URL((String) answer).openConnection();
		conn.setInstanceFollowRedirects(false);
		// The sign-in page is expected to redirect, and its Location is the URL that
		// getAccountInfo consumes.
		assertEquals(302, conn.getResponseCode());
		return conn.getHeaderField("Location");
	}

	MPSSocialAccount signIn() throws Exception {
		service.getAccountInfo(1, signInRedirect(), listener);
		return (MPSSocialAccount) delivered();
	}

	@Test
	public void instanceIsSharedAndStartsMonitorService() {
		assertSame(service, MPSSocialService.instance(app));
		assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void getWXappIDGivesTheKeysAppId() throws Exception {
		// The key's app id is returned, or null for a key the server does not know.
		assertEquals("wx5d3e7a19c04b", service.getWXappID("demo-social-key"));
		assertNull(service.getWXappID("unknown-key"));
	}

	@Test
	public void signInGetsAccountOnceForEachCode() throws Exception {
		service.requestOauth(1, listener);
		// The URL is built under BASE_SERVER_ADDRESS, with the service key and platform type as
		// its query.
		assertEquals(MPSSocialService.BASE_SERVER_ADDRESS + "/oauth.json?servicekey=demo-social-key&type=1", answer);

		String redirect = signInRedirect();
		// The redirect points at OLD_SERVER_ADDRESS, not at the current API root.
		assertTrue(redirect.startsWith(MPSSocialService.OLD_SERVER_ADDRESS));
		service.getAccountInfo(1, redirect, listener);
		MPSSocialAccount account = (MPSSocialAccount) delivered();
		assertNull(error);
		// The server issues a 32-character token and a name built from the openid.
		assertEquals(32, account.getToken().length());
		assertEquals("Sina Weibo user " + account.getOpenid(), account.getName());

		// Reusing the same redirect is refused: the account comes back null with status 401, so
		// each code signs in once.
		service.getAccountInfo(1, redirect, listener);
		assertNull(delivered());
		assertEquals(401, error.getStatus());
	}

	@Test
	public void sendShareIsKept() throws Exception {
		MPSSocialAccount account = signIn();
		service.sendShare(1, account.getToken(), account.getOpenid(), "hello", listener);
		// The answer carries a share number, e.g. "share 7 sent to Sina Weibo".
		assertTrue(((String) delivered()).matches("share \\d+ sent to Sina Weibo"));
	}

	@Test
	public void sendShareAndPicPostsUrlOrUploadsFile() throws Exception {
		MPSSocialAccount account = signIn();
		// A URL value is expected to be echoed back in the answer, while a local path is expected
		// to be uploaded, with the server reporting its 1234-byte size.
		service.sendShareAndPic(1, account.getToken(), account.getOpenid(), "with url", "http://pics.example/a.png", listener);
		assertTrue(((String) delivered()).endsWith("with picture http://pics.example/a.png"));

		File pic = File.createTempFile("share", ".png");
		Files.write(pic.toPath(), new byte[1234]);
		service.sendShareAndPic(1, account.getToken(), account.getOpenid(), "with file", pic.getPath(), listener);
		assertTrue(((String) delivered()).endsWith("with picture 1234 bytes"));
	}

	@Test
	public void getPlatListGivesPlatformsOrError() throws Exception {
		service.getPlatList(listener);
		@SuppressWarnings("unchecked")
		ArrayList<MPSSocialPlatform> platforms = (ArrayList<MPSSocialPlatform>) delivered();
		// Three platforms are expected, the first named Sina Weibo and the second of type 2.
		assertEquals(3, platforms.size());
		assertEquals("Sina Weibo", platforms.get(0).getPlatName());
		assertEquals(2, platforms.get(1).getType());

		// An unknown key gives a null list and status 101.
		MPSSocialService.instanceWithServiceKey(app, "unknown-key").getPlatList(listener);
		assertNull(delivered());
		assertEquals(101, error.getStatus());
	}

	@Test
	public void cancelOauthRevokesToken() throws Exception {
		MPSSocialAccount account = signIn();
		service.cancelOauth(account.getToken(), 1, listener);
		assertEquals("token revoked", delivered());
		// After revoking, the same token is refused for sharing.
		service.sendShare(1, account.getToken(), account.getOpenid(), "late", listener);
		assertEquals("token not live for this platform and user", delivered());
	}

	@Test
	public void requestsRunInBackgroundAndIOFailuresReachListener() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch served = new CountDownLatch(1);
		HttpServer dropping = MPSLocationServiceTest.droppingServer(release, served);
		// Only the API root moves to the dropping server; setUp restores it for the next test.
		MPSSocialService.BASE_SERVER_ADDRESS = "http://" + dropping.getAddress().getAddress().getHostAddress() + ":" + dropping.getAddress().getPort();
		service.getPlatList(listener);
		// The count is still 1, so getPlatList returned while the server was holding the request.
		assertEquals(1, served.getCount());
		release.countDown();
		// A dropped request is expected to reach the listener as a null list with status 404.
		assertNull(delivered());
		assertEquals(404, error.getStatus());
		service.sendShareAndPic(1, "token", "openid", "lost", "http://pics.example/a.png", listener);
		// The share callbacks carry only a message, so the failure is expected as the text
		// JSONException.
		assertEquals("JSONException", delivered());
		// Registration is expected to fail while the API root points at the dropping server.
		assertFalse(service.registerToWX(app, "demo-social-key"));
		dropping.stop(0);
	}

	@Test
	public void parsersKeepDefaultsForAbsentKeys() throws Exception {
		MPSSocialPlatParser parser = new MPSSocialPlatParser();
		// A missing platformInfo key and an empty array both give null rather than an empty list.
		assertNull(parser.jsonParser("{}"));
		assertNull(parser.jsonParser("{\"platformInfo\":[]}"));
		MPSSocialPlatform platform = MPSSocialParserHelper.platformParser("{\"name\":\"Renren\"}");
		assertEquals("Renren", platform.getPlatName());
		// Absent keys keep the Java defaults: 0 for ints and null for strings.
		assertEquals(0, platform.getType());
		assertNull(platform.getImageUrl());
		MPSSocialAccount account = MPSSocialParserHelper.accountParser("{\"token\":\"t\"}");
		assertNull(account.getOpenid());
		assertEquals(0, MPSSocialParserHelper.errorParser("{\"message\":\"m\"}").getStatus());
	}
}
