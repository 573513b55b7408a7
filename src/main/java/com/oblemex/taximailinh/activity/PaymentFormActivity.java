/*
 * Builds a payment form page. It reads the "type_card" extra and, if that is non-empty, starts a
 * PaymentTask with the action "CREATE", the user's phone number and the card type. The reply
 * arrives in executePaymentTask. There the "<merchant-defined>" placeholder is replaced by the
 * value from WSUtils.getActionFormPayment, and the HTML is shown in a WebView with JavaScript
 * enabled. Without a card type no task starts and the page stays blank.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.IPaymentEventListener;
import com.oblemex.taximailinh.service.PaymentTask;
import com.oblemex.taximailinh.utils.Env;
import com.oblemex.taximailinh.utils.WSUtils;

public class PaymentFormActivity extends Activity implements IPaymentEventListener {
	WebView webView;
	String result;
	TextView tvForm;
	String typeCard ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_form);
		tvForm = (TextView) findViewById(R.id.tv_form_payment);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		User user = Env.getUser();
		Bundle extra = getIntent().getExtras();
		if (extra != null){
			// getString gives null when the key is missing, and the next check handles that.
			typeCard = extra.getString("type_card");
		}
		if(typeCard!=null && !typeCard.isEmpty()){
			gernerateForm(typeCard,user);
		}
	}
	
	private void gernerateForm(String type_card,User user){
		// The result field has not been assigned yet, so the task receives null for it.
		PaymentTask task = new PaymentTask(this, result,"CREATE",user.getPhoneNo(),type_card);
		task.execute();
	}

	@Override
	public void executePaymentTask(String result ) {
		// No reply (network or server error): the WebView stays blank and the user is told.
		if (result == null) {
			Toast.makeText(this, getResources().getString(R.string.network_not_enabled), Toast.LENGTH_SHORT).show();
			return;
		}
		User user = Env.getUser();
		String actionPayment = WSUtils.getActionFormPayment(user.getPhoneNo(),typeCard);
		// replace swaps every occurrence of the placeholder. If the placeholder is missing, the
		// HTML is unchanged. The edited page is kept in the result field.
		this.result = result.replace("<merchant-defined>", actionPayment);
		displayForm(this.result);
		
	}
	
	private void displayForm(String formPayment){
		// The HTML is loaded as UTF-8 text, with an empty base URL and an empty history URL.
		webView.loadDataWithBaseURL("", formPayment, "text/html", "UTF-8","");
		
	}
}
