/*
 * Callbacks that AccountTask invokes on the UI thread, one per account service, each carrying a
 * parsed result or raw reply text.
 */
package com.oblemex.taximailinh.service;

import com.oblemex.taximailinh.model.LoginRegisterResult;

public interface IAccountEventListener {
	void onLoginResult(LoginRegisterResult result);
	void onRegisterResult(LoginRegisterResult result);
	void onVerifyResult(String json);
	void onPasswordResetResult(String json);
	void onTripHistoryResult(String json);
	void onChangePassword(String result);
}
