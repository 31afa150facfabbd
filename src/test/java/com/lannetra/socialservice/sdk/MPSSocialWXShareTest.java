/*
 * Tests the WeChat sharing calls of MPSSocialService under Robolectric, where no WeChat app runs.
 * Each share is expected to start an activity Intent aimed at WeChat's package, and the test takes
 * it from the application's recorded starts and checks the app id, the transaction prefix, the
 * scene and the content extras. setUp registers with the demo key against the shared social server
 * and writes a 320x200 PNG, used as image, file and thumbnail source. Image shares are checked
 * from a bitmap, an HTTP URL and a local path, app data in its three modes, emoji from a path or
 * from bytes, and the unregistered case.
 */
package com.lannetra.socialservice.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MPSSocialWXShareTest {

	Application app;
	MPSSocialService service;
	File image;

	@Before
	public void setUp() throws Exception {
		MPSSocialServiceTest.pointAtStandIn();
		app = RuntimeEnvironment.getApplication();
		service = MPSSocialService.instanceWithServiceKey(app, "demo-social-key");
		// Sharing requires this registration; the last test shows that after unregisterWX nothing
		// is handed over.
		assertTrue(service.registerToWX(app, "demo-social-key"));
		image = File.createTempFile("img", ".png");
		try (OutputStream out = new FileOutputStream(image)) {
			thumb().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * A new blank 320x200 bitmap is made on every call.
	 */
	static Bitmap thumb() {
		return Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
	}

	/** What WeChat was handed, checked for the fields every request carries. */
	Intent handed(String transaction, int scene) {
		// Takes the next recorded start, so each call checks one share, in order.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", intent.getPackage());
		assertEquals("wx5d3e7a19c04b", intent.getStringExtra("appId"));
		// The transaction begins with the share kind, e.g. text or img, and may carry more after
		// it.
		assertTrue(intent.getStringExtra("transaction").startsWith(transaction));
		// The default of -1 makes a missing scene fail the check.
		assertEquals(scene, intent.getIntExtra("scene", -1));
		return intent;
	}

	@Test
	public void shareTextHandsTextToWeChat() {
		service.WXshareText("hello", 1);
		Intent intent = handed("text", 1);
		assertEquals("hello", intent.getStringExtra("text"));
		// The text is also used as the description.
		assertEquals("hello", intent.getStringExtra("description"));
	}

	@Test
	public void shareMusicVideoWebpageCarryTitleThumbAndUrl() {
		service.WXshareMusic("song", "a song", thumb(), "http://music.example/a.mp3", 0);
		Intent intent = handed("music", 0);
		assertEquals("http://music.example/a.mp3", intent.getStringExtra("musicUrl"));
		assertTrue(intent.getByteArrayExtra("thumbData").length > 0);

		service.WXshareVideo("clip", "a clip", thumb(), "http://video.example/a.mp4", 1);
		intent = handed("video", 1);
		assertEquals("http://video.example/a.mp4", intent.getStringExtra("videoUrl"));
		assertEquals("clip", intent.getStringExtra("title"));

		service.WXshareWebpage("page", "a page", thumb(), "http://web.example/", 0);
		intent = handed("webpage", 0);
		assertEquals("http://web.example/", intent.getStringExtra("webpageUrl"));
		assertEquals("a page", intent.getStringExtra("description"));
	}

	@Test
	public void shareImageFromBitmapUrlOrFile() throws Exception {
		// A bitmap with no URL sends both the image bytes and a thumbnail.
		service.WXshareImage(thumb(), null, 0);
		Intent intent = handed("img", 0);
		assertTrue(intent.getByteArrayExtra("imageData").length > 0);
		assertTrue(intent.getByteArrayExtra("thumbData").length > 0);

		HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] png = Files.readAllBytes(image.toPath());
		pictures.createContext("/wx.share.png", ex -> {
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		pictures.start();
		String url = "http://" + pictures.getAddress().getAddress().getHostAddress() + ":" + pictures.getAddress().getPort() + "/wx.share.png";
		// The server is stopped as soon as this returns, before the Intent is read, so the image
		// is expected to be fetched for the thumbnail during the call.
		service.WXshareImage(null, url, 1);
		pictures.stop(0);
		intent = handed("img", 1);
		assertEquals(url, intent.getStringExtra("imageUrl"));
		assertTrue(intent.getByteArrayExtra("thumbData").length > 0);

		// a local file under an app's data folder, named like a host
		File local = new File(image.getParentFile(), "com.example.app" + System.nanoTime() + "/files/img.png");
		local.getParentFile().mkdirs();
		Files.copy(image.toPath(), local.toPath());
		service.WXshareImage(null, local.getPath(), 0);
		intent = handed("img", 0);
		// A local path is handed on as imagePath, even though its folder name looks like a host.
		assertEquals(local.getPath(), intent.getStringExtra("imagePath"));
		assertTrue(intent.getByteArrayExtra("thumbData").length > 0);

		// A path that does not exist hands nothing to WeChat.
		service.WXshareImage(null, image.getPath() + "missing", 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void shareAppDataTakesPhotoSendsFileOrExtInfo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// an app of today: its file Uri is not handed to MediaStore, which is absent here
		activity.getApplicationInfo().targetSdkVersion = 35;
		File dir = new File(image.getParentFile(), "appdata" + System.nanoTime());
		// Mode 1 with a folder creates that folder and starts the camera for result with request
		// code 257, writing to send_appdata inside it.
		service.WXshareAppData(activity, "app", "data", 1, null, dir.getPath(), null, 0);
		assertTrue(dir.isDirectory());
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(257, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(new File(dir, "send_appdata")), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Mode 2 sends the file's bytes with the extra info and a thumbnail.
		service.WXshareAppData(activity, "app", "data", 2, null, image.getPath(), "ext2", 1);
		Intent intent = handed("appdata", 1);
		assertArrayEquals(Files.readAllBytes(image.toPath()), intent.getByteArrayExtra("fileData"));
		assertEquals("ext2", intent.getStringExtra("extInfo"));
		assertTrue(intent.getByteArrayExtra("thumbData").length > 0);

		// Mode 3 sends the extra info alone, with no file and no thumbnail.
		service.WXshareAppData(activity, "app", "data", 3, null, null, "ext3", 0);
		intent = handed("appdata", 0);
		assertEquals("ext3", intent.getStringExtra("extInfo"));
		assertNull(intent.getByteArrayExtra("fileData"));
		assertNull(intent.getByteArrayExtra("thumbData"));
	}

	@Test
	public void shareEmojiFromPathOrData() throws Exception {
		File emoji = File.createTempFile("emoji", ".gif");
		// A six-byte file holding only a GIF header is enough, since the test expects its bytes to
		// be passed on as they are.
		Files.write(emoji.toPath(), new byte[] {'G', 'I', 'F', '8', '9', 'a'});
		byte[] thumbBytes = Files.readAllBytes(image.toPath());
		service.WXshareEmoji("smile", "emoji", 1, emoji.getPath(), image.getPath(), 0);
		Intent intent = handed("emoji", 0);
		assertEquals(emoji.getPath(), intent.getStringExtra("emojiPath"));
		// The thumbnail is expected to be the image file's raw bytes, not a re-encoded bitmap.
		assertArrayEquals(thumbBytes, intent.getByteArrayExtra("thumbData"));

		// Mode 2 sends the emoji file's bytes instead of its path.
		service.WXshareEmoji("smile", "emoji", 2, emoji.getPath(), image.getPath(), 1);
		intent = handed("emoji", 1);
		assertArrayEquals(Files.readAllBytes(emoji.toPath()), intent.getByteArrayExtra("emojiData"));
		assertArrayEquals(thumbBytes, intent.getByteArrayExtra("thumbData"));
	}

	@Test
	public void unregisteredOrMissingWeChatTakesNothing() {
		// In this environment WeChat is expected not to open and to report support API 0.
		assertFalse(service.openWXapp());
		assertEquals(0, service.getWXAppSupportAPI());
		service.unregisterWX();
		service.WXshareText("late", 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
