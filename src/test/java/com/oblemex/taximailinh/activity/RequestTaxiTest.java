/*
 * Tests the taxi request flow. RequestTaxiActivity is opened with a location and a pickup address,
 * a destination is chosen through a SearchPlaceActivity tab, and the request is sent to the stub
 * server. Geocoding is shadowed by Harness.FoundGeocoder, and each test primes its answer with
 * Harness.found. The helpers must run in the order openForm, openTab, returnToForm, because each
 * one uses fields the one before it set.
 */
package com.oblemex.taximailinh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.utils.Env;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


import stub.TaxiStubServer;

/** The request form and its done screen, the place search tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Harness.FoundGeocoder.class)
public class RequestTaxiTest {
	/**
	 * Returned by Harness.start; its recorded trips show what the form sent.
	 */
	private TaxiStubServer server;
	private RequestTaxiActivity form;
	/**
	 * Set by openTab and used by returnToForm to deliver the result to the form.
	 */
	private Intent searchIntent;
	private SearchPlaceActivity host;

	@Before
	public void setUp() {
		server = Harness.start();
	}

	/** The form as the main screen opens it. */
	private void openForm(String pickup) {
		// The current position given to the form. mapTabReturnsItsPoint expects exactly these
		// coordinates back.
		Location here = new Location("");
		here.setLatitude(21.03);
		here.setLongitude(105.85);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestTaxiActivity.class);
		intent.putExtra("LOCATION_SEARCH", here).putExtra("PLACE_SELECTED_ADDR", pickup);
		form = Robolectric.buildActivity(RequestTaxiActivity.class, intent).setup().get();
	}

	/** Robolectric's TabHost starts no tab: the test builds it as the host's child. */
	private <T extends Activity> T openTab(int tab, Class<T> cls) {
		// Tapping the destination field starts the search screen for a result. Its intent is kept
		// so the result can be matched to this request.
		form.findViewById(R.id.ett_location_to).performClick();
		searchIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		host = Robolectric.buildActivity(SearchPlaceActivity.class, searchIntent).setup().get();
		host.getTabHost().setCurrentTab(tab);
		// The tab's content intent is read from the current tab spec and checked to name the
		// expected activity.
		Intent tabIntent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(cls.getName(), tabIntent.getComponent().getClassName());
		ActivityController<T> child = Robolectric.buildActivity(cls, tabIntent);
		// The parent is set before setup, so the child runs as the host's tab. The result code and
		// the finishing flag are then read from the host.
		shadowOf(child.get()).setParent(host);
		return child.setup().get();
	}

	private void returnToForm() {
		assertTrue(host.isFinishing());
		// Hands the host's result to the form under the original request intent, as Android would
		// on return.
		shadowOf(form).receiveResult(searchIntent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
	}

	private String destination() {
		return ((EditText) form.findViewById(R.id.ett_location_to)).getText().toString();
	}

	@Test
	public void requestWithPlaceFromListReachesServerAndDone() {
		Harness.signIn("0905000001");
		openForm("12 Hang Bai");
		SearchPlaceListActivity list = openTab(0, SearchPlaceListActivity.class);
		// Primed before the search, so the lookup returns this one address.
		Harness.found("5 Trang Tien", 21.02, 105.86);
		((EditText) list.findViewById(R.id.ett_search_place)).setText("Trang Tien");
		list.findViewById(R.id.btn_search_place).performClick();
		ListView rows = list.findViewById(R.id.lvw_search_place);
		// Search results arrive asynchronously; one match is expected.
		Harness.idleUntil(() -> rows.getCount() == 1);
		assertEquals("5 Trang Tien", rows.getItemAtPosition(0));
		shadowOf(rows).performItemClick(0);
		returnToForm();
		assertEquals("5 Trang Tien", destination());

		form.findViewById(R.id.btn_confirm_request).performClick();
		Harness.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
		// The newest recorded trip is the one this request just sent.
		JsonObject trip = server.trips().get(server.trips().size() - 1);
		// Phone, start and end addresses are joined with spaces so that one assertion checks all
		// three.
		assertEquals("0905000001 12 Hang Bai 5 Trang Tien", trip.get("phone").getAsString() + " "
				+ trip.get("startAddress").getAsString() + " " + trip.get("endAddress").getAsString());
		Intent done = shadowOf(form).getNextStartedActivity();
		assertEquals(RequestTaxiDoneActivity.class.getName(), done.getComponent().getClassName());

		RequestTaxiDoneActivity doneScreen = Robolectric.buildActivity(RequestTaxiDoneActivity.class, done).setup().get();
		doneScreen.findViewById(R.id.btn_request_done_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(doneScreen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyPickupSendsNothing() {
		Harness.signIn("0905000002");
		// A pickup of only whitespace counts as empty. No trip is recorded and no screen is
		// opened.
		openForm(" ");
		int trips = server.trips().size();
		form.findViewById(R.id.btn_confirm_request).performClick();
		assertEquals(trips, server.trips().size());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void rejectedOrderShowsWarning() {
		// This phone is written straight to Env and never signed in through Harness. The test
		// expects the order to fail and the form to show the network_not_enabled text.
		User stranger = new User();
		stranger.setPhoneNo("0905999999");
		Env.writeUser(RuntimeEnvironment.getApplication(), stranger);
		openForm("12 Hang Bai");
		form.findViewById(R.id.btn_confirm_request).performClick();
		Harness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(form.getString(R.string.network_not_enabled), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void mapTabReturnsItsPoint() {
		openForm("12 Hang Bai");
		SearchPlaceMapActivity map = openTab(1, SearchPlaceMapActivity.class);
		Harness.found("1 Dinh Tien Hoang", 21.02, 105.86);
		map.findViewById(R.id.btn_choose_place).performClick();
		Harness.idleUntil(() -> host.isFinishing());
		// The point returned is the form's own starting location (21.03, 105.85), not the found
		// coordinates (21.02, 105.86). Only the address text comes from the geocoder.
		assertEquals(100, shadowOf(host).getResultCode());
		LatLng point = shadowOf(host).getResultIntent().getParcelableExtra("PLACE_SELECTED_LATLNG");
		assertEquals(21.03, point.latitude, 1e-9);
		assertEquals(105.85, point.longitude, 1e-9);
		returnToForm();
		assertEquals("1 Dinh Tien Hoang", destination());
	}
}
