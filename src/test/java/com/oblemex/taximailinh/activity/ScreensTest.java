/*
 * Tests the trip history, call-centre and feedback screens against a stub server started fresh by
 * Harness.start before each test. The history test posts two orders through WSUtils and matches
 * the list against the trips the server recorded. The feedback test checks that empty text is
 * refused with nothing sent, and that a filled form arrives at the server with its rating and
 * text.
 */
package com.oblemex.taximailinh.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.oblemex.taximailinh.Harness;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.TaxiOrder;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.WSUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.sql.Timestamp;

import stub.TaxiStubServer;

/** Feedback, trip history, call centres. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private TaxiStubServer server;

	@Before
	public void setUp() {
		server = Harness.start();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that an intent was started before reading its class name.
	 */
	private static void assertStarted(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
	}

	@Test
	public void historyListsTheRidersTripsAndOpensOne() {
		Harness.signIn("0912000014");
		// The airport order is posted last, so it must come first in the history.
		for (String to : new String[] {"Ben Thanh Market", "Tan Son Nhat Airport"}) {
			TaxiOrder order = new TaxiOrder();
			order.setPhonenumber("0912000014");
			order.setPickupAddress("12 Le Loi");
			order.setToAddress(to);
			order.setOrderTime(new Timestamp(System.currentTimeMillis()));
			order.setTaxiType(1);
			WSUtils.postTaxiOrder(order);
		}
		// reduce((a, b) -> b) keeps the last trip recorded for this phone, which is the airport
		// order.
		JsonObject newest = server.trips().stream()
				.filter(t -> t.get("phone").getAsString().equals("0912000014")).reduce((a, b) -> b).get();
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.lvw_history);
		Harness.idleUntil(() -> list.getAdapter() != null);
		// Ten rows are expected, more than the two posted here, with the newest first.
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("12 Le Loi", text(row, R.id.tv_start_addr));
		assertEquals("Tan Son Nhat Airport", text(row, R.id.tv_end_addr));
		assertEquals("Ben Thanh Market", text(list.getAdapter().getView(1, null, list), R.id.tv_end_addr));

		// Tapping row 5 must start nothing.
		list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);
		assertNull(shadowOf(history).getNextStartedActivity());
		// Tapping the newest trip makes it current, with status 1, and opens MainActivity.
		list.performItemClick(row, 0, 0);
		assertEquals(newest.get("trip_id").getAsString(), Env.currentTripId);
		assertEquals(1, Env.currentTripStatus);
		assertStarted(history, MainActivity.class);
	}

	@Test
	public void callCentresAreListedAndDialled() {
		// No sign-in is needed for this screen; three centres are expected.
		ListCenterActivity centres = Robolectric.buildActivity(ListCenterActivity.class).setup().get();
		ListView list = centres.findViewById(R.id.lvw_center);
		Harness.idleUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Call centre Tan Binh", text(row, R.id.tv_center_name));
		// The row's phone icon starts an ACTION_CALL for that centre's number.
		row.findViewById(R.id.imv_phone).performClick();
		Intent call = shadowOf(centres).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:02838100002", call.getDataString());
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		Harness.signIn("0912000012");
		// The count before sending, so index before picks out this test's own feedback.
		int before = server.feedbacks().size();
		FeebBackCustomerActivity empty = Robolectric.buildActivity(FeebBackCustomerActivity.class).setup().get();
		// Sending with no text shows a toast and records nothing.
		empty.findViewById(R.id.btn_send_feedback).performClick();
		assertEquals(empty.getString(R.string.error_sendFeedBack_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.feedbacks().size());
		assertNull(shadowOf(empty).getNextStartedActivity());

		FeebBackCustomerActivity form = Robolectric.buildActivity(FeebBackCustomerActivity.class).setup().get();
		((RatingBar) form.findViewById(R.id.ratingBarCustomer)).setRating(4);
		((EditText) form.findViewById(R.id.edt_ContentFeedBack)).setText("Clean car, kind driver");
		// A rating of 4 is sent as "point", and the form finishes once the send is done.
		form.findViewById(R.id.btn_send_feedback).performClick();
		Harness.idleUntil(form::isFinishing);
		JsonObject sent = server.feedbacks().get(before);
		assertEquals("0912000012", sent.get("phonenumber").getAsString());
		assertEquals(4, sent.get("point").getAsInt());
		assertEquals("Clean car, kind driver", sent.get("content").getAsString());
		assertStarted(form, MainActivity.class);
	}
}
