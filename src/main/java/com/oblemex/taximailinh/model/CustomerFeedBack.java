/*
 * A feedback record that cannot change after construction: the sender kind, the sender's phone
 * number, a score and a comment.
 */
package com.oblemex.taximailinh.model;

/**
 * A rider's rating and comment, sent by WSUtils.pushFeedBackCustomer.
 */
public class CustomerFeedBack {
	/**
	 * The sender kind, such as Constants.TYPE_APP_USER.
	 */
	private int type;
	private String phoneNo;
	private double point;
	private String content;

	public CustomerFeedBack(int type, String phoneNo, double point, String content) {
		this.type = type;
		this.phoneNo = phoneNo;
		this.point = point;
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public double getPoint() {
		return point;
	}

	public String getContent() {
		return content;
	}
}
