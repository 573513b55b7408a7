/*
 * Lets the rider pick a point by moving the map. choosePlace takes the camera's target,
 * AddressTask reverse-geocodes it off the UI thread, and onPostExecute returns the point through
 * SearchPlaceListActivity.returnPlace with the same extras and result code. When no address is
 * found, the coordinates themselves are sent as the address text.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.utils.CommonUtils;

import java.util.List;

/**
 * Map tab of SearchPlaceActivity: returns the point at the camera's target with its address.
 */
public class SearchPlaceMapActivity extends Activity implements OnMapReadyCallback {
	/**
	 * Null until onMapReady; choosePlace does nothing before then.
	 */
	private GoogleMap map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_place_map);
		
		MapView mapView = (MapView) findViewById(R.id.map_search_place);
		mapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Starts at the host's location; alone (no tab host) the map keeps its own camera.
		if (getParent() instanceof SearchPlaceActivity) {
			CommonUtils.moveCameraToLocation(map, ((SearchPlaceActivity) getParent()).getParaLocation());
		}
	}
	
	public void choosePlace(View view) {
		if (map == null || map.getCameraPosition().target == null)
			return;
		new AddressTask().execute(map.getCameraPosition().target);
	}
	
	private class AddressTask extends AsyncTask<LatLng, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
		 * so the UI thread sees the value.
		 */
		private LatLng latLng;
		
		@Override
		protected String doInBackground(LatLng... params) {
			latLng = params[0];
			try {
				List<Address> lstAddress = new Geocoder(SearchPlaceMapActivity.this).getFromLocation(latLng.latitude, latLng.longitude, 1);
				if (lstAddress != null && lstAddress.size() > 0 && lstAddress.get(0).getAddressLine(0) != null)
					return lstAddress.get(0).getAddressLine(0);
			} catch (Exception e) {
				// No service or no network: the coordinates below.
			}
			// Fallback text joining the two doubles: 12.5 and 100.25 give "12.5, 100.25".
			return latLng.latitude + ", " + latLng.longitude;
		}
		
		@Override
		protected void onPostExecute(String addr) {
			SearchPlaceListActivity.returnPlace(SearchPlaceMapActivity.this, latLng, addr);
		}
	}
}
