/*
 * Builds one page of a help slideshow. The page number comes from the "HELP_PAGE" fragment
 * argument and selects one of five title/content string pairs. The page's picture is then rescaled
 * to fit its parent view. onCreate runs before onCreateView, so pos is already set when the texts
 * are filled in.
 */
package com.oblemex.taximailinh.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.taximailinh.R;
import com.oblemex.taximailinh.utils.CommonUtils;

public class HelpSlideFragment extends Fragment {

    private int pos;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When there are no arguments or no "HELP_PAGE" key, pos stays 0.
		Bundle bundle = getArguments();
        if(bundle != null){
            pos = bundle.getInt("HELP_PAGE", 0);
        }
	}
    

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_slide_help, container, false);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_help_title);
        TextView tvContent = (TextView) rootView.findViewById(R.id.tv_help_content);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imv_help);
        
        Resources res = getResources();
        // Pages are numbered 1 to 5. Any other value, including the default 0, matches no case, so
        // the title and content keep whatever text the layout gives them.
        switch(pos){
        case 1:
        	tvTitle.setText(res.getString(R.string.help_title_1));
        	tvContent.setText(res.getString(R.string.help_content_1));
        	break;
        case 2:
        	tvTitle.setText(res.getString(R.string.help_title_2));
        	tvContent.setText(res.getString(R.string.help_content_2));
        	break;
        case 3:
        	tvTitle.setText(res.getString(R.string.help_title_3));
        	tvContent.setText(res.getString(R.string.help_content_3));
        	break;
        case 4:
        	tvTitle.setText(res.getString(R.string.help_title_4));
        	tvContent.setText(res.getString(R.string.help_content_4));
        	break;
        case 5:
        	tvTitle.setText(res.getString(R.string.help_title_5));
        	tvContent.setText(res.getString(R.string.help_content_5));
        	break;
        }
        
        // Scaling uses whatever size the image's parent reports at this point, while the view is
        // being created.
        scaleImage(imageView);
        return rootView;
    }
	
	/**
	 * Scales the image to fit its parent and resizes the ImageView to match.
	 */
	private void scaleImage(ImageView view) {
		// Get bitmap from the the ImageView.
	    Drawable drawing = view.getDrawable();
	    // With no drawable there is nothing to scale, and the view keeps its layout size.
	    if (drawing == null) {
	        return;
	    }
	    // The drawable must be a BitmapDrawable. Any other drawable type throws ClassCastException
	    // here.
	    Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

	    // The bounds are the parent's current width and height in pixels.
	    final int bounding_x = ((View)view.getParent()).getWidth();
        final int bounding_y = ((View)view.getParent()).getHeight();
	    
	    // The fitting rules are in CommonUtils.resizeImage. Only the returned bitmap's size is
	    // used below.
	    Bitmap result = CommonUtils.resizeImage(getResources(), bitmap, bounding_x, bounding_y);

	    // Apply the scaled bitmap
	    view.setImageBitmap(result);

	    // Now change ImageView's dimensions to match the scaled image
	    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams(); 
	    // The cast requires the ImageView's parent to be a LinearLayout. Copying the bitmap's size
	    // makes the view exactly as large as the scaled image.
	    params.width = result.getWidth(); 
		params.height = result.getHeight();
	    view.setLayoutParams(params);
	}
	
	/**
	 * Turns dp into pixels using the screen density, rounded to the nearest whole pixel. For
	 * example, 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5, which rounds
	 * to 23. It needs the fragment to be attached, because getActivity() is called.
	 */
	private int dpToPx(int dp) {
	    float density = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round(dp * density);
	}
}
