/*
 * Receives the reply text from any PaymentTask service.
 */
package com.oblemex.taximailinh.service;

public interface IPaymentEventListener {
	void executePaymentTask(String result);
}
