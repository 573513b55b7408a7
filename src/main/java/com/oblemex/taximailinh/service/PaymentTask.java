/*
 * Runs one payment call chosen by service and passes the reply to an IPaymentEventListener on the
 * UI thread. CREATE fetches a payment form from phone and scheme, DELETE removes a method by
 * scheme, and GET_INFO fetches card info by phone.
 */
package com.oblemex.taximailinh.service;

import android.os.AsyncTask;

import com.oblemex.taximailinh.utils.WSUtils;

public class PaymentTask extends AsyncTask<String, String, String> {
	
	private IPaymentEventListener iListener;
	private String result;
	private String service;
	private String phone;
	private String scheme;
	public PaymentTask(IPaymentEventListener paymentListener,String result, String service, String phone, String scheme) {
		this.iListener = paymentListener;
		this.result = result;
		this.service = service;
		this.phone = phone;
		this.scheme = scheme;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... request) {
		
		if ("CREATE".equals(service)) {
			this.result = WSUtils.getFormPayment(phone,scheme);
		}else if("DELETE".equals(service)) {
			this.result = WSUtils.deletePaymentMethod(scheme);
		}else if("GET_INFO".equals(service)) {
			this.result = WSUtils.getInfoVisaCard(phone);
		}
		// Success is returned for every service, so the listener always fires. An unmatched
		// service hands back the result given to the constructor.
		return "success";
	}
	
	@Override
	protected void onPostExecute(String request) {
		if (request.equals("success")) {
			iListener.executePaymentTask(this.result);
		}
	}
}
