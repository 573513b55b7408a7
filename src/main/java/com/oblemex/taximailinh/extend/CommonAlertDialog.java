/*
 * An alert box whose title and message are set through the setters before it is shown.
 */
package com.oblemex.taximailinh.extend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.oblemex.taximailinh.R;

/**
 * A message box with a title, a message and an OK button.
 */
public class CommonAlertDialog extends DialogFragment {
	private String mTitle;
	private String mMessage;

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The OK button has no listener, so tapping it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle(mTitle)
				.setMessage(mMessage)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
