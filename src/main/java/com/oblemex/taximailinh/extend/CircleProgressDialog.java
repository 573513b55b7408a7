/*
 * A progress dialog that spins with no percentage and shows the given message.
 */
package com.oblemex.taximailinh.extend;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning wait dialog with the given message.
 */
public class CircleProgressDialog extends ProgressDialog {

	public CircleProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setIndeterminate(true);
	}
}
