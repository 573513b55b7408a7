/*
 * A read-only taxi number and position; MainActivity.onChangeListCar draws one marker for each.
 */
package com.oblemex.taximailinh.model;

/**
 * One taxi of postTaxiPosition's lstTaxiResults (Gson, field names are the JSON keys).
 */
public class TaxiResult {
	private String taxiNumber;
	private double latitude;
	private double longitude;

	public String getTaxiNumber() {
		return taxiNumber;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
