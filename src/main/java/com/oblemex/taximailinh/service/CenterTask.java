/*
 * Fetches all call centers in the background and passes the list to an ICenterEventListener on the
 * UI thread.
 */
package com.oblemex.taximailinh.service;

import android.os.AsyncTask;

import com.oblemex.taximailinh.model.Center;
import com.oblemex.taximailinh.utils.WSUtils;

import java.util.ArrayList;

public class CenterTask extends AsyncTask<String, ArrayList<Center>, String> {

	private ICenterEventListener listener;
	private ArrayList<Center> lstCenter;
	private String service;
	
	public CenterTask(ICenterEventListener iListener, ArrayList<Center> lstCenter, String service) {
		this.listener = iListener;
		this.lstCenter = lstCenter;
		this.service = service;
	}
	
	@Override
	protected String doInBackground(String... message) {
		if ("get_callcenter".equals(service)) {
			lstCenter = (ArrayList<Center>) WSUtils.getAllCallCenter();
		}
		// This always reports success, so the listener is called every time. For any other service
		// string, the listener receives the list given to the constructor unchanged.
		return "success";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String result) {
		if ("success".equals(result)) {
			listener.onGetAllCenter(this.lstCenter);
		}
	}

}
