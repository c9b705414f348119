/*
 * Logs the newest recording in the Samsung call-recording folder to the AutoCallRecoderList table
 * once the phone goes idle after a call, without copying or renaming it. onStartCommand takes the
 * call type from the intent and registers phoneStateListener. The listener sets CallType to "1" on
 * ringing and runs recordStop on idle. recordStop waits, queries MediaStore, and inserts a row
 * that keeps the display name as both path and f2. It then posts a completion notice and stops.
 * NoticeCont handles notices and foreground state as in ServiceCallModel.
 */
package com.calretix.AutoCallRecoder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Date;

public class ServiceCallModelSam extends Service {
	TelephonyManager telephonyManager;

	String 		CallType = "";
	long		CallDate = 0;
	String 		CallNum = "";
	String 		CallNm = "";

	@Override
	public void onCreate() {
		super.onCreate();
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
			// Only the call type is read. CallNum and CallNm are never assigned in this class, so
			// they are stored as "".
			CallType = intent.getStringExtra( "CallType" );
		}
		recordStart();

		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// A restart after the process is killed redelivers the last intent and its CallType extra.
		return Service.START_REDELIVER_INTENT;
	}

	private void recordStart() {
	}

	private void recordStop() {
		try {
			// Pauses 1500 ms on the listener's thread before querying, so a recording that ends
			// with the call can be indexed.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The Samsung folder is used on every device, with no check that it exists.
		String folder= DeviceList.CallPathSamsung+"/";

		MyDBHelper myd = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = myd.getWritableDatabase();

		ContentResolver contentResolver = getContentResolver();
		String query = "";
		String[] projection;
		// Android Q and later match RELATIVE_PATH exactly, which needs the trailing slash; earlier
		// versions match any DATA path that contains the folder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
			query = android.provider.MediaStore.Audio.Media.RELATIVE_PATH+" =  '"+folder+"'";
			projection = new String[] { MediaStore.Audio.AudioColumns._ID,
					android.provider.MediaStore.Audio.Media.RELATIVE_PATH,
					MediaStore.Audio.AudioColumns.TITLE,
					MediaStore.Audio.AudioColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.DATE_ADDED
			};
		}else{
			query = android.provider.MediaStore.Audio.Media.DATA+" like  '%"+folder+"%'";
			projection = new String[] { MediaStore.Audio.AudioColumns._ID,
					MediaStore.Audio.AudioColumns.DATA,
					MediaStore.Audio.AudioColumns.TITLE,
					MediaStore.Audio.AudioColumns.DISPLAY_NAME,
					MediaStore.MediaColumns.DATE_ADDED
			};
		}

		// There is no limit here, so the cursor may hold every match, newest first; only the first
		// row is read.
		String orderBy = android.provider.MediaStore.Audio.Media.DATE_ADDED+" DESC ";
		Uri mCallRecordUri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

		Cursor allCall = contentResolver.query(mCallRecordUri, projection, query, null, orderBy);

		if (allCall == null) {
			db.close();
			return;
		}


		String file_id = "";
		String file_title = "";
		String file_name = "";
		String file_date = "";


		// only the newest recording is read
		allCall.moveToFirst();
		// On an empty result, isAfterLast is already true. The loop is skipped and no row is
		// stored.
		while (!allCall.isAfterLast()) {

			file_id = allCall.getLong(allCall.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID))+"";
			file_title = allCall.getString(allCall.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
			file_name = allCall.getString(allCall.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
			file_date = allCall.getString(allCall.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));

			allCall.moveToNext();
			// The break stops the loop after the first row.
			break;
		}
		allCall.close();


		// The log time is when the row is written, not when the recording was made.
		CallDate = new Date().getTime();


		String insQ = "insert into AutoCallRecoderList " +
				" (CallType , CallDate, CallNum , CallNm , path , importYN  , memo, f2) " +
				" values " +
				" ( ? , ?  , ?  , ?  , ?  , 'N'  , ''  , ? );";
		// An empty file_name means no recording was found, so no row is written. The notice and
		// stop below still run.
		if ( !file_name.equals("") )
			db.execSQL(insQ, new Object[] { String.valueOf(CallType), String.valueOf(CallDate), String.valueOf(CallNum), String.valueOf(CallNm), String.valueOf(file_name), String.valueOf(file_name) });
		db.close();

		// The completion notice is shown even when nothing was stored.
		NoticeCont( getResources().getString( R.string.s222 ), 2 );
		stopService( new Intent( ServiceCallModelSam.this, ServiceCallModelSam.class ) );
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener so later idle events no longer reach recordStop.
		if ( telephonyManager != null )
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	// Notice 상태바
	@SuppressWarnings("deprecation")
	public void NoticeCont( String noticeCont, int type ){
		// Type 3 opens the app's settings page; every other type opens MainActivity.
		Intent intent = new Intent( getApplicationContext(), MainActivity.class );

		if( type == 3 ){
			intent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", getPackageName(), null ) );
		}
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );

		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 , intent, PendingIntent.FLAG_IMMUTABLE);
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// Clears earlier notices so only the newest one remains.
		nm.cancelAll();

		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String CHANNEL_ID = "AutoCallRecorder";
			String CHANNEL_NAME = "AutoCallRecorder";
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
		// Types 3 and up show the error title and expand the text.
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
		// Only type 1 on O and later makes the service foreground with id 1; every other notice
		// uses id 2.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == 1) {
			startForeground(1, builder.build());
		}else {
			nm.notify( 2, builder.build() );
		}
	}

	PhoneStateListener phoneStateListener=new PhoneStateListener(){
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			// The incoming number is ignored here, so CallNum stays "".
			Log.d( "state>>>>>>>", ""+state );

			switch(state)
			{
				case TelephonyManager.CALL_STATE_IDLE:
					try{
						// A SecurityException from the media query shows the settings notice and
						// ends the service.
						recordStop();
					}catch ( SecurityException e ){

						String msg = getResources().getString(R.string.ErrorModel002);
						NoticeCont( msg, 3 );

						stopSelf();
					}
					break;

				case TelephonyManager.CALL_STATE_RINGING:
					// Only ringing marks the call type; other states leave it as the extra set it.
					CallType = "1";
					break;
			}
		}
	};

}
