/*
 * Shows three fixed card types and opens PaymentFormActivity with the type picked. The row
 * position is matched against EnumCardType's card type numbers, and that type's value is sent as
 * the type_card extra.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.custom.CustomsListViewPayment;
import com.oblemex.taximailinh.utils.EnumCardType;

public class PaymentListAddActivity  extends Activity{
	ListView list;
	String typeCardSelect;
	/**
	 * The labels and icons below are paired by index, so reordering one array needs the same
	 * change in the other.
	 */
	String[] paymentMethod = {
			"VISA CARD",
			"ATM CARD",
			"MCC Mai Linh"
		  
	    };
 
	Integer[] imageId = {
			R.drawable.visa_1,
			R.drawable.cash_1,
			R.drawable.money_1
		 
	            };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_payment_list_add);
		
		CustomsListViewPayment adapter = new 
	            CustomsListViewPayment(PaymentListAddActivity.this, paymentMethod, imageId);
		list=(ListView)findViewById(R.id.listView_add_payment_method);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // If the position matches none of the three types, typeCardSelect keeps its
                // earlier value, which is null before any match, and that value is sent.
                if(position == EnumCardType.CREDIT_CARD.getCardType()){
                	typeCardSelect = EnumCardType.CREDIT_CARD.getValue();
                }else if(position == EnumCardType.ATM_CARD.getCardType()){
                	typeCardSelect = EnumCardType.ATM_CARD.getValue();
                }else if(position == EnumCardType.OTHER_CARD.getCardType()){
                	typeCardSelect = EnumCardType.OTHER_CARD.getValue();
                }
                gotoPaymentForm(typeCardSelect);
                
               
            }
        });
	}
	
	
	public void gotoPaymentForm(String typeCard){
		Intent intent = new Intent(this, PaymentFormActivity.class);
		intent.putExtra("type_card", typeCard);
		startActivity(intent);
	}
}
