/*
 * Serves as the entry screen. It either logs in again quietly with the user stored through Env or
 * shows a phone and password form. Registration, password reset and account verification are run
 * through AccountRegisterActivity with request codes 2, 3 and 4, and all three report success with
 * result code 100. Server calls are AccountTasks named "login" or "verify", answered in
 * onLoginResult and onVerifyResult. objUser carries the user through these steps and is stored
 * only after a full success: for a user not yet stored, that means after verification, unless a
 * password reset came first in this activity.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.extend.CircleProgressDialog;
import com.oblemex.taximailinh.extend.RippleBackground;
import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.AccountTask;
import com.oblemex.taximailinh.service.IAccountEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;

public class AccountLoginActivity extends Activity implements IAccountEventListener {

	private EditText ettUserPhone;
	private EditText ettUserPassword;
	private LinearLayout llLogin;
	private ProgressDialog dlgWaitingConfirm;
	/**
	 * The user of the current attempt: the stored user, one built from the form, or one built from
	 * the registration result.
	 */
	private User objUser;
	/**
	 * The code the server returned for the verify action; it is passed to AccountRegisterActivity,
	 * which compares the typed code against it.
	 */
	private String verifyCodeActual;
	private boolean isResetPassword = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*-----save application----*/
		Env.setApplication(getApplication());
		
		/*-----Check internet connection, if there is no connection, 
		 * go to ErrorConnectionActivity*/
		if (!CommonUtils.isConnectInternet()) {
			gotoErrorConnectionActivity();
			// Returning here means no layout is set and no request is started when the network is
			// down.
			return;
		}
		
		objUser = Env.readUser(this);
		if (objUser == null) {
			/*-----neu chua ton tai user trong bo nho he thong thi phai login
			 * tren giao dien dang nhap*/
			setLoginView();
		} else {
			/*-----neu ton tai user thi xoa giao dien dang nhap va 
			 * goi den ham dang nhap de kiem tra lai thong tin*/
			/*-----Hien thi man hinh hieu ung Ripple loading*/
			setContentView(R.layout.ripple_background);
			// The quiet login shows no progress dialog, which is why every dismiss in the
			// callbacks first checks dlgWaitingConfirm for null.
			getActionBar().hide();
			RippleBackground rippleBackground =(RippleBackground)findViewById(R.id.content);
	        rippleBackground.startRippleAnimation();
			doLogin(objUser);
		}
	}
	
	/**
	 * Can run twice: from onCreate, and again from onLoginResult when a quiet login fails,
	 * replacing the ripple layout with the form.
	 */
	private void setLoginView() {
		setContentView(R.layout.activity_account_login);
		getActionBar().show();
		
		ettUserPhone = (EditText) findViewById(R.id.ett_user_phone);
		ettUserPassword = (EditText) findViewById(R.id.ett_user_password);
		
		/*-----set drawable color----*/
		int iColor = getResources().getColor(R.color.darkgreen);
		Drawable dwaPhone = getResources().getDrawable(R.drawable.phone_16);
		dwaPhone.setColorFilter(iColor, PorterDuff.Mode.SRC_IN);
		ettUserPhone.setCompoundDrawablesWithIntrinsicBounds( dwaPhone, null, null, null );
		
		Drawable dwaKey = getResources().getDrawable(R.drawable.key_16);
		dwaKey.setColorFilter(iColor, PorterDuff.Mode.SRC_IN);
		ettUserPassword.setCompoundDrawablesWithIntrinsicBounds( dwaKey, null, null, null );
		
		llLogin = (LinearLayout) findViewById(R.id.ll_login);
	}
	
	public void login(View view) {
		objUser = new User();
		// The form values are sent as typed, with no local check for empty fields.
		objUser.setPhoneNo(ettUserPhone.getText().toString());		
		objUser.setPassword(ettUserPassword.getText().toString());
		
		doLogin(objUser);
		
		/*-----Hien thi doi thoai cho nguoi dung ----*/
		dlgWaitingConfirm = 
				new CircleProgressDialog(this,
						getResources().getString(R.string.loading_user_login));
		dlgWaitingConfirm.show();
	}
	
	public void register(View view) {
		gotoRegisterActivity(2);
	}
	
	public void passwordForgot(View view) {
		gotoRegisterActivity(3);
	}
	
	private void doLogin(User objUser) {
		AccountTask accountTask = new AccountTask(this, objUser, "login");
		accountTask.execute();
	}
	
	private void goToMainActivity() {
		Intent intMainActivity = new Intent(this, MainActivity.class);
		startActivity(intMainActivity);
		finish();
	}
	
	/*-----request codes: 2 = register, 3 = password reset, 4 = verify----*/
	private void gotoRegisterActivity(int iRequestCode) {
		Intent intRegisterActivity = 
				new Intent(this, AccountRegisterActivity.class);
		intRegisterActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// REQUEST_CODE selects the layout in AccountRegisterActivity; the expected verify code is
		// added only for request 4.
		intRegisterActivity.putExtra("REQUEST_CODE", iRequestCode);
		if (iRequestCode == 4) {
			intRegisterActivity.putExtra("VERIFY_CODE", verifyCodeActual);	
		}
		
		startActivityForResult(intRegisterActivity, iRequestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each case needs result code 100 and a non-null Intent, so AccountRegisterActivity
		// returns an empty Intent even for reset and verify. For request 4 the pending objUser is
		// then stored and the main screen opens.
		if (data != null) {
			if (requestCode == 2 && resultCode == 100) {
				objUser = new User();
				objUser.setName(data.getStringExtra("USER_NAME"));
				objUser.setPhoneNo(data.getStringExtra("USER_PHONE_NO"));
				objUser.setEmail(data.getStringExtra("USER_EMAIL"));
				objUser.setPassword(data.getStringExtra("USER_PASSWORD"));
				
				/*-----dang nhap khi dang ky thanh cong----*/
				doLogin(objUser);
				/*-----Hien thi doi thoai cho nguoi dung----*/
				dlgWaitingConfirm = 
						new CircleProgressDialog(this,
								getResources().getString(R.string.loading_user_login));
				dlgWaitingConfirm.show();
			} else if (requestCode == 3 && resultCode == 100) {
				// Stays true for the life of this activity, so the next successful login skips
				// verification.
				isResetPassword = true;
				CommonUtils.showToast(this, getResources().getString(R.string.inform_password_reset));
			} else if (requestCode == 4 && resultCode == 100) {
				/*-----luu user----*/
				Env.writeUser(this, objUser);
				
				/*-----chuyen sang man hinh main----*/
				goToMainActivity();
			}
		}	
	}

	/**
	 * Branches first on whether a user is already stored. With none, a result of 1 copies the
	 * name, email, avatar and registration id from the server onto objUser. It then either stores
	 * the user at once after a password reset or asks for a verify code, so a new device stores
	 * nothing until verification succeeds. With a stored user, success refreshes and rewrites that
	 * user, while any failure falls back to the login form. A null result always means no answer
	 * and shows the network message.
	 */
	@Override
	public void onLoginResult(LoginRegisterResult result) {
		// A result that arrives while no attempt has set objUser is ignored.
		if (objUser != null) {
			User user = Env.readUser(this);
			
			if (user == null) {
				/*-----trong truong hop user chua ton tai trong vung nho----*/
				if (result != null && result.getResult() == 1) {
					objUser.setName(result.getUserName());
					objUser.setEmail(result.getUserEmail());
					objUser.setAvatar(result.getAvatar());
					objUser.setRegId(result.getRegId());
					
					if (isResetPassword) {
						/*-----khong can kich hoat tai khoan bang verify, 
						 * dung luon user tu qua trinh reset password----*/
						if (dlgWaitingConfirm != null) {
							dlgWaitingConfirm.dismiss();
						}
						
						/*-----luu user----*/
						Env.writeUser(this, objUser);
						
						/*-----chuyen vao man hinh main----*/
						goToMainActivity();
					} else {
						/*-----yeu cau ma kich hoat tai khoan----*/
						AccountTask accountTask = 
								new AccountTask(this, objUser, "verify");
						// The progress dialog stays open during this request; onVerifyResult
						// closes it.
						accountTask.execute();
					}
				} else {
					/*-----dang nhap that bai----*/
					
					/*-----tat doi thoai vi da can thong bao cho nguoi dung biet----*/
					if (dlgWaitingConfirm != null) {
						dlgWaitingConfirm.dismiss();
					}
					if (result != null) {
						/*-----thong bao cho nguoi dung sai tai khoan-----*/
						CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
								result.getErrorString());
					} else {
						/*-----thong bao cho nguoi dung loi ko ket noi mang duoc-----*/
						CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
							getResources().getString(R.string.network_not_enabled));
					}
				}
			} else {
				if (result != null && result.getResult() == 1){
					/*-----trong truong hop dang nhap thanh cong ----*/
					objUser.setName(result.getUserName());
					objUser.setEmail(result.getUserEmail());
					objUser.setAvatar(result.getAvatar());
					objUser.setRegId(result.getRegId());
					/*-----luu lai thong tin moi cho user----*/
					Env.writeUser(this, objUser);
					
					/*-----chuyen sang man hinh main----*/
					goToMainActivity();
				} else if (result != null) {
					/*-----tat doi thoai vi da can thong bao cho nguoi dung biet----*/
					if (dlgWaitingConfirm != null) {
						dlgWaitingConfirm.dismiss();
					}
					// Rebuilds the form in place of the ripple screen so the stored user can log
					// in by hand.
					setLoginView();
					/*-----neu user k dung thi se loi xay ra thi thong bao cho nguoi dung moi----*/
					CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
							result.getErrorString());
					
				} else {
					/*-----neu ket qua khong ve thi bao loi mang va cho dang nhap lai----*/
					if (dlgWaitingConfirm != null) {
						dlgWaitingConfirm.dismiss();
					}
					setLoginView();
					CommonUtils.showAlertDialog(this, getResources().getString(R.string.warning), 
							getResources().getString(R.string.network_not_enabled));
				}
			}
		}		
	}
	
	@Override
	public void onRegisterResult(LoginRegisterResult result) {}

	@Override
	public void onPasswordResetResult(String result) {}
	
	/**
	 * Reads "verifyCode" from the JSON reply. If the code is missing or empty, only the dialog
	 * closes and the user stays on the current screen.
	 */
	@Override
	public void onVerifyResult(String result) {
		/*-----close dialog ----*/
		if (dlgWaitingConfirm != null) {
			dlgWaitingConfirm.dismiss();
		}
		
		/*----mo man hinh nhap ma----*/
		verifyCodeActual = CommonUtils.getValueString(
				CommonUtils.convertJson2Map(result), "verifyCode");
		
		if (verifyCodeActual != null && verifyCodeActual.length() > 0) {
			gotoRegisterActivity(4);
		}
	}
	
	/**
	 * Finishes so that back from the error screen leaves the app instead of returning here.
	 */
	private void gotoErrorConnectionActivity(){
		Intent intErrorConnActivity = new Intent(this, ErrorConnectionActivity.class);
    	startActivity(intErrorConnActivity);
		finish();
	}
	
	@Override
	public void onTripHistoryResult(String result) {}
	@Override
	public void onChangePassword(String result) {}

}
