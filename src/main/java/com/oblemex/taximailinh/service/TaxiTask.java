/*
 * Runs one taxi-related web call in the background, chosen by the service string, and reports to
 * an ITaxiEventListener on the UI thread. Each constructor fills only the input that some services
 * read: a Location for postTaxiPosition, a TaxiOrder for postTaxiOrder and get_driver_info, and a
 * Driver for phoneLog. The other inputs stay null.
 */
package com.oblemex.taximailinh.service;

import android.location.Location;
import android.os.AsyncTask;

import com.oblemex.taximailinh.model.Driver;
import com.oblemex.taximailinh.model.TaxiOrder;
import com.oblemex.taximailinh.model.TaxiResult;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.WSUtils;

import java.util.ArrayList;

public class TaxiTask extends AsyncTask<String, Void, Void> {
	private ITaxiEventListener listener;
	private Location location;
	private ArrayList<TaxiResult> lstTaxiResult;
	private String service;
	private TaxiOrder taxiOrder;
	private String resultContent;
	private Driver driver;
	private int carType;
	
	public TaxiTask(ITaxiEventListener iListener, Location loc, String service) {
		this.listener = iListener;
		this.location = loc;
		this.service = service;
	}
	
	public TaxiTask(ITaxiEventListener iListener, TaxiOrder taxiOrder, String service) {
		this.listener = iListener;
		this.taxiOrder = taxiOrder;
		this.service = service;
		
	}
	
	public TaxiTask(ITaxiEventListener iListener, Driver driver, String service) {
		this.listener = iListener;
		this.driver = driver;
		this.service = service;
	}
	
	public TaxiTask(ITaxiEventListener iListener, int type, String service) {
		this.listener = iListener;
		this.carType = type;
		this.service = service;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... urls) {

		if ("postTaxiPosition".equals(service)) {
			lstTaxiResult = (ArrayList<TaxiResult>) WSUtils.getListCar(location);
		} else if ("postTaxiOrder".equals(service)) {
			resultContent = WSUtils.postTaxiOrder(taxiOrder);
		}else if ("postTaxiType".equals(service)) {
			
		}else if ("get_driver_info".equals(service)) {
			// Reads the driver id from taxiOrder, so this service needs the TaxiOrder constructor;
			// with any other constructor taxiOrder is null and this line throws.
			resultContent = WSUtils.getDriverInfo(taxiOrder.getDriverId());
		}else if ("phoneLog".equals(service)) {
			// The caller's phone number comes from the global user held by Env, and the driver's
			// number and taxi number come from the Driver constructor argument.
			resultContent = WSUtils.logPhoneCall(Env.getUser().getPhoneNo(), driver.getPhoneNumber(), driver.getTaxiNumber());
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void params) {
		// Only three services have a listener callback here. The shared resultContent field
		// carries the reply for both postTaxiOrder and get_driver_info.
		if ("postTaxiPosition".equals(service)) {
			listener.onChangeListCar(lstTaxiResult);
		} else if ("postTaxiOrder".equals(service)) {
			listener.onPostOrderResult(resultContent);
		}else if ("get_driver_info".equals(service)) {
		    listener.onGetDriverInfo(resultContent);
		}
	}
}
