/*
 * Handles three flows started by AccountLoginActivity, chosen by the REQUEST_CODE extra: 2
 * registers an account, 3 asks the server to reset a password, and 4 checks a typed verification
 * code. onCreate sets the matching layout and looks up only that layout's fields, so each button
 * handler works only on its own layout. Registration and reset go through AccountTask and finish
 * in onRegisterResult or onPasswordResetResult, while verification is checked locally against the
 * VERIFY_CODE extra. Every success ends the activity with result code 100, the value the login
 * screen checks for.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.extend.CircleProgressDialog;
import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.AccountTask;
import com.oblemex.taximailinh.service.IAccountEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;

import java.util.Map;

public class AccountRegisterActivity extends Activity implements IAccountEventListener{
	
	private TextView ettUserName;
	private TextView ettUserPhone;
	private TextView ettUserEmail;
	private TextView ettUserPassword;
	private TextView ettUserPasswordConfirm;
	private TextView ettVerifyCode;
	/**
	 * 0 when the extra is missing, in which case no layout is set.
	 */
	private int requestCode;
	/**
	 * Null unless the activity was started with request 4.
	 */
	private String verifyCodeActual;
	
	private ProgressDialog dlgWaitingConfirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestCode = getIntent().getIntExtra("REQUEST_CODE", 0);
		verifyCodeActual = getIntent().getStringExtra("VERIFY_CODE");
		
		if (requestCode == 2) {
			/*-----neu request la dang ky----*/
			/*-----set layout for activity----*/
			setContentView(R.layout.activity_account_register);
			
			/*-----get user info from view----*/
			ettUserName = (TextView) findViewById(R.id.ett_user_name);
			ettUserPhone = (TextView) findViewById(R.id.ett_user_phone);
			ettUserEmail = (TextView) findViewById(R.id.ett_user_email);
			ettUserPassword = (TextView) findViewById(R.id.ett_user_password);
			ettUserPasswordConfirm = 
					(TextView) findViewById(R.id.ett_user_password_confirm);
		} else if (requestCode == 3) {
			/*-----neu request la quen mat khau----*/
			/*-----set layout for activity----*/
			setContentView(R.layout.activity_account_password_reset);
			
			/*-----get user info from view----*/
			ettUserPhone = (TextView) findViewById(R.id.ett_user_phone);
			
		} else if (requestCode == 4) {
			/*-----neu request la kich hoat tai khoan----*/
			/*-----set layout for activity----*/
			setContentView(R.layout.activity_account_verify);
			/*-----hien thi thong bao nhap ma kich hoat----*/
			CommonUtils.showToast(this, getResources().getString(R.string.inform_enter_verify_code));
			/*-----get user info from view----*/
			ettVerifyCode = (TextView) findViewById(R.id.ett_verify_code);
		}
	    /*----show back button in action bar----*/
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                bRet = true;
                break;
            default:
                bRet = super.onOptionsItemSelected(item);
        }
        
        return bRet;
    }
	
	/*-----This method is called when user click on register button----*/
    public void register(View v) {
    	// Name and email may be empty; only the phone and password are required, and the
    	// confirmation must match exactly after trimming. Example: " abc" and "abc" both trim to
    	// "abc" and pass.
    	User objUser;
    	/*-----get user info from view----*/
    	String userName = ettUserName.getText().toString().trim();
    	String userPhone = ettUserPhone.getText().toString().trim();
    	String userEmail = ettUserEmail.getText().toString().trim();
    	String userPass = ettUserPassword.getText().toString().trim();
    	String userPassConfirm = ettUserPasswordConfirm.getText().toString().trim();
 
    	/*-----check condition for user info----*/
    	if (CommonUtils.isEmpty(userPhone) || CommonUtils.isEmpty(userPass)) {
    		CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
    				getResources().getString(R.string.invalid_user_info));
    	} else if (!userPass.equals(userPassConfirm)) {
    		CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
    				getResources().getString(R.string.invalid_password_not_match));	
    	} else {
    		objUser = new User();
    		objUser.setName(userName);
    		objUser.setPhoneNo(userPhone);
    		objUser.setEmail(userEmail);
    		objUser.setPassword(userPass);
    		
    		/*-----save user info on server----*/
    		AccountTask accountTask=new AccountTask(this, objUser, "register");
			// The dialog shown next is dismissed in onRegisterResult whatever the outcome.
			accountTask.execute();
			
			/*-----show dialog to waiting user confirm and activate account----*/
			dlgWaitingConfirm 
					= new CircleProgressDialog(this, getResources().getString(R.string.loading_user_register));
			dlgWaitingConfirm.show();
    	}
    }
    
    public void resetPassword(View v) {
    	// Only the phone number is sent; onPasswordResetResult closes the dialog.
    	String userPhone = ettUserPhone.getText().toString().trim();
 
    	/*-----check condition for user info----*/
    	if (CommonUtils.isEmpty(userPhone)) {
    		CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
    				getResources().getString(R.string.invalid_phoneno));
    	} else {
    		User user = new User();
    		user.setPhoneNo(userPhone);
    		/*-----request server to reset the password----*/
    		AccountTask accountTask = 
    				new AccountTask(this, user, "resetPassword");
			accountTask.execute();
			
			/*-----show dialog while waiting for the server----*/
			dlgWaitingConfirm 
					= new CircleProgressDialog(this,
							getResources().getString(R.string.loading_user_reset_password));
			dlgWaitingConfirm.show();
    	}
    }
    
    public void verify(View v) {
    	// The typed text is compared untrimmed with the code from the intent, and a null expected
    	// code never matches. On success an empty Intent is returned with 100 so the caller's null
    	// check on data passes.
    	String verifyCodeInput = ettVerifyCode.getText().toString();
    	if (verifyCodeActual != null && verifyCodeActual.equals(verifyCodeInput)) {
    		/*-----send event to activity send user info----*/
			Intent intent=new Intent();
    		setResult(100, intent);
			finish();
    	} else {
    		CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
    				getResources().getString(R.string.invalid_verify_code));
    	}
    }
	
	/*-----This method receive the result from server----*/
	@Override
	public void onLoginResult(LoginRegisterResult result) {}
	
	/**
	 * On result 1, the form's fields go back as extras so the login screen can log in with them;
	 * USER_REG_ID is always empty and the login screen does not read it. On any failure the
	 * activity stays open so the form can be corrected.
	 */
	@Override
	public void onRegisterResult(LoginRegisterResult result) {
		if (dlgWaitingConfirm != null) {
			dlgWaitingConfirm.dismiss();
		}
		
		if (result != null && result.getResult() == 1) {
			/*-----send event to activity send user info----*/
			Intent intent=new Intent();
			
			intent.putExtra("USER_NAME", ettUserName.getText().toString());
			intent.putExtra("USER_PHONE_NO", ettUserPhone.getText().toString());
			intent.putExtra("USER_EMAIL", ettUserEmail.getText().toString());
			intent.putExtra("USER_PASSWORD", ettUserPassword.getText().toString());
			intent.putExtra("USER_REG_ID", "");
    		setResult(100, intent);
			finish();
    	} else if (result != null) {
    		CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
    				result.getErrorString());
    	} else {
    		CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
    				getResources().getString(R.string.network_not_enabled));
    	}
	}
	
	/**
	 * Success is read from the "result" key of the JSON reply. Otherwise a non-null reply shows
	 * its "errorString" value, and a null reply shows the network message.
	 */
	@Override
	public void onPasswordResetResult(String result) {
		if (dlgWaitingConfirm != null) {
			dlgWaitingConfirm.dismiss();
		}
		Map<String, Object> map = CommonUtils.convertJson2Map(result);
		if (CommonUtils.getValueInt(map, "result") == 1) {
			/*-----send event to activity send user info----*/
			Intent intent=new Intent();
			setResult(100, intent);
			finish();
		} else if (result != null) {
			CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
					CommonUtils.getValueString(map, "errorString"));
		} else {
			CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
					getResources().getString(R.string.network_not_enabled));
		}
	}

	/**
	 * Callbacks for flows this screen does not run are empty; verification is checked locally in
	 * verify.
	 */
	@Override
	public void onVerifyResult(String result) {}

	@Override
	public void onTripHistoryResult(String result) {}
	@Override
	public void onChangePassword(String result) {}

}
