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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MPSLocationServiceTest {

	private static HttpServer server;
	private Application app;
	private MPSLocationService service;
	private Object answer;

	private final MPSLocationServiceListener listener = new MPSLocationServiceListener() {
		public void onLocationToAddressSuccess(MPSLocationAddressInfo address) { answer = address; }
		public void onLocationToAddressFailure(MPSLocationErrorInfo error) { answer = error; }
		public void onAddressToLocationSuccess(MPSLocationInfo location) { answer = location; }
		public void onAddressToLocationFailure(MPSLocationErrorInfo error) { answer = error; }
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

	private Object delivered() {
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	@Test
	public void instanceIsSharedAndStartsMonitorService() {
		assertSame(service, MPSLocationService.instance());
		assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void locationToAddressGivesNearestPlace() {
		service.locationToAddress(121.49, 31.22, listener);
		MPSLocationAddressInfo address = (MPSLocationAddressInfo) delivered();
		assertEquals("100 Century Avenue, Pudong New Area, Shanghai", address.getFormatted_address());
		assertEquals("Shanghai", address.getCity());
		assertEquals("Pudong", address.getDistrict());
		assertEquals("Century Avenue", address.getStreet());
		assertEquals("100", address.getStreet_number());
	}

	@Test
	public void addressToLocationGivesPoint() {
		service.addressToLocation("beishan street", listener);
		MPSLocationInfo location = (MPSLocationInfo) delivered();
		assertEquals(120.149, location.getLongitude(), 1e-9);
		assertEquals(30.259, location.getLatitude(), 1e-9);
	}

	@Test
	public void failuresCarryServerStatusOrJSONException() {
		MPSLocationService.instanceWithServiceKey(app, "unknown-key").locationToAddress(121.49, 31.22, listener);
		MPSLocationErrorInfo error = (MPSLocationErrorInfo) delivered();
		assertEquals(101, error.getStatus());
		assertEquals("unknown service key", error.getMessage());

		MPSLocationService.instanceWithServiceKey(app, "demo-location-key").addressToLocation("Atlantis", listener);
		error = (MPSLocationErrorInfo) delivered();
		assertEquals(103, error.getStatus());
		assertEquals("no place matches the address", error.getMessage());

		MPSLocationService.setAddress(MPSLocationService.SERVER_ADDRESS + "missing/");
		service.addressToLocation("Beijing", listener);
		error = (MPSLocationErrorInfo) delivered();
		assertEquals(404, error.getStatus());
		assertEquals("JSONException", error.getMessage());
	}

	@Test
	public void parserSplitsSuccessFromErrorStatus() throws Exception {
		MPSLocationAddressInfo address = (MPSLocationAddressInfo) MPSLocationParserManager.addressParser("{\"status\":\"000\",\"result\":{\"addressComponent\":{\"city\":\"Hangzhou\"}}}");
		assertEquals("Hangzhou", address.getCity());
		assertNull(address.getFormatted_address());
		MPSLocationErrorInfo error = (MPSLocationErrorInfo) MPSLocationParserManager.locationParser("{\"status\":\"102\",\"message\":\"out of range\"}");
		assertEquals(102, error.getStatus());
		assertEquals("out of range", error.getMessage());
	}
}
