/*
 * Holds the details of one taxi booking as plain getters and setters: phone number, driver id,
 * pickup and destination addresses and locations, order time, taxi type, notes, token and an
 * airport flag. The two location getters never return null, because each creates a placeholder on
 * its first read.
 */
package com.oblemex.taximailinh.model;

import android.location.Location;

import java.sql.Timestamp;

public class TaxiOrder {
	private String phonenumber;
	private String driverId;
	private String pickupAddress;
	private String toAddress;
	private Timestamp orderTime;
	private int taxiType;
	private String note;
	private String customerNote;
	private String token;
	private Location locationFrom;
	private Location locationTo;
	private boolean isAirport;
	public String getDriverId() {
		return driverId;
	}

	public void setDriverId(String driverId) {
		this.driverId = driverId;
	}

	public String getPhonenumber() {
		return phonenumber;
	}

	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public Timestamp getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(Timestamp orderTime) {
		this.orderTime = orderTime;
	}

	public int getTaxiType() {
		return taxiType;
	}

	public void setTaxiType(int taxiType) {
		this.taxiType = taxiType;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getCustomerNote() {
		return customerNote;
	}

	public void setCustomerNote(String customerNote) {
		this.customerNote = customerNote;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * When no location is set, this stores and returns a new Location at latitude 0 and longitude
	 * 0, so later reads return that same object. Calling setLocationFrom(null) brings the default
	 * back on the next read.
	 */
	public Location getLocationFrom() {
		if (locationFrom == null) {
			locationFrom = new Location("");
			locationFrom.setLatitude(0);
			locationFrom.setLongitude(0);
		}
		return locationFrom;
	}

	public void setLocationFrom(Location locationFrom) {
		this.locationFrom = locationFrom;
	}

	/**
	 * Same lazy default as getLocationFrom, kept separately for the destination.
	 */
	public Location getLocationTo() {
		if (locationTo == null) {
			locationTo = new Location("");
			locationTo.setLatitude(0);
			locationTo.setLongitude(0);
		}
		return locationTo;
	}
	
	public void setLocationTo(Location locationTo) {
		this.locationTo = locationTo;
	}

   public boolean isAirport() {
        return isAirport;
    }
    public void setIsAirport(boolean isAirport) {
        this.isAirport = isAirport;
    }
}
