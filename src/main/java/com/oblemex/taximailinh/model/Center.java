/*
 * Holds one call centre's name and phone number, filled through plain setters.
 */
package com.oblemex.taximailinh.model;

/**
 * A call centre: its name and the number to dial.
 */
public class Center {
	private String centerName;
	private String phoneNumber;

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
