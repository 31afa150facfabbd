/*
 * Tests MPSLocationService under Robolectric against a local HTTP server from StubServers, with
 * one listener that stores the latest answer and counts the answers. Results come through the main
 * looper, so each test makes a call and then uses delivered to idle the looper until the count
 * moves. The tests cover the shared instance and the MonitorService start, both lookups, error
 * statuses from the server and from an unknown path, a server that drops requests, and the parsers
 * called directly. setUp resets the service address before each test because two tests point it
 * elsewhere.
 */
package com.lannetra.locationservice.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lannetra.backendmonitor.MonitorService;
import com.lannetra.stubs.StubServers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPSLocationServiceTest {

	/**
	 * Static, so that the server started by the first setUp serves the whole class; its address is
	 * read back from it rather than fixed.
	 */
	private static HttpServer server;
	private Application app;
	private MPSLocationService service;
	/**
	 * Latest value any callback passed, whether a success object or an error; tests cast it to the
	 * type they expect.
	 */
	private Object answer;
	/**
	 * Incremented by every callback; delivered watches it to know that an answer arrived.
	 */
	private int answers;

	private final MPSLocationServiceListener listener = new MPSLocationServiceListener() {
		public void onLocationToAddressSuccess(MPSLocationAddressInfo address) { answer = address; answers++; }
		public void onLocationToAddressFailure(MPSLocationErrorInfo error) { answer = error; answers++; }
		public void onAddressToLocationSuccess(MPSLocationInfo location) { answer = location; answers++; }
		public void onAddressToLocationFailure(MPSLocationErrorInfo error) { answer = error; answers++; }
	};

	@Before
	public void setUp() throws Exception {
		if (server == null) {
			server = StubServers.start("location", 0);
		}
		app = RuntimeEnvironment.getApplication();
		service = MPSLocationService.instanceWithServiceKey(app, "demo-location-key");
		MPSLocationService.setAddress("http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
	}

	/** Waits for the next answer, which a background thread posts to the main looper. */
	private Object delivered() throws InterruptedException {
		// Returns once answers changes from its value at entry, polling every 5 ms and idling the
		// main looper so that posted callbacks run; after 10 s it gives up and returns whatever
		// answer was last stored.
		int seen = answers;
		for (long end = System.currentTimeMillis() + 10000; answers == seen && System.currentTimeMillis() < end;) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return answer;
	}

	@Test
	public void instanceIsSharedAndStartsMonitorService() {
		assertSame(service, MPSLocationService.instance());
		// Getting the instance is expected to start MonitorService, seen as the next started
		// service.
		assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void locationToAddressGivesNearestPlace() throws Exception {
		service.locationToAddress(121.49, 31.22, listener);
		MPSLocationAddressInfo address = (MPSLocationAddressInfo) delivered();
		assertEquals("100 Century Avenue, Pudong New Area, Shanghai", address.getFormatted_address());
		assertEquals("Shanghai", address.getCity());
		assertEquals("Pudong", address.getDistrict());
		assertEquals("Century Avenue", address.getStreet());
		assertEquals("100", address.getStreet_number());
	}

	@Test
	public void addressToLocationGivesPoint() throws Exception {
		service.addressToLocation("beishan street", listener);
		MPSLocationInfo location = (MPSLocationInfo) delivered();
		assertEquals(120.149, location.getLongitude(), 1e-9);
		assertEquals(30.259, location.getLatitude(), 1e-9);
	}

	@Test
	public void failuresCarryServerStatusOrJSONException() throws Exception {
		// An unknown key is expected back as server status 101 with its message, through the
		// failure callback.
		MPSLocationService.instanceWithServiceKey(app, "unknown-key").locationToAddress(121.49, 31.22, listener);
		MPSLocationErrorInfo error = (MPSLocationErrorInfo) delivered();
		assertEquals(101, error.getStatus());
		assertEquals("unknown service key", error.getMessage());

		MPSLocationService.instanceWithServiceKey(app, "demo-location-key").addressToLocation("Atlantis", listener);
		error = (MPSLocationErrorInfo) delivered();
		assertEquals(103, error.getStatus());
		assertEquals("no place matches the address", error.getMessage());

		// A path the server does not serve is expected to give status 404 with the message
		// JSONException; HttpGetMethod returns that body rather than throwing.
		MPSLocationService.setAddress(MPSLocationService.SERVER_ADDRESS + "missing/");
		service.addressToLocation("Beijing", listener);
		error = (MPSLocationErrorInfo) delivered();
		assertEquals(404, error.getStatus());
		assertEquals("JSONException", error.getMessage());
	}

	/** A server that holds each request until release (5 s at most), counts served down and drops it unanswered. */
	public static HttpServer droppingServer(CountDownLatch release, CountDownLatch served) throws Exception {
		// Closing the exchange before sendResponseHeaders leaves the client without any response,
		// so the request fails in I/O rather than with an HTTP status.
		HttpServer dropping = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		dropping.createContext("/", ex -> {
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			served.countDown();
			ex.close();
		});
		dropping.start();
		return dropping;
	}

	@Test
	public void requestsRunInBackgroundAndIOFailuresReachListener() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch served = new CountDownLatch(1);
		HttpServer dropping = droppingServer(release, served);
		MPSLocationService.setAddress("http://" + dropping.getAddress().getAddress().getHostAddress() + ":" + dropping.getAddress().getPort() + "/");
		// Reset so that the final check counts only this test's two answers.
		answers = 0;
		service.locationToAddress(121.49, 31.22, listener);
		service.addressToLocation("Beijing", listener);
		// The count is still 1 after both calls returned, so the calls did not wait for the
		// server, which is held on release.
		assertEquals(1, served.getCount());
		release.countDown();
		MPSLocationErrorInfo error = (MPSLocationErrorInfo) delivered();
		// delivered returns on the first change, and both callbacks may run in one looper pass, so
		// it waits again only if the second answer is missing.
		if (answers < 2) {
			delivered();
		}
		dropping.stop(0);
		assertEquals(2, answers);
		// The error read is expected to carry 404, although the server sent no status at all.
		assertEquals(404, error.getStatus());
	}

	@Test
	public void parserSplitsSuccessFromErrorStatus() throws Exception {
		// Status "000" is expected to parse as success, with absent keys left null; another
		// status, such as 102, becomes an error object with the server's message.
		MPSLocationAddressInfo address = (MPSLocationAddressInfo) MPSLocationParserManager.addressParser("{\"status\":\"000\",\"result\":{\"addressComponent\":{\"city\":\"Hangzhou\"}}}");
		assertEquals("Hangzhou", address.getCity());
		assertNull(address.getFormatted_address());
		MPSLocationErrorInfo error = (MPSLocationErrorInfo) MPSLocationParserManager.locationParser("{\"status\":\"102\",\"message\":\"out of range\"}");
		assertEquals(102, error.getStatus());
		assertEquals("out of range", error.getMessage());
	}
}
