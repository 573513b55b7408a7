/*
 * Looks up places by the name the rider types and returns the one they tap. searchPlace trims the
 * text and starts SearchTask, which asks the Geocoder for up to five matches off the UI thread;
 * onPostExecute stores the addresses in lstAddress and lists their first lines. A tap reads the
 * address at the same position, so the rows and lstAddress must keep the same order. returnPlace
 * is shared with the map tab.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.oblemex.taximailinh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List tab of SearchPlaceActivity: finds addresses by name with the Geocoder and returns the
 * tapped one.
 */
public class SearchPlaceListActivity extends Activity {
	private EditText ettSearchPlace;
	private ListView lvwSearchPlace;
	
	/**
	 * Replaced whole by each search; row i of the list is always lstAddress.get(i).
	 */
	private List<Address> lstAddress = new ArrayList<Address>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_place_list);
		
		ettSearchPlace = (EditText) findViewById(R.id.ett_search_place);
		lvwSearchPlace = (ListView) findViewById(R.id.lvw_search_place);
		
		lvwSearchPlace.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = lstAddress.get(position);
				returnPlace(SearchPlaceListActivity.this, new LatLng(address.getLatitude(), address.getLongitude()), address.getAddressLine(0));
			}
		});
	}
	
	public void searchPlace(View view) {
		String text = ettSearchPlace.getText().toString().trim();
		// Blank or space-only input starts no search.
		if (text.length() == 0)
			return;
		new SearchTask().execute(text);
	}
	
	/**
	 * Hands the place to whoever started the search, through the tab host when there is one.
	 */
	static void returnPlace(Activity tab, LatLng latLng, String addr) {
		Intent intent = new Intent();
		intent.putExtra("PLACE_SELECTED_LATLNG", latLng);
		intent.putExtra("PLACE_SELECTED_ADDR", addr);
		// Inside a tab host, getParent is the host, so the result goes to the screen that started
		// the search; used alone, the tab answers by itself.
		Activity host = tab.getParent() != null ? tab.getParent() : tab;
		// Result code 100 is the one MainActivity.onActivityResult checks for.
		host.setResult(100, intent);
		host.finish();
	}
	
	private class SearchTask extends AsyncTask<String, Void, List<Address>> {
		@Override
		protected List<Address> doInBackground(String... params) {
			try {
				return new Geocoder(SearchPlaceListActivity.this).getFromLocationName(params[0], 5);
			} catch (Exception e) {
				// No service or no network: an empty list.
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(List<Address> result) {
			// A failed lookup shows an empty list, not the results of the previous search.
			lstAddress = result != null ? result : new ArrayList<Address>();
			List<String> lines = new ArrayList<String>();
			for (Address address : lstAddress) {
				lines.add(address.getAddressLine(0));
			}
			lvwSearchPlace.setAdapter(new ArrayAdapter<String>(SearchPlaceListActivity.this, android.R.layout.simple_list_item_1, lines));
		}
	}
}
