/*
 * Collects a taxi request and posts it. The pickup address and location arrive in the starting
 * intent. pickupLocationTo opens SearchPlaceActivity for the destination, and onActivityResult
 * fills it in. Three buttons set carType. confirmRequest builds a TaxiOrder from the phone number,
 * both addresses, the current time, carType and the note, then runs a postTaxiOrder TaxiTask.
 * onPostOrderResult opens RequestTaxiDoneActivity when the reply's tripID is positive and
 * otherwise shows a warning.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.TaxiOrder;
import com.oblemex.taximailinh.model.TaxiResult;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.ITaxiEventListener;
import com.oblemex.taximailinh.service.TaxiTask;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;

import java.sql.Timestamp;
import java.util.ArrayList;

public class RequestTaxiActivity extends Activity implements ITaxiEventListener {
	private EditText ettLocationFrom;
	private EditText ettLocationTo;
	private EditText ettNote;
	
	private Button btnCarTypeAny;
	private Button btnCarType4Seat;
	private Button btnCarType7Seat;
	
	private Location locationFrom;
	private Location locationTo;
	
	/**
	 * 0 means any car, 1 four seats and 2 seven seats. The three button handlers set it, and it is
	 * sent as the order's taxi type.
	 */
	private int carType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_taxi);
		
		// The up arrow is handled in onOptionsItemSelected, which returns to the parent activity
		// in the same task.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
			
		ettLocationFrom = (EditText) findViewById(R.id.ett_location_from);
		ettLocationTo 	= (EditText) findViewById(R.id.ett_location_to);
		ettNote 		= (EditText) findViewById(R.id.ett_request_note);
		
		btnCarTypeAny 	= (Button) findViewById(R.id.button_car_type_any);
		btnCarType4Seat = (Button) findViewById(R.id.button_car_type_4seat);
		btnCarType7Seat = (Button) findViewById(R.id.button_car_type_7seat);
		
		// Starts with the any-car button highlighted, to match the carType of 0 set below.
		btnCarTypeAny.setBackgroundColor(getResources().getColor(R.color.darkgreen));
		btnCarTypeAny.setTextColor(getResources().getColor(R.color.white));
		
		carType = 0;
		// Kept so it can be handed on to the place search screen in pickupLocationTo.
		locationFrom = getIntent().getParcelableExtra("LOCATION_SEARCH");
		ettLocationFrom.setText(getIntent().getStringExtra("PLACE_SELECTED_ADDR"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
    protected void onStop() {	
        super.onStop();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
	
	public void pickupLocationTo(View view) {
		Intent intent = new Intent(this, SearchPlaceActivity.class);
		// Closes any activities above an existing SearchPlaceActivity in this task before it is
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LOCATION_SEARCH", locationFrom);
		// Request code 1 is the value onActivityResult checks for.
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request 1 with result code 100 is read; any other result leaves the destination
		// unchanged. The chosen LatLng becomes locationTo, and the address fills the destination
		// field.
		if (requestCode == 1 && resultCode == 100) {
			LatLng paraPlaceLatLng = data.getParcelableExtra("PLACE_SELECTED_LATLNG");
			String paraPlaceAddr = data.getStringExtra("PLACE_SELECTED_ADDR");
			locationTo = new Location("");
			locationTo.setLatitude(paraPlaceLatLng.latitude);
			locationTo.setLongitude(paraPlaceLatLng.longitude);
			ettLocationTo.setText(paraPlaceAddr);
		}
	}
	
	/**
	 * Each car type handler gives its own button a dark green background and white text. It resets
	 * the other two buttons to the outlined drawable and black text.
	 */
	public void setCarTypeAny(View view) {
		btnCarTypeAny.setBackgroundColor(getResources().getColor(R.color.darkgreen));
		btnCarType4Seat.setBackgroundResource(R.drawable.textedit_green_white);
		btnCarType7Seat.setBackgroundResource(R.drawable.textedit_green_white);
		
		btnCarTypeAny.setTextColor(getResources().getColor(R.color.white));
		btnCarType4Seat.setTextColor(getResources().getColor(R.color.black));
		btnCarType7Seat.setTextColor(getResources().getColor(R.color.black));	
		
		carType = 0;
	}
	
	public void setCarType4Seat(View view) {
		btnCarTypeAny.setBackgroundResource(R.drawable.textedit_green_white);
		btnCarType4Seat.setBackgroundColor(getResources().getColor(R.color.darkgreen));
		btnCarType7Seat.setBackgroundResource(R.drawable.textedit_green_white);
		
		btnCarTypeAny.setTextColor(getResources().getColor(R.color.black));
		btnCarType4Seat.setTextColor(getResources().getColor(R.color.white));
		btnCarType7Seat.setTextColor(getResources().getColor(R.color.black));	
		
		carType = 1;
	}
	
	public void setCarType7Seat(View view) {
		btnCarTypeAny.setBackgroundResource(R.drawable.textedit_green_white);
		btnCarType4Seat.setBackgroundResource(R.drawable.textedit_green_white);
		btnCarType7Seat.setBackgroundColor(getResources().getColor(R.color.darkgreen));
		
		btnCarTypeAny.setTextColor(getResources().getColor(R.color.black));
		btnCarType4Seat.setTextColor(getResources().getColor(R.color.black));
		btnCarType7Seat.setTextColor(getResources().getColor(R.color.white));	
		
		carType = 2;
	}
	
	public void confirmRequest(View view) {
		String fromAddr = ettLocationFrom.getText().toString();
		
		// A blank or whitespace-only pickup address returns without sending anything. The
		// destination and note are not checked and may be empty.
		if (fromAddr == null || "".equals(fromAddr.trim()))
			return;
		User user = Env.getUser();
		TaxiOrder taxiOrder = new TaxiOrder();
		taxiOrder.setPhonenumber(user.getPhoneNo());
		taxiOrder.setPickupAddress(ettLocationFrom.getText().toString());
		taxiOrder.setToAddress(ettLocationTo.getText().toString());
		// The order time is the device clock at the moment of confirming.
		taxiOrder.setOrderTime(new Timestamp(System.currentTimeMillis()));
		taxiOrder.setTaxiType(carType);
		taxiOrder.setNote(ettNote.getText().toString());
		
		// Posts the order with the postTaxiOrder action and passes this activity along with it.
		new TaxiTask(this, taxiOrder, "postTaxiOrder").execute();
	}

	/**
	 * The car-list and driver-info callbacks have empty bodies on this screen.
	 */
	@Override
	public void onChangeListCar(ArrayList<TaxiResult> lstTaxiResult) {
		
	}

	@Override
	public void onPostOrderResult(String postOrderResult) {
		try {
			JsonParser jsonParser = new JsonParser();
			JsonElement el = jsonParser.parse(postOrderResult);
			// A tripID above 0 means the order was accepted. No reply, malformed JSON or a missing
			// tripID throws and is caught below, where the same warning is shown.
			if (el.getAsJsonObject().get("tripID").getAsInt() > 0) {
				Intent intent = new Intent(this, RequestTaxiDoneActivity.class);
				startActivity(intent);
			} else {
				CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.network_not_enabled));
			}
		} catch (Exception e) {
			CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), getResources().getString(R.string.network_not_enabled));
		}
	}

	@Override
	public void onGetDriverInfo(String driverInfo) {
		
	}

}
