/*
 * A mutable account record that Env turns into Gson JSON in the preferences and reads back. Env
 * overwrites deviceUUID on every read and write with the value made for this install, so any other
 * value set here does not survive.
 */
package com.oblemex.taximailinh.model;

/**
 * The rider signed in on this device; Env keeps it as Gson JSON in the preferences.
 */
public class User {
	private String name;
	private String phoneNo;
	private String email;
	private String password;
	private String newPass;
	private String avatar;
	private String regId;
	private String deviceUUID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewPass() {
		return newPass;
	}

	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	/**
	 * Env.readUser and Env.writeUser call this with the install's UUID.
	 */
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
}
