package com.calretix.AutoCallRecoder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ReceiverCall extends BroadcastReceiver {
	static MyDBHelper mDBHelper;
   
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	// The static helper is replaced on every broadcast, and getWritableDatabase opens or
    	// creates the database before any state is handled; the connection is closed at once.
    	mDBHelper = new MyDBHelper(context, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
   		mDBHelper.getWritableDatabase().close();
   		
    	try {
			// This blocks the receiver thread for one second before the call state is read.
			Thread.sleep(1*1000);
		} catch (InterruptedException e) { e.printStackTrace(); }
    	
    	String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
    	Log.d("state>>", stateStr);
    	if(TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)){  
    		Log.d("EXTRA_STATE_IDLE", TelephonyManager.EXTRA_STATE_IDLE);
    		CommonSam.stopSamRecording(context);	
    	} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
			Log.d("EXTRA_STATE_RINGING", TelephonyManager.EXTRA_STATE_RINGING);
			  
		} if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
			Log.d("EXTRA_STATE_OFFHOOK", TelephonyManager.EXTRA_STATE_OFFHOOK);
			  
			CommonSam.startSamRecording(context);
		}
    	
    } 
}
