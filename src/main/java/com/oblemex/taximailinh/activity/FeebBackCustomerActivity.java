/*
 * Collects a star rating and a text message and sends them in the background with CustomerTask.
 * This activity is passed to the task as its ICustomerEventListener, and pushFeedbackCustomer
 * handles the reply. Empty text is rejected with a toast before any task starts. A reply of "1"
 * returns the user to MainActivity; any other reply keeps the form open and shows an error toast.
 * The action-bar Up button goes to the parent activity.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.CustomerFeedBack;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.CustomerTask;
import com.oblemex.taximailinh.service.ICustomerEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Constants;
import com.oblemex.taximailinh.utils.Env;

/*
 * FeebBack cua Khach hang
 */
public class FeebBackCustomerActivity extends Activity implements ICustomerEventListener{
	
	RatingBar ratingBar;
	EditText edtContentFeedBack;
	Button btnSendFeedBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feeb_back_customer);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
		
		
	}
		
	/**
	 * The View parameter gives the signature Android needs for a layout onClick handler. The views
	 * are looked up again on every call instead of once in onCreate. The user is fetched first but
	 * only used when the text is non-empty.
	 */
	public void sendFeedBackCustomer(View view){
		User user = Env.getUser();
		ratingBar=(RatingBar) findViewById(R.id.ratingBarCustomer);
		float rate=ratingBar.getRating();
		edtContentFeedBack=(EditText) findViewById(R.id.edt_ContentFeedBack);
		String content = edtContentFeedBack.getText().toString();
		if (CommonUtils.isEmpty(content)) {
			Toast.makeText(this, this.getResources().getString(R.string.error_sendFeedBack_empty), Toast.LENGTH_SHORT).show();
		} 
		else {
			// The feedback is tagged with Constants.TYPE_APP_USER and the user's phone number. The
			// rating is passed as the bar's raw float, without rounding.
			CustomerFeedBack customerFeedBack = new CustomerFeedBack(Constants.TYPE_APP_USER, user.getPhoneNo(), rate, content);
			// The action string "push_feedbackCustomer" chooses the request CustomerTask makes.
			// The second argument is an empty string.
			CustomerTask customerFeedbackTask = new CustomerTask(this, "", "push_feedbackCustomer", customerFeedBack);
			customerFeedbackTask.execute();
			
		}
	}
	
	/**
	 * finish() drops the submitted form from the back stack, so Back from MainActivity does not
	 * reopen it.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
        finish();
		
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void pushFeedbackCustomer(String result) {
		// Only the exact reply "1" counts as success. Every other reply leads to the error toast.
		if (CommonUtils.equals(result, "1")) {
			// ve lai main activity
			gotoMainActivity();

		} else {
			//gui thong bao send feedback cho khach hang khong thanh cong
			Toast.makeText(this, this.getResources().getString(R.string.error_sendFeedBack), Toast.LENGTH_SHORT).show();
		}
		
	}

	
	
	

}
