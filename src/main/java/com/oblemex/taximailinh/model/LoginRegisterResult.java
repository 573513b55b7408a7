/*
 * A read-only reply to login or register, filled by Gson from the JSON keys with the same names.
 */
package com.oblemex.taximailinh.model;

/**
 * The server's reply to login and register, read by Gson.
 */
public class LoginRegisterResult {
	private int result;
	private String userName;
	private String userEmail;
	private String avatar;
	private String regId;
	private String errorString;

	public int getResult() {
		return result;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRegId() {
		return regId;
	}

	public String getErrorString() {
		return errorString;
	}
}
