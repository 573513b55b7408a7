package com.oblemex.taximailinh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.Driver;
import com.oblemex.taximailinh.service.IServerEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.ServerCommand;
import com.oblemex.taximailinh.utils.SocketUtils;
import com.oblemex.taximailinh.utils.WSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stub.TaxiStubServer;

/** The main screen, and ServerCommand's parsing of bad frames. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Harness.FoundGeocoder.class)
public class MainActivityTest {
	private static final String ADDRESS = "12 Le Loi, District 1";
	private static final String PHONE = "0900000001";
	private TaxiStubServer server;
	private ShadowLocationManager gps;
	private MainActivity main;

	@Before
	public void setUp() {
		server = Harness.start();
		Harness.signIn(PHONE);
		Harness.found(ADDRESS, 10.7769, 106.7009);
		gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The main screen as login opens it, the rider at lat,lng. */
	private void open(double lat, double lng) {
		gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(lat, lng));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private GoogleMap map() {
		GoogleMap[] map = new GoogleMap[1];
		((MapView) main.findViewById(R.id.map_main)).getMapAsync(m -> map[0] = m);
		return map[0];
	}

	/** The titles of the stand-in map's markers, sorted. */
	@SuppressWarnings("unchecked")
	private List<String> markerTitles() throws Exception {
		Field markers = GoogleMap.class.getDeclaredField("markers");
		markers.setAccessible(true);
		List<String> titles = new ArrayList<>();
		for (Marker m : (List<Marker>) markers.get(map())) {
			titles.add(m.getTitle());
		}
		Collections.sort(titles);
		return titles;
	}

	/** Taps the destination and answers the place search as it does on a choice. */
	private void chooseDestination(String addr, double lat, double lng) {
		click(R.id.ett_main_to);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchPlaceActivity.class.getName(), search.getComponent().getClassName());
		shadowOf(main).receiveResult(search, 100, new Intent()
				.putExtra("PLACE_SELECTED_LATLNG", new LatLng(lat, lng)).putExtra("PLACE_SELECTED_ADDR", addr));
	}

	private JsonObject trip(String id) {
		for (JsonObject t : new ArrayList<>(server.trips())) {
			if (t.get("trip_id").getAsString().equals(id)) return t;
		}
		throw new AssertionError("no trip " + id);
	}

	/** Books and waits for the socket's reply; the server's record of the trip. */
	private JsonObject book() {
		click(R.id.btn_book);
		Harness.idleUntil(() -> Env.currentTripId != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_trip).getVisibility());
		return trip(Env.currentTripId);
	}

	private void trackUntil(int status) {
		while (Env.currentTripStatus < status) {
			int before = Env.currentTripStatus;
			click(R.id.btn_track);
			Harness.idleUntil(() -> Env.currentTripStatus != before);
		}
	}

	@Test
	public void mapAtRiderShowsNearbyTaxis() {
		open(10.7769, 106.7009);
		assertEquals(10.7769, map().getCameraPosition().target.latitude, 1e-9);
		assertEquals(ADDRESS, text(R.id.ett_main_from));
		// the taxis from HTTP, the drivers reply to the rider's point from the socket
		Harness.idleUntil(() -> !text(R.id.tv_taxi_count).isEmpty() && !text(R.id.tv_estimate).isEmpty());
		assertEquals("5 taxis near you", text(R.id.tv_taxi_count));
		// far from the fleet, one update later
		gps.simulateLocation(at(10.8010, 106.7150));
		Harness.idleUntil(() -> text(R.id.tv_taxi_count).equals("1 taxi near you"));
		assertEquals(106.7150, map().getCameraPosition().target.longitude, 1e-9);
	}

	@Test
	public void carTypeChangesTheEstimate() throws Exception {
		// beside a 7-seat taxi, some 2.6 km from the nearest 4-seat one
		open(10.7620, 106.6820);
		Button seven = (Button) main.findViewById(R.id.btn_main_type_7seat);
		assertEquals("7 seats", seven.getText().toString());
		String oneMin = main.getString(R.string.main_estimate, 1);
		Harness.idleUntil(() -> text(R.id.tv_estimate).equals(oneMin) && !text(R.id.tv_taxi_count).isEmpty());
		click(R.id.btn_main_type_4seat);
		Harness.idleUntil(() -> !text(R.id.tv_estimate).equals(oneMin));
		assertEquals(main.getString(R.string.main_estimate, 6), text(R.id.tv_estimate));
		// the map shows the 4-seat drivers alone, each once
		assertEquals(Arrays.asList("Dang Van Hai", "Do Van Minh", "Hoang Van Em", "Le Van Cuong", "Nguyen Van An"),
				markerTitles());
		click(R.id.btn_main_type_7seat);
		Harness.idleUntil(() -> text(R.id.tv_estimate).equals(oneMin));
		assertEquals(main.getResources().getColor(R.color.white), seven.getCurrentTextColor());
	}

	@Test
	public void fareShownAfterDestination() {
		open(10.7769, 106.7009);
		chooseDestination("Tan Son Nhat Airport", 10.8188, 106.6519);
		assertEquals("Tan Son Nhat Airport", text(R.id.ett_main_to));
		Harness.idleUntil(() -> !text(R.id.tv_fare).isEmpty());
		String route = WSUtils.getDirection(new LatLng(10.7769, 106.7009), new LatLng(10.8188, 106.6519), "json");
		int metres = JsonParser.parseString(route).getAsJsonObject().getAsJsonArray("routes").get(0).getAsJsonObject()
				.getAsJsonArray("legs").get(0).getAsJsonObject().getAsJsonObject("distance").get("value").getAsInt();
		assertEquals(String.format("Estimated fare: %,d VND", CommonUtils.calculateFare(0, metres)), text(R.id.tv_fare));
		click(R.id.btn_main_type_7seat);
		assertEquals(String.format("Estimated fare: %,d VND", CommonUtils.calculateFare(2, metres)), text(R.id.tv_fare));
	}

	@Test
	public void bookingSendsTheChosenCardAndAirport() {
		open(10.7769, 106.7009);
		assertEquals("Payment: Cash", text(R.id.tv_payment));
		click(R.id.tv_payment);
		assertEquals("true", Env.actionSelectPayment);
		assertEquals(PaymentListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the list writes the card's token and opens the main screen again
		Env.writeToken("4111222233334444");
		open(10.7769, 106.7009);
		assertEquals("Payment: 4111********4444", text(R.id.tv_payment));
		click(R.id.btn_main_type_airport);
		((EditText) main.findViewById(R.id.ett_main_note)).setText("two bags");
		JsonObject trip = book();
		assertEquals(PHONE, trip.get("phone").getAsString());
		assertEquals("4111222233334444", trip.get("token").getAsString());
		assertTrue(trip.get("isAirport").getAsBoolean());
		assertEquals(ADDRESS, trip.get("startAddress").getAsString());
		assertEquals("two bags", trip.get("note").getAsString());
		assertEquals(10.7769, trip.get("beginLat").getAsDouble(), 1e-9);
	}

	@Test
	public void trackingToDoneShowsTheDriver() {
		open(10.7769, 106.7009);
		JsonObject trip = book();
		trackUntil(4);
		assertEquals("Done", text(R.id.tv_trip_status));
		JsonObject driver = JsonParser.parseString(WSUtils.getDriverInfo(trip.get("driver_id").getAsString())).getAsJsonObject();
		Harness.idleUntil(() -> !text(R.id.tv_driver).isEmpty());
		assertEquals("Driver " + driver.get("name").getAsString() + ", " + driver.get("phoneNumber").getAsString()
				+ ", taxi " + driver.get("taxiNumber").getAsString(), text(R.id.tv_driver));
	}

	@Test
	public void callingTheDriverIsLoggedAndDialled() {
		open(10.7769, 106.7009);
		book();
		Harness.idleUntil(() -> !text(R.id.tv_driver).isEmpty());
		click(R.id.btn_call_driver);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		String phone = call.getData().getSchemeSpecificPart();
		assertTrue(text(R.id.tv_driver).contains(phone));
		assertTrue(new ArrayList<>(server.phoneLogs()).stream().anyMatch(log -> PHONE.equals(log.get("customerPhone").getAsString())
				&& phone.equals(log.get("driverPhone").getAsString())));
	}

	@Test
	public void newDestinationReachesTheRunningTrip() {
		open(10.7769, 106.7009);
		JsonObject trip = book();
		chooseDestination("Ben Thanh Market", 10.7725, 106.6980);
		Harness.idleUntil(() -> "Ben Thanh Market".equals(trip.get("endAddress").getAsString()));
		assertEquals(10.7725, trip.get("endLat").getAsDouble(), 1e-9);
	}

	@Test
	public void cancelEndsTheTrip() {
		open(10.7769, 106.7009);
		JsonObject trip = book();
		click(R.id.btn_cancel_trip);
		Harness.idleUntil(() -> Env.currentTripStatus == 0);
		assertEquals("Cancelled", text(R.id.tv_trip_status));
		assertEquals(0, trip.get("status").getAsInt());
	}

	@Test
	public void ratingADoneTrip() {
		open(10.7769, 106.7009);
		JsonObject trip = book();
		assertEquals(View.GONE, main.findViewById(R.id.ll_rating).getVisibility());
		trackUntil(4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_rating).getVisibility());
		((RatingBar) main.findViewById(R.id.rb_trip)).setRating(4);
		click(R.id.btn_rate);
		Harness.idleUntil(() -> Env.currentTripStatus == 100);
		assertEquals(4, trip.get("rate").getAsDouble(), 0);
		assertEquals("Ended", text(R.id.tv_trip_status));
	}

	@Test
	public void menuOpensEveryScreen() {
		open(10.7769, 106.7009);
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		int[] ids = {R.id.action_request_taxi, R.id.action_history, R.id.action_payment, R.id.action_call_center,
				R.id.action_feedback, R.id.action_account, R.id.action_help};
		Class<?>[] screens = {RequestTaxiActivity.class, HistoryActivity.class, PaymentListActivity.class,
				ListCenterActivity.class, FeebBackCustomerActivity.class, AccountInfoActivity.class, HelpActivity.class};
		assertEquals(ids.length, menu.size());
		for (int i = 0; i < ids.length; i++) {
			assertTrue(shadowOf(main).clickMenuItem(ids[i]));
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		assertEquals("false", Env.actionSelectPayment);
		shadowOf(main).clickMenuItem(R.id.action_request_taxi);
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(ADDRESS, form.getStringExtra("PLACE_SELECTED_ADDR"));
		assertEquals(10.7769, ((Location) form.getParcelableExtra("LOCATION_SEARCH")).getLatitude(), 1e-9);
	}

	@Test
	public void partialOrUnknownFramesAreIgnored() {
		ServerCommand.setListener(null);
		ServerCommand.processCommand("$rider_cancel={\"trip_id\":\"9\",\"sta");
		ServerCommand.processCommand("$rider_dance={\"trip_id\":\"9\",\"status\":0}");
		ServerCommand.processCommand("no name here");
		ServerCommand.processCommand(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Env.currentTripId);
		// junk before a whole frame is skipped
		ServerCommand.processCommand("\u0000#$rider_cancel={\"trip_id\":\"9\",\"status\":0}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9", Env.currentTripId);
		assertEquals(0, Env.currentTripStatus);
	}

	@Test
	public void socketKeepsACharacterSplitAcrossReadsAndReconnectsWhenClosed() throws Exception {
		List<String> names = new ArrayList<>();
		ServerCommand.setListener(new IServerEventListener() {
			public void onDriversResult(List<Driver> drivers, double timeEstimate) {
				for (Driver d : drivers) names.add(d.getName());
			}

			public void onTripResult(Map<String, Object> trip) { }
		});
		try (ServerSocket own = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			own.setSoTimeout(10000);
			System.setProperty("socket.port", String.valueOf(own.getLocalPort()));
			Field channel = SocketUtils.class.getDeclaredField("socketChannel");
			channel.setAccessible(true);
			SocketChannel old = (SocketChannel) channel.get(SocketUtils.getSingleton());
			if (old != null) old.close(); // the loop connects again, now to own
			SocketUtils.startServerMessageThread();
			byte[] frame = "$rider_update_loc={\"drivers\":[{\"name\":\"L\u00ea V\u0103n C\u01b0\u1eddng\"}],\"time_estimate\":2}$end"
					.getBytes(StandardCharsets.UTF_8);
			int cut = "$rider_update_loc={\"drivers\":[{\"name\":\"L".length() + 1; // inside the 2-byte \u00ea
			try (Socket first = own.accept()) {
				OutputStream out = first.getOutputStream();
				out.write(frame, 0, cut);
				out.flush();
				Thread.sleep(1000);
				out.write(frame, cut, frame.length - cut);
				out.flush();
				Harness.idleUntil(() -> !names.isEmpty());
				assertEquals(Arrays.asList("L\u00ea V\u0103n C\u01b0\u1eddng"), names);
			}
			// own closed that connection: the app connects again, logs the rider in on it (then
			// goes back to the stub server)
			try (Socket again = own.accept()) {
				System.setProperty("socket.port", String.valueOf(server.socketPort()));
				again.setSoTimeout(10000);
				Reader in = new InputStreamReader(again.getInputStream(), StandardCharsets.UTF_8);
				StringBuilder sent = new StringBuilder();
				for (int c; sent.indexOf("$end") < 0 && (c = in.read()) >= 0; ) sent.append((char) c);
				assertTrue(sent.toString(), sent.toString().startsWith("$riderlogin={\"phoneNumber\":\"" + PHONE));
			}
			// what is sent before the app sees the close is lost, so wait for the stub server
			for (int i = 0; i < 200 && ((SocketChannel) channel.get(SocketUtils.getSingleton())).socket().getPort() != server.socketPort(); i++) {
				Thread.sleep(50);
			}
		} finally {
			System.setProperty("socket.port", String.valueOf(server.socketPort()));
		}
	}
}
