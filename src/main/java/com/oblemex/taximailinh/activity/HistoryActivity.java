/*
 * Shows the current user's trip history. onCreate starts an AccountTask with the action
 * "getHistory" and passes this activity as its listener. The reply arrives in onTripHistoryResult,
 * the only listener callback here with a body. It parses the JSON into a list of maps, pads the
 * list to at least ten rows and binds it to the list view. Tapping a row that has a trip id stores
 * that trip's id and status through Env.writeTripState and opens MainActivity.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.service.AccountTask;
import com.oblemex.taximailinh.service.IAccountEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryActivity extends Activity implements IAccountEventListener {

	/*
	 * Variables, Objects
	 */
	private ListView lvwHistory;
	/**
	 * The minimum number of rows shown. Shorter results are padded with empty maps, which have no
	 * keys.
	 */
	private int MIN_LIST_SIZE = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
		AccountTask task = new AccountTask(this, Env.getUser(), "getHistory");
		task.execute();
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
	public void onLoginResult(LoginRegisterResult result) {
		
	}

	@Override
	public void onRegisterResult(LoginRegisterResult result) {
		
	}

	@Override
	public void onPasswordResetResult(String result) {
		
	}

	@Override
	public void onVerifyResult(String result) {
		
	}

	@Override
	public void onTripHistoryResult(String result) {
		// The parsed list must be mutable, because padding rows are added to it directly.
		final List lstResult = CommonUtils.convertJson2List(result);
		if(lstResult.size() < MIN_LIST_SIZE){
			// For example, 3 trips give addMore = 7, so the list shows 10 rows. With 12 trips
			// there is no padding and 12 rows are shown.
			int addMore = MIN_LIST_SIZE - lstResult.size();
			for(int i=0; i<addMore; i++){
				lstResult.add(new HashMap());
			}
		}
		// The list view is looked up and given its adapter and click listener only here, so it
		// stays empty until the reply arrives. A second reply would replace both.
		lvwHistory =  (ListView) findViewById(R.id.lvw_history);
		ListAdapter adapter = new HistoryAdapter(this, lstResult);
		lvwHistory.setAdapter(adapter);
		
		lvwHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter shows, padding rows included.
				Map mapInfo = (Map) lstResult.get(position);
				String tripId = CommonUtils.getValueString(mapInfo, "trip_id");
				int tripStatus = CommonUtils.getValueInt(mapInfo, "status");
				// Rows whose trip_id reads as the empty string do nothing when tapped.
				if(!"".equals(tripId)){
					// The trip is stored through Env before MainActivity starts. This activity is
					// not finished, so Back returns to the history list.
					Env.writeTripState(tripId, tripStatus);
					Intent intent = new Intent(HistoryActivity.this, MainActivity.class);
			        startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onChangePassword(String result) {
		
	}
	
	/**
	 * Each element of the backing list is cast to a Map holding one trip's fields. lstInfo keeps
	 * the same list reference for getView.
	 */
	private class HistoryAdapter extends ArrayAdapter<List>{
		private List lstInfo;
		
		public HistoryAdapter(Context context, List objects) {
			// getView is overridden and inflates its own row layout, so ArrayAdapter's row
			// resource is not used there.
			super(context, -1, objects);
			lstInfo = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is not reused, so every call inflates a fresh row.
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.activity_history_item, parent, false);
			// set content
			if (lstInfo != null) {
				Map mapObj = (Map) lstInfo.get(position);
				TextView tvBeginTime = (TextView) rowView.findViewById(R.id.tv_begin_time);
				TextView tvStartAddr = (TextView) rowView.findViewById(R.id.tv_start_addr);
				TextView tvEndAddr = (TextView) rowView.findViewById(R.id.tv_end_addr);
				TextView tvTripStatus = (TextView) rowView.findViewById(R.id.tv_trip_status);
				
				tvBeginTime.setText(CommonUtils.getValueString(mapObj, "beginTime"));
				tvStartAddr.setText(CommonUtils.getValueString(mapObj, "startAddress"));
				tvEndAddr.setText(CommonUtils.getValueString(mapObj, "endAddress"));
				int tripStatus = CommonUtils.getValueInt(mapObj, "status");
				// Status 0 is drawn red and any other status dark green; the label text comes from
				// CommonUtils.getTripStatus.
				if(tripStatus == 0){
					tvTripStatus.setTextColor(getResources().getColor(R.color.red));
				}else{
					tvTripStatus.setTextColor(getResources().getColor(R.color.darkgreen));
				}
				tvTripStatus.setText(CommonUtils.getTripStatus(HistoryActivity.this, tripStatus));
				
				ImageView imvStartAddr = (ImageView) rowView.findViewById(R.id.imv_start_addr);
				ImageView imvEndAddr = (ImageView) rowView.findViewById(R.id.imv_end_addr);
				// An empty address hides its pin icon. INVISIBLE still keeps the icon's space, so
				// the row stays aligned.
				if("".equals(CommonUtils.getValueString(mapObj, "startAddress"))){
					imvStartAddr.setVisibility(View.INVISIBLE);
				}
				if("".equals(CommonUtils.getValueString(mapObj, "endAddress"))){
					imvEndAddr.setVisibility(View.INVISIBLE);
				}
			}
			return rowView;
		}
	}
}
