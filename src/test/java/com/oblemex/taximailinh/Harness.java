package com.oblemex.taximailinh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.utils.Env;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import stub.TaxiStubServer;

/**
 * Points the app at the stub server (started once per sandbox), runs AsyncTasks at once and starts
 * each test with no user, trip or payment token in Env.
 */
public final class Harness {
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
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Application app = RuntimeEnvironment.getApplication();
		Env.setApplication(app);
		Env.removeUser(app);
		Env.writeTripState(null, 0);
		Env.writeToken("");
		Env.actionSelectPayment = null;
		return server;
	}

	/** Idles the main looper (where the socket thread's replies land) until cond holds. */
	public static void idleUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A rider known to the server and stored as the app stores it after login. */
	public static User signIn(String phone) {
		server.addUser(phone, "secret", "Rider " + phone, phone + "@example.com");
		User user = new User();
		user.setPhoneNo(phone);
		user.setPassword("secret");
		user.setName("Rider " + phone);
		user.setEmail(phone + "@example.com");
		Env.writeUser(RuntimeEnvironment.getApplication(), user);
		return user;
	}
}
