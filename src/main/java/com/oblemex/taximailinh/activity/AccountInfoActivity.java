/*
 * Shows and edits the stored user's profile: name, phone, email and avatar image. onCreate fills
 * the fields from the user kept by Env. chooseImage and onActivityResult replace the avatar with a
 * picked and resized image. save writes the changes locally, starts an "updateAccountInfo"
 * AccountTask and navigates up at once. The screen also leads to the password screen, and logout
 * removes the stored user and restarts at login in a new task.
 */
package com.oblemex.taximailinh.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.model.LoginRegisterResult;
import com.oblemex.taximailinh.model.User;
import com.oblemex.taximailinh.service.AccountTask;
import com.oblemex.taximailinh.service.IAccountEventListener;
import com.oblemex.taximailinh.utils.CommonUtils;
import com.oblemex.taximailinh.utils.Env;

public class AccountInfoActivity extends Activity implements IAccountEventListener{
	
	private EditText tvwUserName;
	private EditText tvwUserPhone;
	private EditText tvwUserEmail;
	private ImageView imvUser;
	/**
	 * Set only after a picked image has been decoded and shown; save re-encodes the avatar only
	 * when this is true.
	 */
	private boolean isChangeImage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_info);
		/*----show back button in action bar*/
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setDisplayShowHomeEnabled(false);
	    
	    /*-----get user info from view*/
	    tvwUserName = (EditText) findViewById(R.id.tv_user_name);
	    tvwUserPhone = (EditText) findViewById(R.id.tv_user_phone);
	    tvwUserEmail = (EditText) findViewById(R.id.tv_user_email);
	    imvUser = (ImageView) findViewById(R.id.imv_user);
	    
	    /*-----set drawable color*/
	    int iColor = getResources().getColor(R.color.darkgreen);
		Drawable dwaUser = getResources().getDrawable(R.drawable.user_16);
		dwaUser.setColorFilter(iColor, PorterDuff.Mode.SRC_IN);
		tvwUserName.setCompoundDrawablesWithIntrinsicBounds( dwaUser, null, null, null );
		
		Drawable dwaPhone = getResources().getDrawable(R.drawable.phone_16);
		dwaPhone.setColorFilter(iColor, PorterDuff.Mode.SRC_IN);
		tvwUserPhone.setCompoundDrawablesWithIntrinsicBounds( dwaPhone, null, null, null );
		
		Drawable dwaEmail = getResources().getDrawable(R.drawable.email_16);
		dwaEmail.setColorFilter(iColor, PorterDuff.Mode.SRC_IN);
		tvwUserEmail.setCompoundDrawablesWithIntrinsicBounds( dwaEmail, null, null, null );	
		
		
		/*-----set user info to view*/
		User user = Env.getUser();
		// With no stored user the fields stay empty. An empty avatar string shows the placeholder;
		// otherwise the stored string is decoded to a bitmap with convertString2Bitmap.
		if (user != null) {
			tvwUserName.setText(user.getName());
			tvwUserPhone.setText(user.getPhoneNo());
			tvwUserEmail.setText(user.getEmail());
			
			if(CommonUtils.isEmpty(user.getAvatar())){
				imvUser.setImageResource(R.drawable.no_image_256);
			}else{
				imvUser.setImageBitmap(CommonUtils.convertString2Bitmap(user.getAvatar()));
			}
		}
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
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Only request 10, the chooser from chooseImage, is handled, and only with RESULT_OK and
    	// data present; a cancelled pick changes nothing.
    	if (data != null) {
            if (requestCode == 10 && resultCode == RESULT_OK) {
            	// Any failure while loading or resizing leaves the old image and isChangeImage as
            	// they were.
            	try {
	                final Uri imgUri = data.getData();
		            final Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
		            // The picked bitmap is scaled through CommonUtils.resizeImage to the
		            // ImageView's current width and height.
		            int bounding_x = imvUser.getWidth();
		    	    int bounding_y = imvUser.getHeight();
		    	    
		    	    Bitmap bmpResized = CommonUtils.resizeImage(getResources(), bmp, bounding_x, bounding_y);
		            imvUser.setImageBitmap(bmpResized);
		            isChangeImage = true;
                } catch (Exception e) {}
            }
    	}
    }
    
    /**
     * Builds a chooser around ACTION_GET_CONTENT for images and adds ACTION_PICK on external media
     * as an extra choice; the result returns to onActivityResult under request code 10.
     */
    public void chooseImage(View v) {
		Intent intentGalery = new Intent(Intent.ACTION_GET_CONTENT);
        intentGalery.setType("image/*");
        
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(intentGalery, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {pickIntent});
        
        startActivityForResult(chooserIntent, 10);
	}
    
    
    public void save(View v) {
    	User oUser = Env.getUser();
    	// Only the trimmed name and email are copied back; the phone field is shown but never
    	// read.
    	oUser.setName(tvwUserName.getText().toString().trim());
		oUser.setEmail(tvwUserEmail.getText().toString().trim());
		
		if (isChangeImage) {
			// After a pick, the view holds the resized bitmap, which is encoded to a string and
			// stored as the avatar.
			if (imvUser.getDrawable() instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) imvUser.getDrawable()).getBitmap();
				String sEncodedImage = CommonUtils.convertBitmap2String(bitmap);
				oUser.setAvatar(sEncodedImage);
	        }
		}
		
		// The user is saved locally before the server update starts. The screen then navigates up
		// without waiting, and since every callback here is empty, the server's answer is never
		// shown.
		Env.writeUser(this, oUser);
    	
    	AccountTask accountTask=new AccountTask(this, oUser, "updateAccountInfo");
		accountTask.execute();
		
		NavUtils.navigateUpFromSameTask(this);
    }
    
    /*-----This method go to change password activity*/
    public void gotoChangePassword(View v){
    	Intent intChangePasswordActivity = new Intent(this, AccountChangePasswordActivity.class);
		startActivity(intChangePasswordActivity);
		// Finishing here means back from the password screen does not return to this one.
		finish();
    }
    
    /*-----This method delete the current user and go to login activity*/
    public void logout(View v){
    	/*------delete the user in the memory in system*/
    	Env.removeUser(this);
    	/*------go to login activity*/
    	Intent intLoginActivity = new Intent(this, AccountLoginActivity.class);
    	
    	/*create a new task*/
    	intLoginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
		        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    	// NEW_TASK with CLEAR_TASK starts login in a fresh task and removes every activity of the
    	// old one, so back cannot reach the signed-in screens once the stored user is gone.
    	startActivity(intLoginActivity);
    	finish();
    }

	
	/**
	 * Required by IAccountEventListener; every callback is empty on this screen.
	 */
	@Override
	public void onLoginResult(LoginRegisterResult result) {}
	@Override
	public void onRegisterResult(LoginRegisterResult result) {}
	@Override
	public void onPasswordResetResult(String result) {}
	@Override
	public void onVerifyResult(String result) {}
	@Override
	public void onTripHistoryResult(String result) {}
	@Override
	public void onChangePassword(String result) {}
}
