// Stand-in for Google Cloud Messaging (a messaging service, not rebuilt here): register gives an
// id made from the sender id and an id of this install, kept in the app's preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {
	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Unlike the real register, this never throws IOException or uses the network; senders after
	 * the first are ignored.
	 */
	public String register(String... senderIds) {
		SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
		String install = prefs.getString("install", null);
		if (install == null) {
			install = UUID.randomUUID().toString();
			prefs.edit().putString("install", install).apply();
		}
		return senderIds[0] + ":" + install;
	}
}
