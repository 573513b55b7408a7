/*
 * Lists call centres. onCreate starts a CenterTask with the action "get_callcenter", and the reply
 * arrives in onGetAllCenter. That method binds a CenterAdapter only when the list is non-empty.
 * Each row shows the centre's name and phone number with a fixed logo. Tapping the phone icon
 * starts a direct call to the trimmed number. The action-bar Up button goes to the parent
 * activity.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.Center;
import com.oblemex.taximailinh.service.CenterTask;
import com.oblemex.taximailinh.service.ICenterEventListener;

import java.util.ArrayList;
import java.util.List;

public class ListCenterActivity extends Activity implements ICenterEventListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set UI
		setContentView(R.layout.activity_list_center);

		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        
		// Get data
		ArrayList<Center> lstCenter = new ArrayList<Center>();
		// An empty list and the action name are handed to the task. The centres come back as the
		// argument of onGetAllCenter.
		CenterTask centerTask = new CenterTask(this, lstCenter, "get_callcenter");
		centerTask.execute();
	}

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
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                NavUtils.navigateUpFromSameTask(this);
	                return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }

	@Override
	public void onGetAllCenter(ArrayList<Center> lstCenter) {
		ListView lvCenter = (ListView) findViewById(R.id.lvw_center);
		// A null or empty reply attaches no adapter, so the list stays blank and shows no message.
		if(lstCenter != null && lstCenter.size() > 0){
			// The adapter is given the application context, but getView inflates its rows with the
			// activity's own inflater.
			CenterAdapter adapter = new CenterAdapter(this.getApplicationContext(), -1, lstCenter);
			lvCenter.setAdapter(adapter);	
		}
	}
	
	private class CenterAdapter extends ArrayAdapter<Center>{
		private List<Center> listCenter;

		/**
		 * getView is overridden, so the resource id -1 passed to ArrayAdapter is not used for
		 * rows.
		 */
		public CenterAdapter(Context context, int resource, List<Center> objects) {
			super(context, resource, objects);
			listCenter = objects;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so each call inflates a new row.
			View rowView = getLayoutInflater().inflate(R.layout.activity_list_center_item, parent, false);
			if(listCenter != null){
				TextView tvCenterName = (TextView) rowView.findViewById(R.id.tv_center_name);
				TextView tvCenterPhone = (TextView) rowView.findViewById(R.id.tv_center_phone);
				ImageView imvIcon = (ImageView) rowView.findViewById(R.id.imv_center_icon);
				ImageView imvPhone = (ImageView) rowView.findViewById(R.id.imv_phone);
				
				tvCenterName.setText(listCenter.get(position).getCenterName());
				tvCenterPhone.setText(listCenter.get(position).getPhoneNumber());
				imvIcon.setImageResource(R.drawable.logo_72_radius);
				
				imvPhone.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// position is final, so the listener reads its own row's centre from the
						// list when the icon is tapped.
						String phoneNo = listCenter.get(position).getPhoneNumber();
						// A null or blank number does nothing. Surrounding spaces are removed
						// before the tel: URI is built.
						if(phoneNo != null && phoneNo.trim().length() > 0){
							// ACTION_CALL places the call directly, without the dialer asking the
							// user first. It needs the CALL_PHONE permission, or startActivity
							// throws SecurityException.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo.trim()));
							startActivity(intent);	
						}
					}
				});
			}
			return rowView;
		}
		
		public void onItemClick(int position) {
		}
		
	}
}
