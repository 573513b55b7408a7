/*
 * Shows a no-connection screen with a yellow-tinted icon and a retry button. Each tap checks
 * connectivity through CommonUtils.isConnectInternet: when connected it opens AccountLoginActivity
 * and closes this screen, otherwise it shows a short network-error toast and stays here.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.utils.CommonUtils;

public class ErrorConnectionActivity extends Activity{
	ImageView imgView;
	Button btnRetry;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_connection);
        imgView=(ImageView) findViewById(R.id.imageViewErrConn);
        imgView.setImageResource(R.drawable.no_wifi_100);
        // LightingColorFilter multiplies each pixel by yellow and then adds yellow. Red and green
        // saturate and blue drops to zero, so every pixel turns yellow while keeping its alpha.
        imgView.setColorFilter(new LightingColorFilter(Color.YELLOW, Color.YELLOW));
        
        btnRetry=(Button) findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(
    			new View.OnClickListener() {
    				@Override
    				public void onClick(View arg0) {
    					if(CommonUtils.isConnectInternet()){
    						goToLoginActivity();
    					}else{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.notify_network_errors), Toast.LENGTH_SHORT).show();
                    	}
    				}
    			}
    		);
    }
	private void goToLoginActivity(){
		Intent intent = new Intent(this, AccountLoginActivity.class);
        startActivity(intent);
        // finish() removes this screen, so pressing Back on the login screen does not come back to
        // it.
        finish();       
	}
}
