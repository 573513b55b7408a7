/*
 * Static state shared by all screens. The user lives both in memory and as Gson JSON under the
 * "user" key in private preferences; readUser refreshes memory from storage and writeUser does the
 * reverse, and both stamp the device UUID made for this install. Trip id, trip status, payment
 * token and payment-list mode live only in memory and are lost when the process ends.
 */
package com.oblemex.taximailinh.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.oblemex.taximailinh.model.User;

import java.util.UUID;

/**
 * The app's shared state: the application, the signed-in user (kept in the preferences), the
 * current trip and the payment chosen for the next one.
 */
public class Env {
	private static final String PREFS = "taximailinh";

	/** "true" while the payment list is opened to choose the ride's payment. */
	public static String actionSelectPayment;
	/** The trip the main screen shows, or null. */
	public static String currentTripId;
	/**
	 * Read together with currentTripId; MainActivity treats 1 to 3 as a running trip and 4 as
	 * done.
	 */
	public static int currentTripStatus;

	private static Application application;
	private static User user;
	/**
	 * Starts empty, which MainActivity shows as cash.
	 */
	private static String token = "";

	public static void setApplication(Application app) {
		application = app;
	}

	public static Application getApplication() {
		return application;
	}

	public static User getUser() {
		// The cached user, null until readUser or writeUser has run.
		return user;
	}

	public static User readUser(Context context) {
		String json = prefs(context).getString("user", null);
		// A missing key leaves user null, and the UUID step is skipped.
		user = json == null ? null : new Gson().fromJson(json, User.class);
		if (user != null) {
			user.setDeviceUUID(deviceUUID(context));
		}
		return user;
	}

	public static void writeUser(Context context, User newUser) {
		// The UUID is stamped before saving, so the stored JSON carries it too.
		newUser.setDeviceUUID(deviceUUID(context));
		prefs(context).edit().putString("user", new Gson().toJson(newUser)).apply();
		user = newUser;
	}

	public static void removeUser(Context context) {
		prefs(context).edit().remove("user").apply();
		user = null;
	}

	/**
	 * Called by ServerCommand on the UI thread before the listener is told.
	 */
	public static void writeTripState(String tripId, int status) {
		currentTripId = tripId;
		currentTripStatus = status;
	}

	public static void writeToken(String newToken) {
		token = newToken;
	}

	public static String readToken() {
		return token;
	}

	/** Made once per install. */
	private static String deviceUUID(Context context) {
		SharedPreferences prefs = prefs(context);
		String uuid = prefs.getString("device_uuid", null);
		// The first call makes and stores the UUID; every later call returns the stored one.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).apply();
		}
		return uuid;
	}

	private static SharedPreferences prefs(Context context) {
		// Uses the application context, so any Context reaches the same preferences file.
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
