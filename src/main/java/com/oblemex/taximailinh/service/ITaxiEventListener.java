/*
 * Callbacks from TaxiTask for the nearby car list, the order reply and driver info.
 */
package com.oblemex.taximailinh.service;

import com.oblemex.taximailinh.model.TaxiResult;

import java.util.ArrayList;

public interface ITaxiEventListener {
	void onChangeListCar(ArrayList<TaxiResult> taxi);
	void onPostOrderResult(String result);
	void onGetDriverInfo(String result);
}
