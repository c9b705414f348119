/*
 * Copies the newest call recording into the app's own folder under a new name once the phone goes
 * idle after a call, then logs it in the AutoCallRecoderList table. The recording is found through
 * MediaStore in the folder that DeviceList names for the manufacturer. onStartCommand takes the
 * number and call type from the intent extras and registers phoneStateListener. The listener
 * records the incoming number, sets CallType to "1" on ringing and runs recordStop on idle.
 * recordStop builds the new name from the source file name, skips recordings that are already
 * logged or copied, and stops the service. NoticeCont posts every notification: type 1 makes the
 * service foreground on Android O and later, and types 3 and up show an error title.
 */
package com.calretix.AutoCallRecoder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ServiceCallModel extends Service {
	TelephonyManager telephonyManager;

	/**
	 * Stays "" until the "CallType" extra or a ringing event sets it; it fills the "inout" field
	 * of the new file name and the CallType column.
	 */
	String 		CallType = "";
	long		CallDate = 0;
	/**
	 * Filled from the "CallNum" extra only while empty, so a number already set by the listener is
	 * kept; recordStop falls back to the parsed name field.
	 */
	String 		CallNum = "";
	String 		CallNm = "";
	/**
	 * Set by recordStop to the source recording folder and used only for its existence check.
	 */
	File 		CallDir = null;
	int 		CallState = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		// Posting a type 1 notice here puts the service in the foreground on Android O and later
		// right after creation.
		NoticeCont( getResources().getString( R.string.s111 ), 1 );
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		NoticeCont( getResources().getString( R.string.s111 ), 1 );
		if ( intent != null)
		{
			// Only an empty CallNum takes the extra, so a redelivered intent does not overwrite a
			// number the listener already captured.
			if(  CallNum == null || CallNum.equals("") )
				CallNum = intent.getStringExtra( "CallNum" );
			CallType = intent.getStringExtra( "CallType" );
		}
		recordStart();

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// If the process is killed, the system restarts the service with the last intent, so the
		// CallNum and CallType extras arrive again.
		return Service.START_REDELIVER_INTENT;
	}

	private void recordStart() {
	}

	private void recordStop() {
		try {
			// Waits 1500 ms on the listener's thread before querying, so a recording that ends
			// with the call has time to appear in MediaStore.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The Samsung path is the default and LG replaces it. The trailing "/" matters because
		// MediaStore RELATIVE_PATH values end with a slash and the Q query compares for equality.
		String folder= DeviceList.CallPathSamsung+"/";
		if(Build.MANUFACTURER.toUpperCase().contains("LG")){
			folder= DeviceList.CallPathLG+"/";
		}
		String rootSDpath = Environment.getExternalStorageDirectory().getAbsolutePath();
		CallDir = new File(rootSDpath, folder);

		if( !CallDir.exists() ){
			// Type 4 shows the error title but, unlike type 3, opens MainActivity.
			NoticeCont( getResources().getString( R.string.ErrorModel001 ), 4 );
			stopService( new Intent( ServiceCallModel.this, ServiceCallModel.class ) );
			stopSelf();
			return;
		}

		Common.mkPkgDir();

		MyDBHelper myd = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = myd.getWritableDatabase();

		ContentResolver contentResolver = getContentResolver();
		String query = "";
		String pathColumn;
		// From Android Q the folder must equal RELATIVE_PATH exactly; earlier versions match any
		// DATA path that contains it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			query = android.provider.MediaStore.Audio.Media.RELATIVE_PATH+" =  '"+folder+"'";
			pathColumn = android.provider.MediaStore.Audio.Media.RELATIVE_PATH;
		}else{
			query = android.provider.MediaStore.Audio.Media.DATA+" like  '%"+folder+"%'";
			pathColumn = android.provider.MediaStore.Audio.Media.DATA;
		}

		String[] projection = { MediaStore.Audio.AudioColumns._ID,
				pathColumn,
				MediaStore.Audio.AudioColumns.TITLE,
				MediaStore.Audio.AudioColumns.DISPLAY_NAME,
				MediaStore.MediaColumns.DATE_ADDED
		};
		Uri mCallRecordUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// "LIMIT 1" rides on the sort clause, so the provider returns at most the newest added
		// row.
		String orderBy = android.provider.MediaStore.Audio.Media.DATE_ADDED+" DESC LIMIT 1";

		Cursor allCall = contentResolver.query(mCallRecordUri, projection, query, null, orderBy );

		if (allCall == null) {
			db.close();
			return;
		}


		String file_id = "";
		String file_title = "";
		String file_name = "";
		String file_data = "";
		Uri rlUri = null;


		// only the newest recording is read
		allCall.moveToFirst();
		// The break makes this loop run at most once.
		while (!allCall.isAfterLast()) {

			file_id = allCall.getLong(allCall.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID))+"";
			file_title = allCall.getString(allCall.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
			file_name = allCall.getString(allCall.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
			file_data = allCall.getString(allCall.getColumnIndexOrThrow(pathColumn));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				// Stored f2 names keep their extension, so the title gets one before the LIKE
				// match in the duplicate check.
				file_title = file_title+".m4a";
			}

			rlUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file_id+"");

			allCall.moveToNext();
			break;
		}
		allCall.close();

		// The folder holds no recording: there is nothing to copy or log, and the service ends.
		if ( rlUri == null ) {
			db.close();
			stopSelf();
			return;
		}

		// Fields are split on "_". For "CALL_Office_230105_142233" + ext, realNm is
		// "Office_230105_142233" + ext, which gives three fields, so nm takes index length-3 = 0
		// ("Office").
		String realNm = file_name.replaceAll("CALL_", "");
		String new_file_name = "date_time_num_inout_name"+Common.patternM4AStr;

		String[] realNmAry = realNm.split("_");
		String nm="";
		try {
			// With fewer than three fields the index is negative and throws, so nm falls back to
			// the first field; for "Office" + ext that is the whole name before the extension is
			// stripped.
			nm = realNmAry[realNmAry.length-3];
		} catch (Exception e) {
			nm = realNmAry[0];
		}
		nm = nm.replaceAll(Common.patternM4AStr, "");

		if(Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {

			for (int i = 0; i < MaskSS.arrMaskSS.length; i++) {
				// Each MaskSS entry is used as a regex and removed from the name field.
				nm = nm.replaceAll(MaskSS.arrMaskSS[i], "").trim();
			}

			if(  CallNum == null || CallNum.equals("") )
				CallNum = nm;
			// Placeholders are replaced one after another in the template. Devices that are
			// neither Samsung nor LG skip both blocks and keep the literal template name.
			new_file_name = new_file_name.replace( "num", CallNum );
			new_file_name = new_file_name.replace( "inout", CallType );
			new_file_name = new_file_name.replace( "name", nm);

			if( realNmAry.length > 2 ){
				// Samsung dates get a "20" prefix, so "230105" becomes "20230105". The time field
				// loses the amr and m4a patterns.
				new_file_name = new_file_name.replaceAll( "date", "20"+realNmAry[realNmAry.length-2] );
				new_file_name = new_file_name.replaceAll( "time", realNmAry[realNmAry.length-1].replaceAll(Common.patternAmrStr, "").replaceAll(Common.patternM4AStr, "") );
			}else{
				// With two or fewer fields, "date_time" becomes the current timestamp, and
				// CallDate is set as a side effect.
				new_file_name = new_file_name.replaceAll("date_time", todayDateyyyyMMddHHmmssms() );
			}
		}
		if(Build.MANUFACTURER.toUpperCase().contains("LG")) {
			if(  CallNum == null || CallNum.equals("") )
				CallNum = nm;
			new_file_name = new_file_name.replace( "num", CallNum );
			new_file_name = new_file_name.replace( "inout", CallType );
			new_file_name = new_file_name.replace( "name", nm );

			if( realNmAry.length > 2 ){
				new_file_name = new_file_name.replaceAll( "date", realNmAry[realNmAry.length-2] );
				new_file_name = new_file_name.replaceAll( "time", realNmAry[realNmAry.length-1].replaceAll(Common.patternAmrStr, "").replaceAll(Common.patternM4AStr, "") );
			}else{
				new_file_name = new_file_name.replaceAll( "date_time", todayDateyyyyMMddHHmmssms() );
			}
		}

		realNmAry = new_file_name.split("_");

		// satm is date_time_num, the first three fields of the new name, for example
		// "20230105_142233_" followed by the number.
		String satm = realNmAry[0]+"_"+realNmAry[1]+"_"+realNmAry[2];

		Uri copiesUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String copiesQuery = android.provider.MediaStore.Audio.Media.DISPLAY_NAME+" like  ?";
		// Counts media rows whose display name contains satm. A count above zero means a copy
		// already exists, and the service stops at the check below.
		Cursor copies = contentResolver.query( copiesUri, projection, copiesQuery, new String[] { "%"+satm+"%" }, null );
		int save_android_Q = copies.getCount();
		copies.close();

		// Single quotes are doubled so a title containing an apostrophe stays a valid SQL literal;
		// f2 holds realNm from earlier inserts.
		String selQ = "SELECT * FROM AutoCallRecoderList WHERE f2 like '%"+file_title.replaceAll( "'", "''" )+"%'";
		Cursor saveCur = db.rawQuery( selQ, null );
		if ( saveCur.getCount() > 0 ) { // if already called
			saveCur.close();
			db.close();
			stopService( new Intent( ServiceCallModel.this, ServiceCallModel.class ) );
			stopSelf();
			return;
		}
		saveCur.close();

		if ( save_android_Q > 0){
			db.close();
			stopService( new Intent( ServiceCallModel.this, ServiceCallModel.class ) );
			stopSelf();
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, new_file_name);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, new_file_name);
			values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications/AutoCallRecorder/A");
			Uri insertUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			// The new MediaStore entry is opened for writing and the source for reading.
			// FileUtils.copy streams between them, and both descriptors close when the try block
			// ends.
			try(ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(insertUri, "w")) {
				if (pfd != null) {
					try(ParcelFileDescriptor pfd2 = contentResolver.openFileDescriptor(rlUri, "r");
						FileOutputStream writeTo = new FileOutputStream(pfd.getFileDescriptor());
						FileInputStream readFrom = new FileInputStream(pfd2.getFileDescriptor())) {
						FileUtils.copy(readFrom, writeTo);
					}
				}
			} catch (Throwable e) {
				// Nothing was copied: no row is logged, and the error notice opens app settings.
				e.printStackTrace();
				db.close();
				NoticeCont( getResources().getString( R.string.ErrorModel002 ), 3 );
				stopSelf();
				return;
			}
		}else{
			File src = new File(file_data);
			if( Build.MANUFACTURER.toUpperCase().contains("SAMSUNG") ) {
				file_data = (src.getParent().replace( DeviceList.CallPathSamsung, "Notifications/AutoCallRecorder/A" )+"/"+new_file_name);
			}
			if( Build.MANUFACTURER.toUpperCase().contains("LG") ){
				file_data = (src.getParent().replace( DeviceList.CallPathLG, "Notifications/AutoCallRecorder/A" )+"/"+new_file_name);
			}

			String rootSDpath2 = Environment.getExternalStorageDirectory().getAbsolutePath();
			// A file path collapses the doubled slashes, so this is the same folder that the Q
			// branch uses.
			String targetPathDir = rootSDpath2+"//Notifications/AutoCallRecorder/A//";

			File dst = new File(targetPathDir+new_file_name);
			try {
				Common.fileCopy( src, dst );

			} catch (IOException e) {
				e.printStackTrace();
				db.close();
				NoticeCont( getResources().getString( R.string.ErrorModel002 ), 3 );
				stopSelf();
				return;
			}

			Uri contentUri = Uri.fromFile(dst);

			// The scan broadcast makes the copied file appear in MediaStore, where the copies
			// query of a later call can find it.
			sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
		}

		// This overwrites any CallDate set by todayDateyyyyMMddHHmmssms; the row records when it
		// was logged.
		CallDate = new Date().getTime();


		String insQ = "insert into AutoCallRecoderList " +
				" (CallType , CallDate, CallNum , CallNm , path , importYN  , memo, f2) " +
				" values " +
				" ( ? , ?  , ?  , ?  , ?  , 'N'  , ''  , ? );";
		// path stores the new name and f2 stores realNm, which is the value the duplicate check
		// matches on.
		db.execSQL(insQ, new Object[] { String.valueOf(CallType), String.valueOf(CallDate), CallNum, CallNm, new_file_name, realNm });
		db.close();

		try {
			// Failures here are only logged, because the row is already written.
			Common.copyModelRecordList( this );
		} catch (Exception e) {
			Log.d("Exception==", e.toString());
		}

		// Type 2 goes to notify id 2 after cancelAll, which replaces the earlier notice.
		NoticeCont( getResources().getString( R.string.s222 ), 2 );
		stopService( new Intent( ServiceCallModel.this, ServiceCallModel.class ) );
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so idle events no longer call recordStop after the service
		// ends.
		if ( telephonyManager != null )
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	// Notice 상태바
	@SuppressWarnings("deprecation")
	public void NoticeCont( String noticeCont, int type ){
		// Type 3 opens this app's system settings page; every other type opens MainActivity.
		Intent intent = new Intent( getApplicationContext(), MainActivity.class );

		if( type == 3 ){
			intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", getPackageName(), null ) );
		}
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 , intent, PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// Clears earlier notices so only the newest status stays visible.
		nm.cancelAll();

		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String CHANNEL_ID = "AutoCallRecorder";
			String CHANNEL_NAME = "AutoCallRecorder";
			// Creating a channel that already exists leaves it in place, so repeated calls are
			// harmless.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(channel);

			builder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
			builder.setSmallIcon(R.drawable.ic_fiber_smart_record_black_24dp);
		}else{
			builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(R.drawable.ic_launcher);
		}


		builder.setSmallIcon( R.drawable.ic_fiber_smart_record_black_24dp );
		builder.setTicker( noticeCont );

		builder.setWhen( System.currentTimeMillis() );

		String cont_title = getResources().getString( R.string.app_name );
		// Types 3 and up get the error title and expanded text for long messages.
		if( type >= 3 ){

			cont_title = getResources().getString( R.string.ErrorTitle );

			NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
			big.bigText( noticeCont );
			builder.setStyle( big );
		}

		builder.setContentTitle( cont_title );
		builder.setContentText( noticeCont );


		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel( false );

		com.calretix.AutoCallRecoder.Common.nbar = 1;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == 1) {
			// Only type 1 on O and later uses startForeground with id 1; every other notice uses
			// id 2.
			startForeground(1, builder.build());
		}else {
			nm.notify( 2, builder.build() );
		}
	}

	/**
	 * Returns "yyyyMMdd_HHmmss" with each time part zero-padded; 9:05:07 becomes "090507". It also
	 * stores the moment in CallDate.
	 */
	public String todayDateyyyyMMddHHmmssms() {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String tD = df.format(date);

		Calendar curTime = new GregorianCalendar();
		int hh	= curTime.get(Calendar.HOUR_OF_DAY);
		int mm 		= curTime.get(Calendar.MINUTE);
		int ss 		= curTime.get(Calendar.SECOND);

		String hhs = hh+"";
		String mms = mm+"";
		String sss = ss+"";

		if( hh < 10 )
			hhs = "0"+hhs;
		if( mm < 10 )
			mms = "0"+mms;
		if( ss < 10 )
			sss = "0"+sss;

		tD = tD+"_"+hhs+mms+sss;
		CallDate = date.getTime();

		return tD;
	}

	PhoneStateListener phoneStateListener=new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			Log.d( "state>>>>>>>", ""+state );
			// A non-empty number replaces CallNum, while an empty or null one keeps the last known
			// value.
			if(  incomingNumber != null && !incomingNumber.equals("") ){

				CallNum = incomingNumber;
				Log.d( "incomingNumber>>>>>>>", incomingNumber );
			}
			if(  CallNum != null && !CallNum.equals("") ){
				Log.d( "CallNum0>>>>>>>>>>>>>", CallNum );
			}

			switch(state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					try{
						// Idle runs the whole copy and log. A SecurityException shows the settings
						// notice and ends the service.
						recordStop();
					}catch ( SecurityException e ){

						String msg = getResources().getString(R.string.ErrorModel002);
						NoticeCont( msg, 3 );

						stopSelf();
					}
					break;

				// Only ringing marks the call type. Off-hook and other states do nothing here.
				case TelephonyManager.CALL_STATE_RINGING:
					CallType = "1";
					break;
			}
		}
	};

}
