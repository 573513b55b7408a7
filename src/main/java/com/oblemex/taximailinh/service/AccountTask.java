/*
 * Runs one account web-service call on a background AsyncTask thread, picked by the service
 * string, and hands the outcome to an IAccountEventListener on the UI thread. doInBackground
 * stores the reply in result for login and register, and in contentResult for the other services.
 * onPostExecute reads the matching field for the same service, so both methods must branch on
 * identical strings.
 */
package com.oblemex.taximailinh.service;

import android.os.AsyncTask;

import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.utils.WSUtils;

public class AccountTask extends AsyncTask<String, String, String> {

	private IAccountEventListener listener;
	private User user;
	private String service;
	private LoginRegisterResult result;
	private String contentResult;
	
	public AccountTask(IAccountEventListener iListener, User user, String service) {
		this.listener = iListener;
		this.user = user;
		this.service = service;
	}
	
	@Override
	protected String doInBackground(String... message) {
		// With a null user no call is made, and onPostExecute still passes the unset null field to
		// the listener for the matching service.
		if (user != null) {
			if("login".equals(service)) {
				result = WSUtils.doLogin(user.getPhoneNo(), user.getPassword());
			} else if ("register".equals(service)) {
				result = WSUtils.doRegister(user);
			} else if ("resetPassword".equals(service)) {
				contentResult = WSUtils.doResetPassword(user);
			} else if ("verify".equals(service)) {
				contentResult = WSUtils.doVerifyPasscode(user);
			} else if ("getHistory".equals(service)) {
				contentResult = WSUtils.getTripHistory(user);
			} else if ("updateAccountInfo".equals(service)) {
				contentResult = WSUtils.updateAccountInfo(user);
			} else if ("changePassword".equals(service)) {
				contentResult = WSUtils.changePassword(user.getPhoneNo(), user.getPassword(), user.getNewPass());
			} else if ("updateRegId".equals(service)) {
				contentResult = WSUtils.updateRegId(user);
			}
		}
		// The return value is not used; results reach onPostExecute through the fields instead.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(String result) {
		if ("login".equals(service)) {
			listener.onLoginResult(this.result);
		}else if ("register".equals(service)) {
			listener.onRegisterResult(this.result);
		}else if ("resetPassword".equals(service)) {
			listener.onPasswordResetResult(this.contentResult);
		}else if("verify".equals(service)) {
			listener.onVerifyResult(this.contentResult);
		}else if("getHistory".equals(service)) {
			listener.onTripHistoryResult(this.contentResult);
		}else if("changePassword".equals(service)) {
			listener.onChangePassword(this.contentResult);
		}
	}
}
