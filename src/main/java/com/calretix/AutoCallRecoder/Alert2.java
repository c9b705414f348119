/*
 * Records the user's answer to the permissions notice and closes the flow. Each button writes "Y"
 * or "N" under the agreePermissions key through MyDBHelper, then finishes both this activity and
 * the one held in Alert0.mThis, which must be set before a click.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class Alert2 extends Activity implements OnClickListener {		
    Button ButtonNo;
    Button ButtonYes;  
	public static Alert2 mThis; 
	MyDBHelper mDBHelper;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert2);
        
        mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
                        
        ButtonNo = findViewById(R.id.ButtonNo);
        ButtonNo.setOnClickListener(this); 
        ButtonYes = findViewById(R.id.ButtonYes);
        ButtonYes.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		// The writable database is opened before the switch, and each button branch closes it
		// after its single write.
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();      
		
		switch (v.getId()) {
		case R.id.ButtonNo:
			mDBHelper.putKeyData(mdb, "agreePermissions", "N");		
			mdb.close();
			Alert0.mThis.finish();
			finish();
			break;		
		case R.id.ButtonYes: 
			mDBHelper.putKeyData(mdb, "agreePermissions", "Y");
			mdb.close();
			// goContent runs before Alert0 finishes, while that activity is still alive.
			Alert0.mThis.goContent();
			Alert0.mThis.finish();						
			finish();
			break;		
		}
	}	
	    
}
