/*
 * Lets the signed-in user change the password and register the device for push messages. Both
 * actions take the user kept by Env and pass it to AccountTask with an action name,
 * "changePassword" or "updateRegId". AccountTask answers through the IAccountEventListener
 * callbacks, and only onChangePassword acts on its answer here. changePassword takes a View, as a
 * click handler does. It checks the form locally before any request is sent and shows a waiting
 * dialog, which onChangePassword later dismisses. A successful change closes this screen and opens
 * the login screen.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.extend.CircleProgressDialog;
import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.AccountTask;
import com.oblemex.taximailinh.service.IAccountEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;

public class AccountChangePasswordActivity extends Activity implements IAccountEventListener{
	
	Button btnGenerateGcm, btnChangePassword;
	EditText edtOldPass, edtNewPass, edtConfirmPass;
	EditText edt_regId;
	/**
	 * Created in changePassword only when validation passes; onChangePassword dismisses it, so
	 * that callback expects a request sent from this screen.
	 */
	ProgressDialog dlgWaitingConfirm;
	
	GoogleCloudMessaging gcm;
	/**
	 * The last registration id returned by GoogleCloudMessaging, also copied onto the stored user.
	 */
	String regId;
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_change_password_layout);
		
		// Only the push button gets a listener here; the password fields are looked up later, each
		// time changePassword runs.
		btnGenerateGcm = (Button) findViewById(R.id.btnGenerateGcm);
		btnGenerateGcm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateRegId();
			}
		});
	}

	/*-----get a push id off the UI thread, keep it on the user and send it to the server----*/
	private void generateRegId() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// register is a blocking network call, so it runs in doInBackground rather than on
				// the UI thread.
				gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				return gcm.register(PROJECT_NUMBER);
			}

			@Override
			protected void onPostExecute(String id) {
				// onPostExecute runs on the UI thread: the id is written to the stored user
				// through Env first, then sent to the server with the "updateRegId" action.
				regId = id;
				User user = Env.getUser();
				user.setRegId(regId);
				Env.writeUser(AccountChangePasswordActivity.this, user);
				new AccountTask(AccountChangePasswordActivity.this, user, "updateRegId").execute();
			}
		}.execute();
	}

	public void changePassword(View view) {
		edtOldPass = (EditText) findViewById(R.id.edtOldPassword);
		edtNewPass = (EditText) findViewById(R.id.edtNewPassword);
		edtConfirmPass = (EditText) findViewById(R.id.edtConfirmPassword);
		
		User user = Env.getUser();
		// The request carries the new password through setNewPass, while the user's current
		// password stays in place for the old-password check.
		user.setNewPass(edtNewPass.getText().toString());
		String msg = validatePassWord(user, edtOldPass.getText().toString(),
				edtNewPass.getText().toString(), edtConfirmPass.getText().toString());
		
		// validatePassWord returns an empty string for an acceptable form and a message otherwise,
		// so emptiness decides between sending the request and showing a toast.
		if(CommonUtils.isEmpty(msg)){
			AccountTask accountTask = new AccountTask(this, user, "changePassword");
			accountTask.execute();
			
			dlgWaitingConfirm = new CircleProgressDialog(this, getResources().getString(R.string.loading_user_login));
			dlgWaitingConfirm.show();
		}else{
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Checks run in order and the first failure's message is returned: the old password must be
	 * present and equal to the stored one, the new password must be non-empty, and the
	 * confirmation must equal it. Example: a correct old password, new "abc" and confirm "abd"
	 * gives the confirm-mismatch message. A null user returns "" and so counts as valid.
	 */
	private String validatePassWord(User user, String oldPass, String newPass, String confirmNewPass){
		if(user==null)
			return "";
		if(CommonUtils.isEmpty(oldPass) 
				|| !CommonUtils.equals(user.getPassword(), oldPass) )
			return getResources().getString(R.string.notify_oldPassword_incorrect);
		if(CommonUtils.isEmpty(newPass) )
			return getResources().getString(R.string.notify_newPassword_incorrect);
		if(!CommonUtils.equals(newPass, confirmNewPass) )
			return getResources().getString(R.string.notify_confirmPass_incorrect);
		
		return "";
	}
		
	/**
	 * Finishes after starting login, so back does not return to the password form.
	 */
	private void gotoLoginActivity(){
		Intent intLogin = new Intent(this, AccountLoginActivity.class);
		startActivity(intLogin);
		finish();
	}
	
	/**
	 * Required by IAccountEventListener; all of these callbacks except onChangePassword are empty
	 * here.
	 */
	@Override
	public void onLoginResult(LoginRegisterResult result) {}
	@Override
	public void onRegisterResult(LoginRegisterResult result) {}
	@Override
	public void onTripHistoryResult(String result) {}
	@Override
	public void onVerifyResult(String result) {}
	@Override
	public void onPasswordResetResult(String result) {}
	@Override
	public void onChangePassword(String result) {
		// Closes the dialog from changePassword, then maps the reply: "1" opens login, null means
		// no answer and shows the network message, and any other text is reported as a wrong old
		// password.
		dlgWaitingConfirm.dismiss();
		/*-----the server answers "1" when the password is changed----*/
		if (CommonUtils.equals(result, "1")) {
			gotoLoginActivity();
			// The toast uses the application context, so it still shows after gotoLoginActivity
			// has finished this activity.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.notify_changePass_successfully), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(result == null
					? R.string.network_not_enabled : R.string.notify_oldPassword_incorrect), Toast.LENGTH_SHORT).show();
		}
	}


}
