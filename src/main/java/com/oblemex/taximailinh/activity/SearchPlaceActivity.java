/*
 * Hosts a place search in two tabs, a place list and a map, each run as its own activity. The
 * place-list tab is added first and shown at start. The starting intent's search location and
 * request code are stored and exposed by getters. Switching tabs hides the soft keyboard.
 */
package com.oblemex.taximailinh.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.oblemex.taximailinh.R;

public class SearchPlaceActivity extends TabActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
	private Location paraLocation;
	private int paraViewId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Resources ressources = getResources();
		
		TabHost tabHost = getTabHost();
			
		// Tab for Map
		Intent intentMap = new Intent().setClass(this, SearchPlaceMapActivity.class);
		TabHost.TabSpec tabSpecMap = tabHost
					.newTabSpec(ressources.getString(R.string.map))
					.setIndicator(ressources.getString(R.string.map))
					.setContent(intentMap);
				
		// Tab for Places
		Intent intentList = new Intent().setClass(this, SearchPlaceListActivity.class);
		TabHost.TabSpec tabSpecList = tabHost
					.newTabSpec(ressources.getString(R.string.place))
					.setIndicator(ressources.getString(R.string.place))
					.setContent(intentList);
		// The order of adding sets the tab indexes, so setCurrentTab(0) selects the place list
		// even though the map spec is built first.
		tabHost.addTab(tabSpecList);
		tabHost.addTab(tabSpecMap);
		
		tabHost.setCurrentTab(0);
		
		paraLocation = getIntent().getParcelableExtra("LOCATION_SEARCH");
		// Defaults to 0 when the extra is absent. RequestTaxiActivity.pickupLocationTo sends no
		// REQUEST_CODE, so a search started there reads 0.
		paraViewId = getIntent().getIntExtra("REQUEST_CODE", 0);
		
		// Hide the soft keyboard when switching tabs
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Uses whichever view holds focus to get the window token; with no focused view,
				// nothing is done.
				View view = getCurrentFocus();
			    if (view != null) {  
			        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			    }
			}
	    });
	}
	
	public Location getParaLocation() {
		return paraLocation;
	}

	public int getParaViewId() {
		return paraViewId;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }

	@Override
    protected void onStop() {
        super.onStop();
    }
	
	/**
	 * The connection and location callbacks have empty bodies, and no GoogleApiClient is built
	 * here.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		
	}

	@Override
	public void onConnectionSuspended(int cause) {
		
	}

	@Override
	public void onLocationChanged(Location location) {
				
	}
}
