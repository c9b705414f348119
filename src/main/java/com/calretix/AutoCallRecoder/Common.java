/*
 * Utility methods for a call-recording app. They create and migrate its storage folders under
 * external storage, and import recordings from the device's own recorder folder into the app's A
 * folder, logging each one in the AutoCallRecoderList SQLite table. They also look up contacts,
 * and parse recording file names into display dates, call type and number. Names built by
 * copyModelRecordList follow the date_time_num_inout_name layout that convertRecordDate,
 * getCallNum and getCallType read back. setClickImg and handler0 share the static activityA, so
 * the handler relies on setClickImg having stored an activity first.
 */
package com.calretix.AutoCallRecoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Common {


  public static int nbar;


  /**
   * Extension appended to generated names and stripped when names are parsed; replaceAll treats it
   * as a regular expression.
   */
  public static String patternM4AStr = ".m4a";
  public static String patternAmrStr = ".amr";


  /**
   * Paths relative to the external storage root; mkPkgDir creates them and moveFileNewDir moves
   * old-layout recordings into them.
   */
  public static final  String sA                  = "/Notifications/AutoCallRecorder/A/";
  public static final  String sB                  = "/Notifications/AutoCallRecorder/B/";

  /**
   * Old layout root; moveFileNewDir empties it and removes it once nothing is left.
   */
  public static final  String sOld                    = "/AutoCallRecorder/";

  public static final  String sOldA                   = sOld + "A/";
  public static final  String sOldB                   = sOld + "B/";

  public static final  String sNotifications      = "/Notifications/";
  public static final  String sAutoCallRecorder   = sNotifications + "AutoCallRecorder/";

  /**
   * MediaStore RELATIVE_PATH values, written without a leading slash; sRelativePathA is the insert
   * target in copyModelRecordList.
   */
  public static final  String sRelativePathSam    = "Call";
  public static final  String sRelativePathT      = "TPhoneCallRecords";
  public static final  String sRelativePathA      = "Notifications/AutoCallRecorder/A";
  public static final  String sRelativePathB      = "Notifications/AutoCallRecorder/B";
  public static final  String sRelativePathBefore = "Notifications/AutoCallRecorder";

  // Names of the recording services, as the one in use is stored under RunClassName.
  public static String serviceCall      = "ServiceCall10";
  public static String serviceCallModel = "ServiceCallModel";

  /**
   * FolderNameChange renames a folder with the first name to the second under the storage root.
   */
  public static String beforeAppFolderName = "AutoCallRecoder";
  public static String newAppFolderName    = "AutoCallRecorder";

  @SuppressLint("HandlerLeak")
  static Handler handler0 = new Handler(Looper.getMainLooper()) {
    @SuppressLint("UseCompatLoadingForDrawables")
    public void handleMessage(Message msg) {
      Bundle bd    = msg.getData();
      int    imgid = bd.getInt("imgid");
      int    oid   = bd.getInt("oid");

      ImageView imgvTb3_0 = activityA.findViewById(imgid);
      imgvTb3_0.setImageDrawable(ContextCompat.getDrawable(activityA, oid));

    }

  };

  /**
   * Activity last passed to setClickImg; handler0 resolves the view through it.
   */
  static Activity activityA;

  /**
   * Returns true only when the default locale is country KR with language ko, Build.MANUFACTURER
   * matches the checked maker, and telephony reports a phone type other than NONE; a missing
   * TelephonyManager yields false.
   */
  public static boolean isCallOption(Context mCont) {

    TelephonyManager tm = (TelephonyManager) mCont.getSystemService(Context.TELEPHONY_SERVICE);
    boolean isCallCapable = tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

    return "KR".equalsIgnoreCase(Locale.getDefault().getCountry())
    && "ko".equalsIgnoreCase(Locale.getDefault().getLanguage())
    && Build.MANUFACTURER != null
    && Build.MANUFACTURER.equalsIgnoreCase("samsung")
    && isCallCapable ;
  }

  /**
   * Uses mkdir, not mkdirs, so each level is created parent first; a child mkdir fails if its
   * parent is missing. Results are ignored, and existing folders are left as they are.
   */
  public static void   mkPkgDir() {

    File fileA = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Notifications/");
    if (!fileA.exists()) {
      fileA.mkdir();
    }

    fileA = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/Notifications/AutoCallRecorder/");
    if (!fileA.exists()) {
      fileA.mkdir();
    }

    fileA = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sA);
    if (!fileA.exists()) {
      fileA.mkdir();
    }

    fileA = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sB);
    if (!fileA.exists()) {
      fileA.mkdir();
    }

  }

  /**
   * mkPkgDir runs first so the rename targets exist. Each file path has its old segment swapped
   * for the new one, e.g. root/AutoCallRecorder/A/x.m4a becomes
   * root/Notifications/AutoCallRecorder/A/x.m4a, and a scan broadcast lets the media index see the
   * moved file.
   */
  public static void moveFileNewDir(Context mContext)
  {

    mkPkgDir();

    File mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sOld);
    File mPathA = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sOldA);
    File mPathB = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), sOldB);

    File[] files = mPathA.listFiles();
    if (files != null) {
      for (File file : files) {

        String fNm = file.getAbsolutePath();
        File newf = new File(fNm.replaceAll("/AutoCallRecorder/A/", sA));
        file.renameTo( newf );

        Uri contentUri = Uri.fromFile( newf );
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));

      }
    }

    files = mPathB.listFiles();
    if (files != null) {
      for (File file : files) {

        String fNm = file.getAbsolutePath();
        File newf = new File(fNm.replaceAll("/AutoCallRecorder/B/", sB));
        file.renameTo( newf );

        Uri contentUri = Uri.fromFile( newf );
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));

      }
    }

    // delete removes plain files here, and a directory only if it is empty, so A or B survive at
    // this step when files could not be moved.
    files = mPath.listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }

    // A and B are removed before the root is checked, so the root can become empty and be deleted
    // last.
    files = mPathA.listFiles();
    if (files != null && files.length == 0  ) {
      mPathA.delete();
    }

    files = mPathB.listFiles();
    if (files != null && files.length == 0  ) {
      mPathB.delete();
    }

    files = mPath.listFiles();
    if (files != null && files.length == 0  ) {
      mPath.delete();
    }

  }

  /**
   * Does nothing without the old folder, and renames only when the new name is free, so an
   * existing new folder is never replaced.
   */
  public static void FolderNameChange() {

    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    File nmFolderN = new File(path, newAppFolderName);
    File nmFolderO = new File(path, beforeAppFolderName);

    if (! nmFolderO.exists()) {
      return;
    }

    if (! nmFolderN.exists()) {
      nmFolderO.renameTo(nmFolderN);
    }

  }

  public static List<String> searchByQueryLike(String ph) {
    // Single quotes are doubled so the search text stays inside the SQL string literals built
    // below.
    ph = ph.replace("'","''") ;

    // Matches contacts whose number, with dashes removed on both sides, contains the text, or
    // whose display name contains it as typed.
    String selection  = "replace( data1 , '-', '') like '%" + ph.replaceAll("-", "") + "%'"
                      + "  or display_name like '%" + ph + "%'"
                        ;

    String[] selectionArargs = null;
    List<String> cntList = new ArrayList<String>();

    String[] projection = new String[]{
      ContactsContract.CommonDataKinds.Phone._ID,
      ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    // Runs through ListPlayOld.mThis, which must be set. The result is a flat list alternating
    // name and dash-free number, e.g. two hits give name1, num1, name2, num2.
    Cursor mCursor = ListPlayOld.mThis.getContentResolver().query(
      ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArargs, null);

    if (mCursor != null) {
      while (mCursor.moveToNext() ) {
        cntList.add(mCursor.getString(1) );
        cntList.add(mCursor.getString(2).replaceAll("-", "") );
      }
      mCursor.close();
    }

    return cntList;

  }

  /**
   * FileOutputStream creates or truncates fdest, so an existing destination is overwritten.
   */
  public static void fileCopy(File fsource, File fdest) throws IOException{
    try (FileInputStream fis = new FileInputStream( fsource );
         FileOutputStream fos = new FileOutputStream( fdest )) {
      FileChannel fcin = fis.getChannel();
      FileChannel fcout = fos.getChannel();
      // transferTo is called once for the whole size; the streams are closed even if it throws.
      fcin.transferTo(0, fcin.size(), fcout);
    }
  }


  /**
   * Same search as searchByQueryLike but resolved through ListPlaySam.mThis, which must be set.
   */
  public static List<String> searchByQueryLikeSam(String ph) {
    ph = ph.replace("'","''") ;

    String selection  = "replace( data1 , '-', '') like '%" + ph.replaceAll("-", "") + "%'"
      + "  or display_name like '%" + ph + "%'"
      ;

    String[] selectionArargs = null;
    List<String> cntList = new ArrayList<String>();

    String[] projection = new String[]{
      ContactsContract.CommonDataKinds.Phone._ID,
      ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    Cursor mCursor = ListPlaySam.mThis.getContentResolver().query(
      ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArargs, null);

    if (mCursor != null) {
      while (mCursor.moveToNext() ) {
        cntList.add(mCursor.getString(1) );
        cntList.add(mCursor.getString(2).replaceAll("-", "") );
      }
      mCursor.close();
    }

    return cntList;

  }

  /**
   * Shows drawable uid at once; a Timer fires after 300 ms and handler0 then sets drawable oid on
   * the same view on the main thread.
   */
  public static void setClickImg(Activity vthis, int imgid, int oid, int uid) {
    activityA = vthis;

    ImageView imgvTb3_0 = vthis.findViewById(imgid);
    imgvTb3_0.setImageDrawable(ContextCompat.getDrawable(activityA, uid));

    TimerTask tt = new TimerTask() {
      @Override
      public void run() {
        try {

          Message msg = handler0.obtainMessage();
          Bundle bd = new Bundle();

          bd.putInt("imgid", imgid);
          bd.putInt("oid", oid);

          msg.setData(bd);
          handler0.sendMessage(msg);

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    Timer timer = new Timer();
    timer.schedule(tt, 300);

  }

  public static void copyModelRecordList(Context mContext) {

    MyDBHelper helper = new MyDBHelper(mContext, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
    SQLiteDatabase db = helper.getWritableDatabase();

    // Source folder comes from DeviceList, with the second path chosen when the upper-cased
    // manufacturer contains LG; the trailing slash matches how RELATIVE_PATH values end.
    String CallPath = DeviceList.CallPathSamsung + "/";
    if (Build.MANUFACTURER.toUpperCase().contains("LG")) CallPath = DeviceList.CallPathLG + "/";

    ContentResolver contentResolver = mContext.getContentResolver();
    Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    // From Android 10 the relative path must match exactly; earlier versions match any absolute
    // DATA path containing the folder.
    String selection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ?
      MediaStore.Audio.Media.RELATIVE_PATH + " =  '" + CallPath + "'"
      : MediaStore.Audio.Media.DATA + " like  '%" + CallPath + "%'";

    String[] selectionArgs = null;

    // The second column depends on the version and is read back the same way when dPt is fetched.
    String[] projection = {
      MediaStore.Audio.Media._ID,
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?   MediaStore.Audio.Media.RELATIVE_PATH: MediaStore.Audio.Media.DATA,
      MediaStore.Audio.Media.TITLE,
      MediaStore.Audio.Media.DISPLAY_NAME,
      MediaStore.Audio.Media.DATE_ADDED
    };
    // The query returns at most three recordings and skips the newest one; with five matches,
    // rows 2 to 4 by DATE_ADDED descending are read. Before Android 11 the LIMIT/OFFSET clause
    // rides on the sort argument; from 11 on the provider rejects it there, so it goes as
    // query arguments.
    final String orderBy = MediaStore.Audio.Media.DATE_ADDED + " DESC LIMIT 3 OFFSET 1 "   ;
    Bundle queryArgs = ContentResolver.createSqlQueryBundle(selection, selectionArgs, MediaStore.Audio.Media.DATE_ADDED + " DESC");
    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 3);
    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, 1);
    Cursor cursor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? contentResolver.query(uri, projection, queryArgs, null)
      : contentResolver.query
      (uri, projection, selection, selectionArgs, orderBy);

    // A null cursor ends the import with the database closed.
    if (cursor == null) {
      db.close();
      return;
    }

    cursor.moveToFirst();

    while (!cursor.isAfterLast()) {

      long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
      String tl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
      String dNm = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

      String dPt = cursor.getString(cursor.getColumnIndexOrThrow(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.Media.RELATIVE_PATH: MediaStore.Audio.Media.DATA
      ));

      // From Android 10 the title is given the .m4a extension before it is matched against stored
      // f2 values.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) tl += ".m4a";

      Uri contentUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);

      // Example: CALL_01012345678_230115_142530.m4a gives fileNm 01012345678_230115_142530.m4a,
      // and the token three from the end, 01012345678, becomes _num.
      String fileNm = dNm.replaceAll("CALL_", "");
      String newFileNm = "date_time_num_inout_name" +patternM4AStr;

      String[] arrFileNmPattern = fileNm.split("_");
      String _num = arrFileNmPattern[0];
      // With fewer than three tokens the index is negative, the exception is swallowed and _num
      // keeps the first token.
      try {
        _num = arrFileNmPattern[arrFileNmPattern.length - 3];
      } catch (Exception e) {   }

      _num = _num.replaceAll(patternM4AStr, "");
      String _inout = "0";

      String _name = _num;

      if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG")) {   // for samsung
        // Each pattern in MaskSS.arrMaskSS is removed from the name before it fills the template.
        for (int s = 0; s < MaskSS.arrMaskSS.length; s++) {
          _name = _name.replaceAll(MaskSS.arrMaskSS[s], "").trim() ;
        }

        _num = "".equals("") ? _name : "";
        // For the example, num and name become 01012345678 and inout becomes 0; date becomes 20
        // plus 230115 and time 142530, giving 20230115_142530_01012345678_0_01012345678.m4a.
        newFileNm = newFileNm.replace("num", _num).replace("inout", _inout).replace("name", _name);

        if (arrFileNmPattern.length > 2 ) {
          String _date = "20" +arrFileNmPattern[arrFileNmPattern.length - 2];
          String _time =  arrFileNmPattern[arrFileNmPattern.length - 1].replaceAll(patternAmrStr, "").replaceAll(patternM4AStr, "");
          newFileNm = newFileNm.replaceAll("date", _date ).replaceAll("time", _time);
        }

      } else {
        // Other manufacturers leave _num empty, and the LG branch below then falls back to _name.
        _num = "";
      }

      if (Build.MANUFACTURER.toUpperCase().contains("LG")) {    // for LG
        _num = (_num == null || _num.equals("")) ? _name : _num;
        newFileNm = newFileNm.replace("num", _name).replace("inout", _inout).replace("name", _name);

        if (arrFileNmPattern.length > 2 ) {
          // This date token is used as is, without the 20 prefix added in the other branch.
          String _date = arrFileNmPattern[arrFileNmPattern.length - 2];
          String _time =  arrFileNmPattern[arrFileNmPattern.length - 1].replaceAll(patternAmrStr, "").replaceAll(patternM4AStr, "");
          newFileNm = newFileNm.replaceAll("date", _date ).replaceAll("time", _time);
        }

      }


      // Looks for any media entry sharing the date_time_num prefix, e.g.
      // %20230115_142530_01012345678%, so an earlier import is detected by file name.
      String cntSql = "_display_name like  ?";
      String[] cntArgs = { "%" + newFileNm.split("_")[0] + "_" + newFileNm.split("_")[1] + "_" + newFileNm.split("_")[2] + "%" };
      Cursor cursorCnt = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, cntSql, cntArgs, null);
      int exNewFileCnt = cursorCnt.getCount();
      cursorCnt.close();

      // Also looks for a table row whose f2 contains the title, since f2 keeps the source name on
      // insert.
      cntSql = "SELECT * FROM AutoCallRecoderList WHERE f2 like '%" + tl.replaceAll("'","''") + "%'";
      cursorCnt = db.rawQuery(cntSql, null);
      int existCntRoom = cursorCnt.getCount();
      cursorCnt.close();

      // A match in either place skips the recording, so repeated runs do not import it twice.
      if (existCntRoom > 0 || exNewFileCnt > 0) {
        cursor.moveToNext();
        continue;
      }

      // AutoRecord 관리파일과 다른 파일     A 파일복사
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {   // 안드10+ MediaStore 로 A 디렉토리에 생성 후 복사
        ContentValues values = new ContentValues();

        values.put(MediaStore.Audio.Media.TITLE, newFileNm );
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, newFileNm );
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");

        values.put(MediaStore.Audio.Media.RELATIVE_PATH, sRelativePathA);

        // On Android 10+ the new entry is created through MediaStore under the A relative path,
        // then the source bytes are streamed into it; after a failed copy no row is inserted.
        Uri srcUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        try (
          ParcelFileDescriptor dstfd = contentResolver.openFileDescriptor(srcUri, "w");
        ) {
          // A null write descriptor skips the copy without skipping the table insert.
          if (dstfd != null) {
            try (
              ParcelFileDescriptor inPfd = contentResolver.openFileDescriptor(contentUri, "r");
              FileOutputStream out = new FileOutputStream(dstfd.getFileDescriptor());
              FileInputStream in = new FileInputStream(inPfd.getFileDescriptor());
            ) {
              FileUtils.copy(in, out);
            }
          }
        } catch (Throwable tr) {
          tr.printStackTrace();
          cursor.moveToNext();
          continue;
        }

      } else {
        // Before Android 10 the source is the absolute DATA path of the recording.
        File   src  = new File(dPt);

        if (Build.MANUFACTURER.toUpperCase().contains("SAMSUNG"))  dPt = src.getParent().replace(DeviceList.CallPathSamsung, sRelativePathA) + "/" + newFileNm ;
        if (Build.MANUFACTURER.toUpperCase().contains("LG"))  dPt = src.getParent().replace(DeviceList.CallPathLG, sRelativePathA) + "/" + newFileNm ;

        // dPt is assigned here last, so the copy lands in the A folder under external storage;
        // doubled slashes act as single separators.
        dPt = Environment.getExternalStorageDirectory().getAbsolutePath() + "//Notifications/AutoCallRecorder/A//" + newFileNm;
        File  dst  = new File(dPt) ;

        try {
          fileCopy(src, dst);
        } catch (IOException e) {
          e.printStackTrace();
          cursor.moveToNext();
          continue;
        }

        // The scan broadcast lets the media index pick up the new copy.
        Uri contentUri2 = Uri.fromFile( dst );
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri2));

      }

      // DB 추가
      db.execSQL("insert into AutoCallRecoderList  (CallType , CallDate, CallNum , CallNm , path , importYN  , memo, f2) "
        + " values "
        + " ( '" + _inout
        +"' , '" + new Date().getTime()
        +"'  , '" + _num.replaceAll("'","''")
        +"'  , '" + _num.replaceAll("'","''")
        +"'  , '" + newFileNm.replaceAll("'","''")
        +"'  , 'N'  , ''  , '" + fileNm.replaceAll("'","''")
        + "');");

      // The inserted row holds inout, the current time, _num as both number and name, newFileNm as
      // path, N for importYN and fileNm in f2, which the f2 lookup matches on later runs.
      cursor.moveToNext();
    }

    db.close();
    cursor.close();

  }



  /**
   * Null returns false, but an empty string returns true because the loop never runs;
   * Character.isDigit also accepts non-ASCII digits.
   */
  public static boolean isNum(String s) {

    if (s == null) return false;

    for (int i = 0; i < s.length(); i++) {
      if(!Character.isDigit(s.charAt(i))){
        return false;
      }
    }

    return true ;
  }

  /**
   * Example: 01012345678_230115_142530.m4a loses its extension, splits into three tokens, and
   * 230115142530 is parsed as yyMMddHHmmss.
   */
  public static String convertRecordDateSam(String title, String dtCont)
  {
    String[] titleSplit = title.replaceAll(patternM4AStr, "").split("_");

    if (titleSplit.length >= 3) {
      // 사전에 입력된 패턴의 날짜로 입력한 기록인 경우
      SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ("yyMMddHHmmss");
      try {
        Date mDate = mSimpleDateFormat.parse(titleSplit[titleSplit.length - 2] + titleSplit[titleSplit.length - 1]);
        dtCont = "" + mDate.getTime() ;
      } catch (ParseException e) { e.printStackTrace(); }
    }

    // A last token longer than ten characters, e.g. 20230115142530, is parsed as yyyyMMddHHmmss
    // and overrides the earlier result.
    if ((titleSplit[titleSplit.length - 1]).length() > 10) {
      SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
      try {
        Date mDate = mSimpleDateFormat.parse(titleSplit[titleSplit.length - 1]);
        dtCont = "" + mDate.getTime() ;
      } catch (ParseException e) { e.printStackTrace(); }
    }

    // A failed parse keeps the caller's dtCont; null or empty becomes 0, which formats the epoch,
    // and a non-numeric value makes parseLong throw.
    DateFormat dFmtDt = DateFormat.getDateInstance(DateFormat.SHORT);
    DateFormat dFmtTm = DateFormat.getTimeInstance(DateFormat.SHORT);

    if (dtCont == null || dtCont.equals("")) dtCont = "0";
    return  dFmtDt.format(Long.parseLong(dtCont)) + " " + dFmtTm.format(Long.parseLong(dtCont));

  }

  /**
   * Reads names that start with date and time, e.g. 20230115_142530_... becomes 20230115142530,
   * parsed as yyyyMMddHHmmss.
   */
  public static String convertRecordDate(String title, String dtCont)
  {
    String[] titleSplit = title.split("_");

    if (titleSplit.length >= 2) {
      // 사전에 입력된 패턴의 날짜로 입력한 기록인 경우
      SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ("yyyyMMddHHmmss");
      try {
        Date mDate = mSimpleDateFormat.parse(titleSplit[0] + titleSplit[1]);
        dtCont = "" + mDate.getTime() ;
      } catch (ParseException e) { e.printStackTrace(); }
    }

    DateFormat dFmtDt = DateFormat.getDateInstance(DateFormat.SHORT);
    DateFormat dFmtTm = DateFormat.getTimeInstance(DateFormat.SHORT);

    if (dtCont == null || dtCont.equals("")) dtCont = "0";
    return  dFmtDt.format(Long.parseLong(dtCont)) + " " + dFmtTm.format(Long.parseLong(dtCont));

  }

  /**
   * Returns the fourth underscore field, the inout value in generated names, or 0 when there are
   * fewer fields or the title is null.
   */
  public static String getCallType(String title)   // 통화타입(수신/발신)
  {
    String type = "0";
    try {
      String[] titleSplit = title.split("_");
      if (titleSplit.length >= 4) {
        type = titleSplit[3];
      }
    } catch (NullPointerException e) {  }

    return type;
  }

  public static String getCallNumSam(String title)   // 전화번호
  {
    String num = "0";

    // gMaskSS caches the first mask pattern that shortened a title, and later calls strip only
    // that pattern.
    if (MaskSS.gMaskSS == null || MaskSS.gMaskSS.length() <= 0) {
      for (int s = 0; s < MaskSS.arrMaskSS.length; s++) {
        int before = title.length();
        title = title.replaceAll(MaskSS.arrMaskSS[s], "").trim() ;
        int after = title.length();

        if (before > after) {
          MaskSS.gMaskSS = MaskSS.arrMaskSS[s];
          break;
        }

      }
    } else {
      title = title.replaceAll(MaskSS.gMaskSS, "").trim() ;
    }

    // The first underscore field becomes the number, formatted for the default country when it
    // holds only digits.
    String[] titleSplit = title.split("_");
    if (titleSplit.length >= 1) {
      num = titleSplit[0];

      if (isNum(num) == true) {
        num = PhoneNumberUtils.formatNumber(num,Locale.getDefault().getCountry());
      }

    }

    return num;
  }


  /**
   * Needs at least four underscore fields and takes the third, the num field of generated names.
   */
  public static String getCallNum(String title)   // 전화번호
  {
    String num = "0";

    String[] titleSplit = title.split("_");
    if (titleSplit.length >= 4) {
      num = titleSplit[2];

      if (isNum(num) == true) {
        num = PhoneNumberUtils.formatNumber(num,Locale.getDefault().getCountry());
      }

    }

    return num;
  }

  /**
   * Matches numbers exactly, with dashes removed on both sides; with several contacts the last
   * row's name wins, and with none the number itself is returned.
   */
  public static String getCallNm(Context mContext, String num) {

    String selection = "replace( data1 , '-', '') = ?";
    String[] selectionArargs = { num.replaceAll("-", "") };
    String name = num;

    String[] projection = new String[]{
      ContactsContract.CommonDataKinds.Phone._ID,
      ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
      ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    Cursor mCursor = mContext.getContentResolver().query(
      ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArargs, null);

    if (mCursor != null) {
      while (mCursor.moveToNext() ) {
        name = mCursor.getString(1);
      }
      mCursor.close();
    }

    return name;


  }

}
