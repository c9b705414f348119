/*
 * Records a phone call in a foreground service and saves it as a shared audio file with a row in a
 * local database. Each start command takes the number and type from the intent, starts a recorder
 * on the first audio source that passes a short test recording, and listens for call-state
 * changes. When the call state becomes idle, recordStop finishes the file, names it after the
 * start time, number and type, and copies or moves it out of the app cache. It then looks up a
 * contact name, inserts the database row, posts a notice and stops the service. The fields carry
 * the call details and the recorder between these callbacks.
 */
package com.calretix.AutoCallRecoder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.FileUtils;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ServiceCall10 extends Service {

    /**
     * Active recorder, or null when nothing is recording; recordStart replaces it and recordStop
     * or onDestroy releases it.
     */
    MediaRecorder recorder ;
    /**
     * Call type, taken from the start intent and set to "1" when the phone rings; it becomes part
     * of the file name and the database row.
     */
    String CallType = "";
    /**
     * Start time of the recording in epoch milliseconds, set as a side effect of
     * todayDateyyyyMMddHHmmssms.
     */
    long CallDate =0L ;
    /**
     * Number of the other party. The intent supplies it only while it is empty, and any non-empty
     * number from the listener overwrites it.
     */
    String CallNum = "";
    String CallNm = "" ;
    TelephonyManager telephonyManager;
    /**
     * Cache file name while recording; recordStop rewrites it into the final saved name.
     */
    String fileName = "";
    File audiofile = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Type 1 makes the notice the foreground notification on Android 8 and later.
        NoticeCont( getResources().getString(R.string.s111),1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);


        // The notice is posted again here because the system can start the service with a new
        // command, or redeliver one, without creating it again.
        NoticeCont( getResources().getString(R.string.s111),1);

        if (null != intent) {
            // A number already known, for example from the listener, is kept over the intent's
            // extra. CallType is always taken from the intent.
            if( CallNum == null || CallNum.equals("")) {
                CallNum = intent.getStringExtra("CallNum");
            }
            CallType = intent.getStringExtra("CallType");
        }

        // recordStart releases any recorder still open, so a second start command begins a new
        // file.
        recordStart();
        telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // If the process is killed, the system restarts the service with the same intent, which
        // starts a fresh recording.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if( telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if( recorder != null) {
            recorder.release();
            recorder = null;
        }
    }


    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("state>>>>>>>",state+"");
            // Only a non-empty number replaces CallNum, so an event that comes without a number
            // keeps the one already known.
            if( incomingNumber!= null && !incomingNumber.equals("")) {
                CallNum = incomingNumber;
                Log.d("incomingNumber>>>>>>>",incomingNumber);
            }
            if( CallNum!= null && !CallNum.equals("")) {
                Log.d("CallNum0>>>>>>>>>>>>>",CallNum);
            }

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    //벨이 울리기 시작하면
                    CallType = "1";
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    //전화해서 통화하거나, 통화하다 끊었을때
                        try {
                            recordStop();
                        }
                        catch(SecurityException e)
                        {
                            String errormsg = getResources().getString(R.string.ErrorModel002);
                            NoticeCont(errormsg,3);
                            stopSelf();
                        }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //전화가 울리다가 받았을때
                    break;
            }
        }
    };

    // Returns 1 if a short test recording with the given audio source succeeds, otherwise 0.
    private int checkVC(int vcMode){
        // The test recording goes to one fixed cache file, which each probe overwrites.
        File tempfile = new File(getExternalCacheDir().getAbsolutePath() + "/" + "temp");
        MediaRecorder re = new MediaRecorder();
        try {
            re.setAudioSource(vcMode);
            re.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            re.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            re.setOutputFile(tempfile.getAbsolutePath());
            re.prepare();
            // The short pauses give the recorder time to produce some audio before it stops; a
            // source that cannot record usually fails in prepare, start or stop and lands in the
            // catch.
            try { Thread.sleep(200); } catch (InterruptedException e1) { e1.printStackTrace(); }
            re.start();
            try { Thread.sleep(200); } catch (InterruptedException e1) { e1.printStackTrace(); }
            re.stop();
            re.reset();
            re.release();
            return 1;
        }
        catch(Exception e){
            e.printStackTrace();
            // The probe recorder is released on failure as well, so a failed test leaves no open
            // recorder behind.
            re.reset();
            re.release();
            return 0;
        }
    }

    private void recordStart() {
        // A previous recorder is stopped and released first; a stop that fails because it never
        // started is ignored.
        if( recorder != null) {
            try {
                recorder.stop();
            }
            catch (Exception e){
            }
            recorder.release();
            recorder = null;
        }

        // Sources are tested in order and each later one only when all earlier ones failed. For
        // example, if VOICE_CALL returns 0 and VOICE_COMMUNICATION returns 1, CAMCORDER is never
        // tested and vcValue3 stays 0.
        int vcValue1 = checkVC(MediaRecorder.AudioSource.VOICE_CALL);
        int vcValue2 = 0;
        if( vcValue1 ==0 )  vcValue2 = checkVC(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
        int vcValue3 = 0 ;
        if( vcValue1 ==0  &&  vcValue2 ==0 )  vcValue3 = checkVC(MediaRecorder.AudioSource.CAMCORDER);

        // Building the name also sets CallDate, so the stored date is the time the recording
        // started.
        fileName = todayDateyyyyMMddHHmmssms() + Common.patternM4AStr;
        String fileFullPath = getExternalCacheDir().getAbsolutePath() + "/" + fileName;
        audiofile = new File(fileFullPath);

        recorder = new MediaRecorder();

        recorder.reset();

        // The first source that passed its test is used, and MIC is the fallback when all three
        // fail.
        if( vcValue1 ==1 )      recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);
        else{
            if( vcValue2 ==1 )      recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
            else{
                if( vcValue3 ==1 )      recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                else recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
        }

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
        recorder.setOutputFile(audiofile.getAbsolutePath());

        try {
            recorder.prepare();
            // Recording starts 1.5 s after prepare. A failed prepare or start releases the
            // recorder and stops the service, so no empty recording is saved.
            try { Thread.sleep(1500); } catch (InterruptedException e1) { e1.printStackTrace(); }
            recorder.start();
        } catch (IllegalStateException e) {
            Toast.makeText(getApplicationContext(), "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            recorder.release();
            recorder = null;
            stopSelf();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            stopSelf();
        }

    }

    private void recordStop() {

        // The audio mode is reset before the null check, so it is done even when no recording
        // exists.
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_NORMAL);

        if( recorder == null) return;

        // The pause before stopping leaves time for the last audio to be written.
        try { Thread.sleep(1300); } catch (InterruptedException e1) { e1.printStackTrace(); }
        try{
            recorder.stop();
        }
        catch ( IllegalStateException e){
            Toast.makeText( getApplicationContext(), "error : " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
        catch ( RuntimeException e){
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;

        // An unknown number is stored as "NoCallNum", so the check below always adds a number part
        // to the name.
        if( CallNum == null || CallNum.equals("")) {
            CallNum = "NoCallNum";
        }

        // The extension is removed, the number and type are added, and the extension is put back.
        // A start name of yyyyMMdd_HHmmss with number 5551234 and type "1" becomes
        // yyyyMMdd_HHmmss_5551234_1_ followed by the extension; with no type, the name ends with
        // the number.
        fileName = fileName.replaceAll(Common.patternM4AStr, "") ;
        if( CallNum != null && !CallNum.equals("")) {
            fileName = fileName + "_" + CallNum;
        }

        if( CallType != null && !CallType.equals("")) {
            fileName = fileName + "_" + CallType + "_" ;
        }

        fileName = fileName + Common.patternM4AStr;

        // From API 29, a MediaStore entry is created under Notifications/AutoCallRecorder/A and
        // the cache file is copied into it. On a failure no row is written, the cache file is
        // kept, and the error notice opens app settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            values.put( MediaStore.MediaColumns.TITLE, fileName );
            values.put( MediaStore.MediaColumns.DISPLAY_NAME,  fileName );
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Notifications/AutoCallRecorder/" + "A");
            // If insert returns null, opening the descriptor throws and the catch below ends the
            // method.
            Uri outputaudiofile = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values );
            try (ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(outputaudiofile, "w")) {
                if( parcelFileDescriptor != null) {
                    // Both streams are closed before the descriptor, so the copied data is written
                    // before the entry is released.
                    try (FileInputStream inputstream = new FileInputStream ( audiofile ) ) {
                        try (
                                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor()) ) {
                            FileUtils.copy(inputstream, fileOutputStream);
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                NoticeCont( getResources().getString(R.string.ErrorModel002),3);
                stopSelf();
                return;
            }
        }
        else {
            // Before API 29, the app cache part of the path is replaced by the shared folder. The
            // file is moved there and a media scan is requested; a failed move ends as above.
            File file = new File(audiofile.getParent().replaceAll("Android/data/" + getPackageName() + "/cache", "Notifications/AutoCallRecorder/" + "A" ) + "/" + fileName);
            // Common.mkPkgDir is called before the move, so the target folder exists when renameTo
            // runs.
            Common.mkPkgDir();

            if( !audiofile.renameTo(file)) {
                NoticeCont( getResources().getString(R.string.ErrorModel002),3);
                stopSelf();
                return;
            }

            Uri fileUri = Uri.fromFile(file);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
            sendBroadcast(mediaScanIntent);
        }

        CallNm = "";

        // Because of the substitution above, this lookup also runs for "NoCallNum" and then finds
        // no match.
        if( CallNum != null && !CallNum.equals("")) {
            String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            };

            // Hyphens are removed from the stored contact number before the comparison, so
            // "555-1234" matches 5551234. A number stored with spaces or a country prefix does not
            // match.
            Cursor cursor = getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    "replace( data1 , '-', '') = ?",
                    new String[]{ CallNum }, null);

            // When several contacts match, the last row's name is kept; when none match, CallNm
            // stays empty.
            while (cursor.moveToNext()) {
                CallNm = cursor.getString(1);
            }
            cursor.close();
        }

        // The row is written only after the file is saved, because each failed save returns before
        // this point.
        MyDBHelper dbHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The stored path is the saved file name, which the lists match against the display name.
        db.execSQL("insert into AutoCallRecoderList " +
                " (CallType , CallDate, CallNum , CallNm , path , importYN  , memo)  values  "+
                "( ? , ? , ? , ? , ? , 'N'  , '' );",
                new Object[]{
                        String.valueOf(CallType),
                        String.valueOf(CallDate),
                        String.valueOf(CallNum),
                        String.valueOf(CallNm),
                        fileName
                });
        db.close();

        // After the copy on Android 10 and later this removes the cache original. After a
        // successful move on older versions the file no longer exists at this path, so nothing is
        // deleted.
        audiofile.delete();

        // Type 2 posts the success notice as an ordinary notification, because only type 1 uses
        // startForeground.
        NoticeCont( getResources().getString(R.string.s222),2);

        stopService(new Intent(this, ServiceCall10.class));
        stopSelf();
    }

    // Notice Control.
    public void NoticeCont( String msgtext, int type ) {
        // Type 1 and type 2 notices open MainActivity, and type 3 notices open this app's system
        // settings page.
        Intent offIntent = new Intent(getApplicationContext(), MainActivity.class);
        if( type ==3) {
            offIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        }

        offIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 is used for every call, and FLAG_IMMUTABLE keeps the intent from being
        // changed by other apps.
        PendingIntent offPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, offIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // All of the app's notifications are cancelled first, so only the newest notice is shown.
        mNM.cancelAll();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String mChannelId = "AutoCallRecorder";
            NotificationChannel channel = new NotificationChannel(mChannelId, mChannelId, NotificationManager.IMPORTANCE_LOW);
            mNM.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder( getApplicationContext(), channel.getId() );
            builder.setSmallIcon(R.drawable.ic_fiber_smart_record_black_24dp);
        }else{
            builder = new NotificationCompat.Builder( getApplicationContext() );
            builder.setSmallIcon(R.drawable.ic_launcher);
        }
        // This icon is set for every version and replaces the launcher icon chosen above for
        // versions before Android 8.
        builder.setSmallIcon(R.drawable.ic_fiber_smart_record_black_24dp);

        builder.setTicker(msgtext);
        builder.setWhen( System.currentTimeMillis() );
        String NoticeTitle = getResources().getString(R.string.app_name);
        // Error notices get their own title and expanded text, so long messages are not cut off.
        if( type >= 3) {
            NoticeTitle = getResources().getString(R.string.ErrorTitle);

            builder.setStyle( new NotificationCompat.BigTextStyle().bigText( msgtext ) );

        }
        builder.setContentTitle( NoticeTitle );
        builder.setContentText( msgtext );
        builder.setContentIntent( offPendingIntent );
        builder.setAutoCancel( false );
        Common.nbar = 1;

        // Only type 1 on Android 8 and later uses startForeground. All other notices, including
        // type 1 on older versions, are posted as notification 2.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && type == 1 ) {
            startForeground(1, builder.build());
        }
        else{
            mNM.notify(2, builder.build()); // Notify the notification
        }
    }

    /**
     * Returns the current time as yyyyMMdd_HHmmss, with each time part padded to two digits. For
     * example, 9:05:03 gives "090503" after the underscore.
     */
    public String todayDateyyyyMMddHHmmssms(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date dt1 = new Date();
        String nowDate = dateFormat.format(dt1);

        // The time fields come from a new Calendar, separate from dt1, which supplies the date
        // part and CallDate.
        Calendar calendar =new GregorianCalendar();

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        String hourstr = hour +"";
        if( hour < 10) hourstr = "0" + hourstr;
        String minstr = min +"";
        if( min < 10) minstr = "0" + minstr;
        String secstr = sec +"";
        if( sec < 10) secstr = "0" + secstr;

        String todayString = nowDate + "_" + hourstr + minstr + secstr;
        CallDate = dt1.getTime();
        return todayString;
    }
}
