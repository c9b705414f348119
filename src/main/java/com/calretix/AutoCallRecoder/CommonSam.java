/*
 * Posts status notifications around a recording and, when recording stops, records the newest
 * audio file from the call folder in the app's local database. startSamRecording only posts a
 * notification. stopSamRecording waits 1.5 seconds, queries MediaStore audio rows under the folder
 * named by a DeviceList constant, newest first, and inserts at most one row into
 * AutoCallRecoderList. It then closes the database and posts a second notification. NoticeCont
 * clears the app's notifications and posts one under a fixed id. getRealPathFromURI maps a content
 * URI to its DATA path.
 */
package com.calretix.AutoCallRecoder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Date;

public class CommonSam {

    /**
     * Only posts the s111 text with val 1, so the notification opens MainActivity and uses the app
     * name as its title.
     */
    public static void startSamRecording(Context context){

        Log.d("startSamRecording>>>>", "startSamRecording");
        NoticeCont(context , context.getResources().getString(R.string.s111), 1);
    }

    public static void stopSamRecording(Context context){

        Log.d("stopSamRecording>>>>", "stopSamRecording");
        try
        {
            // Blocks the caller for 1.5 seconds before the query and the database write. An
            // interrupt during the sleep is only printed, and the work then goes on at once.
            Thread.sleep(1500);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // With the current constant this is "Call/". On Q and later it must equal RELATIVE_PATH
        // exactly; below Q it is a substring searched for in the absolute DATA path.
        String CallPath = DeviceList.CallPathSamsung +"/";

        SQLiteDatabase mDB;
        // A new helper and a new writable connection are opened on each call, and every return
        // path below closes that connection.
        MyDBHelper mDBHelper = new MyDBHelper(context, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        mDB = mDBHelper.getWritableDatabase();

        Uri mStorageUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mResolver = context.getContentResolver();

        // Starts as the absolute DATA column and is switched to RELATIVE_PATH on Q and later, so
        // both branches use one variable for the path column.
        String strRelativePath = MediaStore.Audio.Media.DATA;
        String strId = MediaStore.Audio.Media._ID;
        String strFile = MediaStore.Audio.Media.TITLE;
        String strDisplayName = MediaStore.Audio.Media.DISPLAY_NAME;
        String strDateAdded = MediaStore.Audio.Media.DATE_ADDED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            strRelativePath = MediaStore.Audio.Media.RELATIVE_PATH;
            String[] mProjection = {
                    strId,
                    strRelativePath,
                    strFile,
                    strDisplayName,
                    strDateAdded
            };

            // Equality match: a file under Call/rec.m4a matches, but one under Music/Call/rec.m4a
            // does not.
            String mSelectionClause = strRelativePath + " =  '" + CallPath+"'";
            String mSortOrder = strDateAdded + " DESC ";

            Cursor mCursor = null;

            try {
                mCursor = mResolver.query(mStorageUri, mProjection, mSelectionClause, null, mSortOrder);
                // A null cursor or a missing permission returns before anything is inserted, and
                // the database opened above is closed on these paths.
                if(mCursor == null) { mDB.close(); return; }
            } catch (SecurityException e) {
                mDB.close();
                return;
            }

           String filePath= "";

            // Only the first row is read, which is the newest because of the DATE_ADDED DESC sort.
            // With no rows, filePath stays "" and no row is inserted.
            mCursor.moveToFirst();
            while ( !mCursor.isAfterLast()) {
                filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(strDisplayName));
                mCursor.moveToNext();
                break;
            }
            mCursor.close();
            // CallDate gets the current epoch milliseconds, and the display name goes into both
            // path and f2. importYN is 'N' and the other columns are blank. Single quotes are
            // doubled, so a name like it's.m4a stays one SQL literal.
            if(!filePath.equals(""))
                mDB.execSQL(" insert into AutoCallRecoderList  (CallType , CallDate, CallNum , CallNm , path , importYN  , memo, f2)  values  ( '' , '"+ new Date().getTime()+"'  , ''  , ''  , '"+filePath.replaceAll("'", "''")+"'  , 'N'  , ''  , '"+ filePath.replaceAll("'", "''") +"' );");

        }else{
            String[] mProjection = {
                    strId,
                    strRelativePath,
                    strFile,
                    strDisplayName,
                    strDateAdded
            };

            // Substring match on the full path: "/storage/emulated/0/Call/rec.m4a" contains
            // "Call/" and matches, as does any other path with that text anywhere in it.
            String mSelectionClause = strRelativePath + " like  '%" + CallPath+"%'";
            String mSortOrder = strDateAdded + " DESC ";

            Cursor mCursor = null;

            try {
                mCursor = mResolver.query(mStorageUri, mProjection, mSelectionClause, null, mSortOrder);
                if(mCursor == null) { mDB.close(); return; }
            } catch (SecurityException e) {
                mDB.close();
                return;
            }

            String filePath= "";

            mCursor.moveToFirst();
            while ( !mCursor.isAfterLast()) {
                filePath = mCursor.getString(mCursor.getColumnIndexOrThrow(strDisplayName));
                mCursor.moveToNext();
                break;
            }
            mCursor.close();
            if(!filePath.equals(""))
                mDB.execSQL(" insert into AutoCallRecoderList  (CallType , CallDate, CallNum , CallNm , path , importYN  , memo, f2)  values  ( '' , '"+ new Date().getTime()+"'  , ''  , ''  , '"+filePath.replaceAll("'", "''")+"'  , 'N'  , ''  , '"+ filePath.replaceAll("'", "''") +"' );");

        }
        mDB.close();

        // Posted with val 2, so it acts like the start notification but shows the s222 text. It
        // replaces the start notification because both use the same notification id.
        NoticeCont(context , context.getResources().getString(R.string.s222), 2);
    }





    /**
     * val picks the behaviour. A value of 3 opens this app's system details screen, and any other
     * value opens MainActivity. Values of 3 or more also switch to the error title and expandable
     * big text, so val 4 opens MainActivity under the error title.
     */
    public static void NoticeCont(Context context , String Message, int val) {

        String notice = Message;
        String title = context.getResources().getString(R.string.app_name);

        Intent notificationIntent = null;
        int iconInt = R.drawable.ic_fiber_smart_record_black_24dp;

        if (val == 3) {
            notificationIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        } else {
            notificationIntent = new Intent(context.getApplicationContext(), MainActivity.class);
        }

        if (val >= 3) {
            title = context.getResources().getString(R.string.ErrorTitle);
        }

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is shared by every call. The settings intent and the MainActivity intent
        // differ in action and target, so they resolve to separate PendingIntents.
        PendingIntent intent = PendingIntent.getActivity(context.getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notif = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app is showing, so only the one posted below remains.
        notif.cancelAll();

        String channelID = "AutoCallRecorder";

        // Creating a channel that already exists is allowed, so this runs on every call. An
        // existing channel keeps the importance it already has.
        NotificationChannel notificationChannel = new NotificationChannel(channelID, "AutoCallRecorder", NotificationManager.IMPORTANCE_LOW);
        notif.createNotificationChannel(notificationChannel);

        NotificationCompat.Builder builder = null;

        builder = new NotificationCompat.Builder(context.getApplicationContext(), notificationChannel.getId());

        builder.setSmallIcon(iconInt);
        builder.setSmallIcon(iconInt);
        builder.setTicker(notice); // Status Bar Message
        builder.setWhen(System.currentTimeMillis());

        if (val >= 3) {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notice));
        }

        builder.setContentTitle(title);// 세부 설정 제목
        builder.setContentText(notice); // 세부 설정 글
        builder.setContentIntent(intent); // 펜딩 intent
        builder.setAutoCancel(false); // 눌러도 없어지지 않도록 할때 사용

        // The fixed id makes each call replace the previous notification instead of adding
        // another.
        int id = 2;
        Common.nbar = 1;

        notif.notify(id, builder.build());
    }


    /**
     * Returns the DATA value of the first row, or null when the query returns no cursor or an
     * empty one.
     */
    public static String getRealPathFromURI(Context context , Uri contentUri) {
        String[] proj = { MediaStore.Audio.Media.DATA };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            if (cursor.moveToFirst()) {
                final String path = cursor.getString(column_index);
                cursor.close();
                return path;
            }
            cursor.close();
        }
        return null;
    }

}
