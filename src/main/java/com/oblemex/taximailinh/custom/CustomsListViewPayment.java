/*
 * Adapts two parallel arrays, payment-method labels and drawable ids, into list rows that each
 * show an icon beside its label.
 */
package com.oblemex.taximailinh.custom;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.taximailinh.R;

public class CustomsListViewPayment extends ArrayAdapter<String> {
	
	private final Activity context;
	private final String[] arrString;
	private final Integer[] imageId;

	public CustomsListViewPayment(Activity context, String[] stringArray,
			Integer[] imageId) {
		// The row count comes from stringArray, which is handed to the superclass. imageId is read
		// at the same position, so it must hold at least as many entries as stringArray, or
		// getView throws for the later rows.
		super(context, R.layout.list_payment_method, stringArray);
		this.context = context;
		this.arrString = stringArray;
		this.imageId = imageId;
	}

	public View getView(int position, View view, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.list_payment_method, null, true);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_method_payment);

		ImageView imageView = (ImageView) rowView.findViewById(R.id.ico_method_payment);
		txtTitle.setText(arrString[position]);
		imageView.setImageResource(imageId[position]);

		return rowView;
	}

}
