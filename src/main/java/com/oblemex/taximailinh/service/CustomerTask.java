/*
 * Sends a customer feedback record in the background and returns the server's reply to an
 * ICustomerEventListener on the UI thread.
 */
package com.oblemex.taximailinh.service;

import android.os.AsyncTask;

import com.oblemex.taximailinh.model.CustomerFeedBack;
import com.oblemex.taximailinh.utils.WSUtils;

public class CustomerTask  extends AsyncTask<String, String, String> {

	private ICustomerEventListener listener;
	/**
	 * Starts as the constructor value and is replaced by the server reply.
	 */
	private String result;
	private String service;
	private CustomerFeedBack feedBack;
	public CustomerTask(ICustomerEventListener iListener,String result, String service, CustomerFeedBack customerFeedBack) {
		this.listener = iListener;
		this.result = result;
		this.service = service;
		this.feedBack = customerFeedBack;
	}
	
	@Override
	protected String doInBackground(String... request) {
		
		if ("push_feedbackCustomer".equals(service)) {
			this.result = WSUtils.pushFeedBackCustomer(feedBack);
			return "success";
		}
		
		// Any service other than push_feedbackCustomer returns errors, and onPostExecute then
		// skips the listener, so no callback arrives.
		return "errors";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String request) {
		if ("success".equals(request)) {
			listener.pushFeedbackCustomer(this.result);
		}
	}

}
