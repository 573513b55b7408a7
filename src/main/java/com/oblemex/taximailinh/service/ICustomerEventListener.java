/*
 * Receives the feedback reply text from CustomerTask.
 */
package com.oblemex.taximailinh.service;

public interface ICustomerEventListener {
	void pushFeedbackCustomer(String request);
}
