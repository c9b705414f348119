package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

public class ZoomImg extends Activity {
	ImageButton imageButtonBack;
	ImageView ImageViewModel;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sizeup);
		
		ImageViewModel = findViewById(R.id.ImageViewModel);
		imageButtonBack = findViewById(R.id.imageButtonBack);
		imageButtonBack.setOnClickListener(v ->	act_imageButtonBack());
		
    	// Only the Korean language code selects the Korean images; every other locale gets the
    	// English ones.
    	if(Locale.getDefault().getLanguage().equals("ko")) {
    	   	// The manufacturer is matched case-insensitively by substring. If neither name
    	   	// matches, the view keeps whatever image the layout sets. If both match, LG wins
    	   	// because it is checked second.
    	   	if(Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) ImageViewModel.setImageResource(R.drawable.zoom_s_ko);
        	if(Build.MANUFACTURER.toUpperCase().contains("LG")) ImageViewModel.setImageResource(R.drawable.zoom_l_ko);
    	} else {
    		if(Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) ImageViewModel.setImageResource(R.drawable.zoom_s_en);
        	if(Build.MANUFACTURER.toUpperCase().contains("LG")) ImageViewModel.setImageResource(R.drawable.zoom_l_en);
    	}
	}

    /**
     * Back only finishes this activity and returns to the previous screen.
     */
    private void act_imageButtonBack() {
        finish();
	}
    
	@Override
	public void onDestroy() {
		super.onDestroy();
    }
	
}
