/*
 * A driver's name, phone number, taxi number and position, read-only once Gson has filled it.
 */
package com.oblemex.taximailinh.model;

/**
 * A driver as the socket's drivers reply and get_driver_info send it (Gson, field names are the
 * JSON keys).
 */
public class Driver {
	private String name;
	private String phoneNumber;
	private String taxiNumber;
	/**
	 * With longitude, the marker position used in MainActivity.onDriversResult.
	 */
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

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
