/*
 * Shows the user's saved payment methods and handles deleting or picking one. Each onResume opens
 * a progress dialog and runs a GET_INFO PaymentTask. executePaymentTask then reads the reply,
 * fills the token field and calls showListPayment, which builds either a cash-only list or a
 * masked card row above a cash row. Row clicks set selectedItem, which deletePayment and
 * gotoMainWaiting read. A confirmed delete sends the stored token in a DELETE task.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.custom.CustomsListViewPayment;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.IPaymentEventListener;
import com.oblemex.taximailinh.service.PaymentTask;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.WSUtils;

public class PaymentListActivity extends Activity implements IPaymentEventListener{
	ProgressDialog progress;
	String result;
	ListView listView;
	Button btnDelete;
	String selectTypePayment;
	/**
	 * Index of the last clicked row, or -1 before any click. deletePayment checks it, and
	 * gotoMainWaiting uses it to choose the token extra.
	 */
	private int selectedItem = -1;
	/**
	 * Full card value from the last GET_INFO reply, passed to DELETE, and to MainActivity when
	 * the card row is picked.
	 */
	String token="";
	/**
	 * Read once when the activity is built; its phone number keys each GET_INFO request.
	 */
	User user= Env.getUser();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_list);
		btnDelete = (Button) findViewById(R.id.btn_delete_payment_method);
		listView = (ListView) findViewById(R.id.list_view_payment_avaiable);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		btnDelete.setVisibility(View.INVISIBLE);
	}
	
	public void gotoPaymentListAddActivity(View view){
		Intent intent = new Intent(this, PaymentListAddActivity.class);
		startActivity(intent);
	}
	
	public void deletePayment(View view){
		// Only row 0 can be deleted: in the two-row list it is the card, and row 1 is cash. In the
		// cash-only list the delete button is hidden.
		if(selectedItem<0){
			Toast.makeText(this, getResources().getString(R.string.selected_payment_empty),
					Toast.LENGTH_SHORT).show();
		}else if(selectedItem==0){
			showConfirmBox();
		}else{
			Toast.makeText(this, getResources().getString(R.string.alert_cannot_delete),
					Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private void showConfirmBox(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(R.string.inform_confirm_delete)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Sends the full stored token, not the masked text shown in the row.
			        	   deletePayment(token);
			           }
			       })
			       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // User cancelled the dialog
			           }
			       });
			
			builder.show();
	}
	
	/**
	 * Rebuilds the adapter on each reply. empty gives a single cash row and hides the delete
	 * button; otherwise the masked cardNo is row 0 and cash is row 1.
	 */
	private void showListPayment(boolean empty, final String cardNo){
		CustomsListViewPayment adapter =null;
		if(empty){
			Integer[] imageId = { R.drawable.money_1};
			String[] paymentMethods = {getResources().getString(R.string.cash_payment)};
			adapter = new CustomsListViewPayment(this, paymentMethods, imageId);
			btnDelete.setVisibility(View.INVISIBLE);
		}else{
			// This local masks only for display and hides the field of the same name.
			String token = CommonUtils.maskCardNo(cardNo);
			Integer[] imageId = { R.drawable.visa_1,R.drawable.cash_1};
			String[] paymentMethods = {token,getResources().getString(R.string.cash_payment)};
			adapter = new CustomsListViewPayment(this, paymentMethods, imageId);
			btnDelete.setVisibility(View.VISIBLE);
		}
		
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				selectedItem = position;
				for(int i=0; i<listView.getChildCount();i++){
					if(position == i){
						listView.getChildAt(i).setBackgroundColor(Color.LTGRAY);
					}else{
						listView.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
					}
				}
				// Only in select mode does a click choose a payment. Row 0 stores cardNo and any
				// other row stores an empty string. In the cash-only list cardNo is already empty,
				// so every row stores empty.
				if (CommonUtils.equals(Env.actionSelectPayment,"true")) {
					gotoMainWaiting();
					if(selectedItem != 0){
						Env.writeToken("");
					}else{
						Env.writeToken(cardNo);
					}
					
					
					
				} 
				
			}
		});
	}
	
	public void gotoMainWaiting(){
		Intent intent = new Intent(this, MainActivity.class);
		// Passes the full token only for row 0. For example, a click on the cash row at position 1
		// sends an empty extra.
		intent.putExtra("token", selectedItem == 0 ? token : "");
		startActivity(intent);
	}
	private void executeTaskPayment(){
		// A dialog left by an earlier request that is still pending goes before the new one.
		if (progress != null) {
			progress.dismiss();
		}
		progress = ProgressDialog.show(this, getResources().getString(R.string.title_dialog_waiting),
                getResources().getString(R.string.content_dialog_waiting), true);
		
		// GET_INFO sends the phone number with an empty token, while the DELETE request below
		// sends an empty phone and the token.
		PaymentTask task = new PaymentTask(this, result, "GET_INFO", user.getPhoneNo(), "");
		task.execute();
	}
	
	private void deletePayment(String token){
		progress = ProgressDialog.show(this, getResources().getString(R.string.title_dialog_waiting),
                getResources().getString(R.string.content_dialog_waiting), true);
		
		PaymentTask task = new PaymentTask(this, result, "DELETE", "", token);
		task.execute();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		executeTaskPayment();
	}
	
	
	@Override
	public void executePaymentTask(String result) {
		
		// A null or one-character reply shows the cash-only list and leaves the token field
		// unchanged. Otherwise the extracted value decides, and an empty value also falls back to
		// cash only.
		if(result == null){
			showListPayment(true,"");
		}
		else if (result.length()==1) {
			showListPayment(true,"");
		}
		else{
			token = WSUtils.getValueFromJson(result);
			if(!token.isEmpty()){
				showListPayment(false,token);
			}else{
				showListPayment(true,"");
			}
		}
		progress.dismiss();
		
	}
}
