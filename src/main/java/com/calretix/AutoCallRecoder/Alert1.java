/*
 * Shows the alert1 layout without a title bar and waits for its next button; a press opens Alert2
 * and finishes this activity, so the notice screens replace one another rather than stacking.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class Alert1 extends Activity implements OnClickListener {		
    Button ButtonNext;   
	public static Alert1 mThis; 

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert1); //뷰 보이기
        ButtonNext= findViewById(R.id.ButtonNext);
        ButtonNext.setOnClickListener(this);
    }
	
	//클릭이벤트
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ButtonNext:
			Intent intent = new Intent(this, Alert2.class);
			startActivity(intent);		
			// Finishing here keeps Back on Alert2 from returning to this screen.
			finish();
			break;
		}
	}
	    
}
