/*
 * Prepares every Robolectric test and gives tests shared helpers. start points HTTP (as a proxy)
 * and the socket at the stub server through system properties and resets the app's stored state.
 * signIn then seeds a rider on both the server and the app's store, and found fixes what every
 * Geocoder returns. serverDown breaks HTTP for the rest of a test. idleUntil waits for results
 * that arrive from the socket thread by repeatedly draining the main looper.
 */
package com.oblemex.taximailinh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.utils.Env;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stub.TaxiStubServer;

/**
 * Points the app at the stub server (started once per sandbox), runs AsyncTasks at once and starts
 * each test with no user, trip or payment token in Env.
 */
public final class Harness {
	/**
	 * Static, so there is one server per loaded copy of this class; the same server and its users
	 * are shared by all tests in that sandbox.
	 */
	private static TaxiStubServer server;

	public static TaxiStubServer start() {
		if (server == null) {
			server = TaxiStubServer.start();
		}
		// Set each time: a sandbox of another graphics mode has a server of its own.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
		System.setProperty("socket.host", "127.0.0.1");
		System.setProperty("socket.port", String.valueOf(server.socketPort()));
		// With Runnable::run, execute() runs the task on the calling thread, so its result is
		// there as soon as the triggering call returns. A test may swap the executor afterwards.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		Env.setApplication(app);
		Env.removeUser(app);
		Env.writeTripState(null, 0);
		Env.writeToken("");
		Env.actionSelectPayment = null;
		// Clears what an earlier test's found() set, so geocoder lookups return null until this
		// test calls found().
		FoundGeocoder.found = null;
		return server;
	}

	/** From now on the app's HTTP calls get no reply: the proxy port they use is closed. */
	public static void serverDown() throws IOException {
		// Port 0 binds any free port. Closing the socket at the end of the try leaves nothing
		// listening there, so connections are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Idles the main looper (where the socket thread's replies land) until cond holds. */
	public static void idleUntil(BooleanSupplier cond) {
		// The condition is checked after each idle, so one that already holds returns after a
		// single idle.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			try {
				// A short sleep gives background threads time to post their work before the next
				// idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A rider known to the server and stored as the app stores it after login. */
	public static User signIn(String phone) {
		// The same password, "secret", is stored on both sides, so the app's automatic login with
		// the stored user succeeds.
		server.addUser(phone, "secret", "Rider " + phone, phone + "@example.com");
		User user = new User();
		user.setPhoneNo(phone);
		user.setPassword("secret");
		user.setName("Rider " + phone);
		user.setEmail(phone + "@example.com");
		Env.writeUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/**
	 * Every Geocoder finds what found() set: ShadowGeocoder answers one instance only, and leaves
	 * the blocking search by name to the platform.
	 */
	@Implements(Geocoder.class)
	public static class FoundGeocoder {
		/**
		 * Shared by every Geocoder instance; it stays null until found() runs, so lookups return
		 * null.
		 */
		static List<Address> found;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return found;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return found;
		}
	}

	/** What every Geocoder (with FoundGeocoder) finds from now on: one address at lat,lng. */
	public static void found(String line, double lat, double lng) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, line);
		address.setLatitude(lat);
		address.setLongitude(lng);
		FoundGeocoder.found = List.of(address);
	}
}
