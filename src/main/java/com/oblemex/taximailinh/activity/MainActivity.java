/*
 * Runs the rider's main screen: it tracks where the rider is, marks taxis nearby on the map,
 * prices a route to a chosen destination, and books, follows, calls, cancels and rates a trip.
 * Location fixes flow from LocationManager into onLocationChanged, which moves the camera, reports
 * the point over the socket through ClientCommand and asks TaxiTask for the taxis around it.
 * Replies come back through two listener interfaces, TaxiTask results and ServerCommand socket
 * replies, and both redraw the markers and labels. A destination picked in SearchPlaceActivity
 * returns in onActivityResult, and DirectionTask turns it into a route length that showFare prices
 * for the chosen car type. Trip state lives in Env, so showTrip reads it again on every resume.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.Driver;
import com.oblemex.taximailinh.model.TaxiOrder;
import com.oblemex.taximailinh.model.TaxiResult;
import com.oblemex.taximailinh.service.IServerEventListener;
import com.oblemex.taximailinh.service.ITaxiEventListener;
import com.oblemex.taximailinh.service.TaxiTask;
import com.oblemex.taximailinh.utils.ClientCommand;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.ServerCommand;
import com.oblemex.taximailinh.utils.SocketUtils;
import com.oblemex.taximailinh.utils.WSUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The map at the rider, the taxis near, the booking form and the running trip. Trip replies come
 * over the socket through ServerCommand; Env holds the current trip and the payment token.
 */
public class MainActivity extends Activity implements LocationListener, OnMapReadyCallback,
		ITaxiEventListener, IServerEventListener {
	/**
	 * Null until onMapReady runs; the marker code checks for that before drawing.
	 */
	private GoogleMap map;
	private EditText ettLocationFrom;
	private EditText ettLocationTo;
	private EditText ettNote;
	private TextView tvTaxiCount;
	private TextView tvEstimate;
	private TextView tvFare;
	private TextView tvPayment;
	private TextView tvTripStatus;
	private TextView tvDriver;
	private View llTrip;
	private View llRating;
	private RatingBar rbTrip;
	/**
	 * A button's place in this array is the carType value it selects, so the order here must match
	 * the numbering documented on carType.
	 */
	private Button[] btnCarTypes;

	/**
	 * The rider's last known point, the pickup of a new trip.
	 */
	private Location location;
	/**
	 * The destination returned by SearchPlaceActivity, null until one is chosen; buildOrder sends
	 * it as it is.
	 */
	private Location locationTo;
	/**
	 * 0 = any car, 1 = 4 seats, 2 = 7 seats, 3 = airport.
	 */
	private int carType;
	/**
	 * Route length in metres to the chosen destination; 0 until the route is known.
	 */
	private int distance;
	/**
	 * Set only by onGetDriverInfo when the reply carries a phone number; callDriver does nothing
	 * while it is null.
	 */
	private Driver driver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Env.setApplication(getApplication());

		ettLocationFrom = (EditText) findViewById(R.id.ett_main_from);
		ettLocationTo 	= (EditText) findViewById(R.id.ett_main_to);
		ettNote 		= (EditText) findViewById(R.id.ett_main_note);
		tvTaxiCount 	= (TextView) findViewById(R.id.tv_taxi_count);
		tvEstimate 		= (TextView) findViewById(R.id.tv_estimate);
		tvFare 			= (TextView) findViewById(R.id.tv_fare);
		tvPayment 		= (TextView) findViewById(R.id.tv_payment);
		tvTripStatus 	= (TextView) findViewById(R.id.tv_trip_status);
		tvDriver 		= (TextView) findViewById(R.id.tv_driver);
		llTrip 			= findViewById(R.id.ll_trip);
		llRating 		= findViewById(R.id.ll_rating);
		rbTrip 			= (RatingBar) findViewById(R.id.rb_trip);
		btnCarTypes = new Button[] {(Button) findViewById(R.id.btn_main_type_any),
				(Button) findViewById(R.id.btn_main_type_4seat),
				(Button) findViewById(R.id.btn_main_type_7seat),
				(Button) findViewById(R.id.btn_main_type_airport)};
		for (int i = 0; i < btnCarTypes.length; i++) {
			// The labels come from CommonUtils.getCarType with the same index, so each label stays
			// paired with the carType it selects.
			btnCarTypes[i].setText(CommonUtils.getCarType(this, i));
		}
		// carType is still 0 at this point, so the "any car" button starts highlighted.
		showCarType();

		((MapView) findViewById(R.id.map_main)).getMapAsync(this);

		// The socket: replies reach this screen through ServerCommand (listener set in onResume,
		// which runs before any reply posted to the UI thread).
		SocketUtils.startServerMessageThread();
		ClientCommand.doLogin();
		// the server starts from the car type shown
		ClientCommand.changeCarType(carType);

		// The rider's point: the last known one at once, then each update.
		CommonUtils.checkLocationService(this);
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPS is tried before network, and the last known point is used only while location is
		// still null, so a GPS fix keeps the network one from replacing it.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (lm.isProviderEnabled(provider)) {
				Location last = lm.getLastKnownLocation(provider);
				if (location == null && last != null) {
					onLocationChanged(last);
				}
				// Updates are asked from every enabled provider, at most one every 10000 ms and
				// only after a 10 m move.
				lm.requestLocationUpdates(provider, 10000, 10, this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ServerCommand keeps a single listener, so it is set again each time this screen comes
		// back to the front.
		ServerCommand.setListener(this);
		// Payment and trip panels are redrawn from Env, since they may have changed while another
		// screen was in front.
		showPayment();
		showTrip();
	}

	@Override
	protected void onDestroy() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.action_request_taxi:
				intent = new Intent(this, RequestTaxiActivity.class);
				// Passes the current pickup point, which may still be null, and the pickup text as
				// typed to the request form.
				intent.putExtra("LOCATION_SEARCH", location);
				intent.putExtra("PLACE_SELECTED_ADDR", ettLocationFrom.getText().toString());
				break;
			case R.id.action_history:
				intent = new Intent(this, HistoryActivity.class);
				break;
			case R.id.action_payment:
				// "false": the list only manages the cards here
				Env.actionSelectPayment = "false";
				intent = new Intent(this, PaymentListActivity.class);
				break;
			case R.id.action_call_center:
				intent = new Intent(this, ListCenterActivity.class);
				break;
			case R.id.action_feedback:
				intent = new Intent(this, FeebBackCustomerActivity.class);
				break;
			case R.id.action_account:
				intent = new Intent(this, AccountInfoActivity.class);
				break;
			case R.id.action_help:
				intent = new Intent(this, HelpActivity.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		startActivity(intent);
		return true;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		CommonUtils.moveCameraToLocation(map, location);
	}

	@Override
	public void onLocationChanged(Location loc) {
		location = loc;
		// The map may still be null here; onMapReady later centres on whatever location holds by
		// then.
		CommonUtils.moveCameraToLocation(map, loc);
		ClientCommand.updateRiderLocation(loc.getLongitude(), loc.getLatitude());
		// Each fix also asks TaxiTask for the taxis around it; that list arrives in
		// onChangeListCar.
		new TaxiTask(this, loc, "postTaxiPosition").execute();
		try {
			// The reverse lookup runs on the UI thread and asks for one match; its first address
			// line overwrites whatever the pickup field held, including typed text.
			List<Address> addresses = new Geocoder(this).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
				ettLocationFrom.setText(addresses.get(0).getAddressLine(0));
			}
		} catch (Exception e) {
			// no address found: the rider types the pickup
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onChangeListCar(ArrayList<TaxiResult> lstTaxiResult) {
		if (map != null) {
			// Removes every marker, including those onDriversResult drew, so the map shows only
			// this list.
			map.clear();
			for (TaxiResult taxi : lstTaxiResult) {
				map.addMarker(new MarkerOptions()
						.position(new LatLng(taxi.getLatitude(), taxi.getLongitude()))
						.title(taxi.getTaxiNumber()));
			}
		}
		// The plural resource picks its wording from the count, which is also passed as the format
		// argument, so 1 and 3 get different texts.
		tvTaxiCount.setText(getResources().getQuantityString(R.plurals.main_taxis_near,
				lstTaxiResult.size(), lstTaxiResult.size()));
	}

	@Override
	public void onPostOrderResult(String result) {
	}

	@Override
	public void onGetDriverInfo(String result) {
		try {
			Driver info = new Gson().fromJson(result, Driver.class);
			// A reply without a phone number is ignored, and any driver shown earlier stays.
			if (info != null && info.getPhoneNumber() != null) {
				driver = info;
				tvDriver.setText(getString(R.string.main_driver, driver.getName(),
						driver.getPhoneNumber(), driver.getTaxiNumber()));
			}
		} catch (Exception e) {
			// not a driver: nothing shown
		}
	}

	@Override
	public void onDriversResult(List<Driver> drivers, double timeEstimate) {
		if (map != null) {
			// Also clears the taxi markers from onChangeListCar; whichever reply comes last
			// decides what the map shows.
			map.clear();
			for (Driver d : drivers) {
				map.addMarker(new MarkerOptions().position(new LatLng(d.getLatitude(), d.getLongitude())).title(d.getName()));
			}
		}
		if (drivers.isEmpty()) {
			tvEstimate.setText(R.string.main_no_taxi);
		} else {
			// The estimate is rounded up to a whole number, so 2.1 is shown as 3.
			tvEstimate.setText(getString(R.string.main_estimate, (int) Math.ceil(timeEstimate)));
		}
	}

	@Override
	public void onTripResult(Map<String, Object> trip) {
		// ServerCommand has already written the trip into Env, so showTrip sees the new state.
		showTrip();
		String driverId = CommonUtils.getValueString(trip, "driver_id");
		// An empty driver_id skips the lookup; otherwise the driver's details are fetched by
		// TaxiTask and arrive in onGetDriverInfo.
		if (!"".equals(driverId)) {
			TaxiOrder order = new TaxiOrder();
			order.setDriverId(driverId);
			new TaxiTask(this, order, "get_driver_info").execute();
		}
	}

	public void setCarType(View view) {
		// The tapped button's index in btnCarTypes becomes the car type: the third button gives 2,
		// the 7-seat type.
		carType = Arrays.asList(btnCarTypes).indexOf(view);
		showCarType();
		// The fare is worked out again for the new type from the route length already fetched.
		showFare();
		ClientCommand.changeCarType(carType);
	}

	/**
	 * The selected car type in darkgreen, the others plain, as on the request form.
	 */
	private void showCarType() {
		for (int i = 0; i < btnCarTypes.length; i++) {
			if (i == carType) {
				btnCarTypes[i].setBackgroundColor(getResources().getColor(R.color.darkgreen));
				btnCarTypes[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				btnCarTypes[i].setBackgroundResource(R.drawable.textedit_green_white);
				btnCarTypes[i].setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	public void pickupLocationTo(View view) {
		Intent intent = new Intent(this, SearchPlaceActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("LOCATION_SEARCH", location);
		// Request code 1 links this search to the check in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a place picked in the search screens counts (request 1, result 100); leaving them
		// any other way changes nothing.
		if (requestCode == 1 && resultCode == 100) {
			LatLng placeLatLng = data.getParcelableExtra("PLACE_SELECTED_LATLNG");
			locationTo = new Location("");
			locationTo.setLatitude(placeLatLng.latitude);
			locationTo.setLongitude(placeLatLng.longitude);
			ettLocationTo.setText(data.getStringExtra("PLACE_SELECTED_ADDR"));
			CommonUtils.zoomCamera(map, 100, location, locationTo);
			if (location != null) {
				// With no pickup point there is no route, so no fare either.
				new DirectionTask().execute(new LatLng(location.getLatitude(), location.getLongitude()), placeLatLng);
			}
			// a running trip takes the new destination
			if (!CommonUtils.isEmpty(Env.currentTripId) && Env.currentTripStatus >= 1 && Env.currentTripStatus <= 3) {
				ClientCommand.updateTripInfo(buildOrder());
			}
		}
	}

	/**
	 * Fetches the route off the UI thread, then shows the fare for its length.
	 */
	private class DirectionTask extends AsyncTask<LatLng, Void, String> {
		@Override
		protected String doInBackground(LatLng... points) {
			return WSUtils.getDirection(points[0], points[1], "json");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// The length is read from routes[0].legs[0].distance.value; a null reply, an empty
				// array or a missing key throws and lands in the catch.
				JsonObject leg = new JsonParser().parse(result).getAsJsonObject()
						.getAsJsonArray("routes").get(0).getAsJsonObject()
						.getAsJsonArray("legs").get(0).getAsJsonObject();
				// In metres, as the distance field states: 5.3 km arrives as 5300.
				distance = leg.getAsJsonObject("distance").get("value").getAsInt();
				showFare();
			} catch (Exception e) {
				// no route: no fare shown
			}
		}
	}

	private void showFare() {
		// While no route is known distance stays 0, and the fare label keeps its old text.
		if (distance > 0) {
			tvFare.setText(getString(R.string.main_fare,
					CommonUtils.formatNumber2String(CommonUtils.calculateFare(carType, distance), true)));
		}
	}

	/**
	 * Cash, or the chosen card masked as the payment list shows it.
	 */
	private void showPayment() {
		// An empty token means cash, and any other token is shown masked.
		String token = Env.readToken();
		if (CommonUtils.isEmpty(token)) {
			tvPayment.setText(getString(R.string.main_payment, getString(R.string.cash_payment)));
		} else {
			tvPayment.setText(getString(R.string.main_payment, CommonUtils.maskCardNo(token)));
		}
	}

	public void selectPayment(View view) {
		// "true": a tap in the list picks the ride's payment and comes back here
		Env.actionSelectPayment = "true";
		startActivity(new Intent(this, PaymentListActivity.class));
	}

	/**
	 * Reads the form and the shared state at the moment of the call; location and locationTo may
	 * still be null, and Env must already hold the user.
	 */
	private TaxiOrder buildOrder() {
		TaxiOrder order = new TaxiOrder();
		order.setPhonenumber(Env.getUser().getPhoneNo());
		order.setPickupAddress(ettLocationFrom.getText().toString());
		order.setToAddress(ettLocationTo.getText().toString());
		order.setLocationFrom(location);
		order.setLocationTo(locationTo);
		order.setNote(ettNote.getText().toString());
		order.setOrderTime(new Timestamp(System.currentTimeMillis()));
		order.setTaxiType(carType);
		// The airport flag follows from car type 3 and is not a separate choice.
		order.setIsAirport(carType == 3);
		// The token picked in the payment list; empty means cash, as showPayment shows it.
		order.setToken(Env.readToken());
		return order;
	}

	public void bookTaxi(View view) {
		// Only the pickup address is required, as on the request form.
		if (CommonUtils.isEmpty(ettLocationFrom.getText().toString())) {
			return;
		}
		// The outcome returns over the socket as a trip reply and reaches onTripResult.
		ClientCommand.requestTrip(buildOrder());
	}

	/**
	 * The trip panel, shown while Env holds a trip; the rating only once it is done.
	 */
	private void showTrip() {
		// The panel follows Env.currentTripId, which ServerCommand writes.
		llTrip.setVisibility(CommonUtils.isEmpty(Env.currentTripId) ? View.GONE : View.VISIBLE);
		// Status 4 is the only one that shows the rating bar.
		llRating.setVisibility(Env.currentTripStatus == 4 ? View.VISIBLE : View.GONE);
		tvTripStatus.setText(CommonUtils.getTripStatus(this, Env.currentTripStatus));
	}

	public void trackTrip(View view) {
		ClientCommand.requestTracking();
	}

	public void callDriver(View view) {
		if (driver == null) {
			return;
		}
		// The call is logged through TaxiTask before dialling.
		new TaxiTask(this, driver, "phoneLog").execute();
		// ACTION_CALL dials at once, with no dialer to confirm, and needs the CALL_PHONE
		// permission.
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + driver.getPhoneNumber())));
	}

	public void cancelTrip(View view) {
		ClientCommand.cancelTrip();
	}

	public void rateTrip(View view) {
		// Sends the stars as shown on the bar, as a float.
		ClientCommand.ratingTrip(rbTrip.getRating());
	}
}
