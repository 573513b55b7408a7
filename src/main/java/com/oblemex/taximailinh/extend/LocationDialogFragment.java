/*
 * Tells the rider that location services are off and offers to open the system location settings;
 * Cancel only closes the box.
 */
package com.oblemex.taximailinh.extend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.oblemex.taximailinh.R;

/**
 * Says that location is off; its button opens the location settings.
 */
public class LocationDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.location_not_enabled)
				.setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system settings screen; nothing here checks the setting again
						// when the rider comes back.
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}
}
