/*
 * Tells the rider that the taxi request was sent, and takes them back to the main screen.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.oblemex.taximailinh.R;

/**
 * Says the taxi request was sent; its button goes back to the main screen.
 */
public class RequestTaxiDoneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_taxi_done);
	}

	public void backToMain(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		// Drops the request form and this screen, returning to the main screen below them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// finish also covers the case where MainActivity is not in the task, so the flag clears
		// nothing and this screen would otherwise stay.
		finish();
	}
}
