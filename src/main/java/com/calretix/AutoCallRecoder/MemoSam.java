/*
 * Shows the details and memo of one call recording and lets the user edit, renumber, share, dial
 * or delete it. onCreate reads the file path, name and media URI from the launching intent and
 * looks up the matching AutoCallRecoderList row by name. It fills any missing number, name, type
 * or date by parsing the underscore-separated file name and querying contacts. Saving may first
 * rename the recording to a corrected number through changeFileName, then updates or inserts the
 * row and closes the screen after a short delay. fileName, afterFileName, fullPath, CallNum and
 * isNoCallNum are shared between these steps and change as they run.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MemoSam extends Activity {

    EditText editTextMemo;

    TextView TextViewFNm;
    TextView TextViewOriginFNm;
    TextView TextViewCallDate;
    TextView TextViewCallNm;
    TextView TextViewCallType;
    EditText EditTextTelNum;
    /**
     * Set to the running instance in onCreate, so other classes can reach this screen through it.
     */
    public static MemoSam mThis;
    static MyDBHelper mDBHelper;
    InputMethodManager imm;

    /**
     * Absolute path of the recording from the "filePath" extra; changeFileName rewrites it after a
     * rename below Android Q.
     */
    String fullPath = "";

    String CallNum = "";
    String CallNm = "";
    String CallDate = "";
    String CallType = "";
    String Memo = "";

    ImageView inout;

    Drawable inImg;
    Drawable outImg;

    ImageButton imageButtonCancel;
    ImageButton imageButtonSave;
    ImageButton imageButtonCall;
    ImageButton imageButtonDel;
    ImageButton imageButtonShare;
    ImageButton imageButtonFile;
    ImageButton ImageButtonTelNum;

    LinearLayout LinearLayoutTelNum;
    LinearLayout LinearLayoutOriginFNm;

    Uri artUri;

    /**
     * fileName starts as the "fileName" extra and is then stripped of the MaskSS patterns and the
     * M4A pattern before being used as a LIKE substring to find the row. afterFileName keeps the
     * full name, takes the new number on rename, and is what gets stored in the path column.
     */
    String fileName = "";
    String afterFileName = "";

    /**
     * "Y" once changeFileName has run for this recording, else "N". It is read from and saved to
     * column f1 and decides whether the number row is shown.
     */
    String isNoCallNum = "N";

    TextView textViewArt;
    TextView textViewTitle;
    TextView textViewTime1;
    TextView textViewTime2;

    private void act_imageViewPlay() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memo);
        mThis = this;
        AdAdmob.initNative(mThis);

        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        inImg = ContextCompat.getDrawable(mThis, R.drawable.in);
        outImg = ContextCompat.getDrawable(mThis, R.drawable.out);

        editTextMemo = findViewById(R.id.editTextMemo);

        TextViewFNm = findViewById(R.id.TextViewFNm);
        TextViewOriginFNm = findViewById(R.id.TextViewOriginFNm);

        TextViewCallDate = findViewById(R.id.TextViewCallDate);
        TextViewCallNm = findViewById(R.id.TextViewCallNm);
        TextViewCallType = findViewById(R.id.TextViewCallType);
        EditTextTelNum = findViewById(R.id.EditTextTelNum);
        LinearLayoutTelNum = findViewById(R.id.LinearLayoutTelNum);
        LinearLayoutOriginFNm = findViewById(R.id.LinearLayoutOriginFNm);
        ImageButtonTelNum =  findViewById(R.id.ImageButtonTelNum);
        ImageButtonTelNum.setOnClickListener(view -> act_ImageButtonTelNum());

        inout = findViewById(R.id.inout);

        imageButtonCancel= findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(view -> act_imageButtonCancel());
        imageButtonSave= findViewById(R.id.imageButtonSave);
        imageButtonSave.setOnClickListener(view -> act_imageButtonSave());

        imageButtonCall= findViewById(R.id.imageButtonCall);
        imageButtonCall.setOnClickListener(view -> act_imageButtonCall());
        imageButtonDel= findViewById(R.id.imageButtonDel);
        imageButtonDel.setOnClickListener(view -> act_imageButtonDel());
        imageButtonShare= findViewById(R.id.imageButtonShare);
        imageButtonShare.setOnClickListener(view -> act_imageButtonShare());
        imageButtonFile= findViewById(R.id.imageButtonFile);
        imageButtonFile.setOnClickListener(view -> act_imageButtonFile());

        buttonNocallnum = findViewById(R.id.buttonNocallnum);
        buttonNocallnum.setOnClickListener(view -> act_buttonNocallnum());

        textViewNocallnum = findViewById(R.id.textViewNocallnum);

        imageViewPlay= findViewById(R.id.imageViewPlay);
        imageViewPlay.setOnClickListener(view -> act_imageViewPlay());

        textViewArt= findViewById(R.id.textViewArt);
        textViewTitle= findViewById(R.id.textViewTitle);
        textViewTime1= findViewById(R.id.textViewTime1);
        textViewTime2= findViewById(R.id.textViewTime2);

        LinearLayoutOriginFNm.setVisibility(View.GONE);


        Intent intent = getIntent();
        fullPath = intent.getStringExtra("filePath");
        fileName= intent.getStringExtra("fileName");
        afterFileName= intent.getStringExtra("fileName");
        // The "uri" extra's value is passed straight to Uri.parse; the result identifies the
        // recording's media entry for sharing, renaming and deleting.
        artUri = Uri.parse(intent.getStringExtra("uri"));

        // Removes the external storage root from the path so only the part below it is displayed;
        // replaceAll treats that root as a regular expression.
        String tempPath = fullPath.replaceAll(Environment.getExternalStorageDirectory().getAbsolutePath(),""); // sdcard

        TextViewFNm.setText(tempPath);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        // Matches any row whose path contains the file name, and only the first match is read.
        // Single quotes are doubled so a name with an apostrophe stays inside the SQL literal.
        Cursor cursor = db.rawQuery("SELECT * FROM AutoCallRecoderList WHERE path like '%"+fileName.replaceAll("'", "''")+"%' ", null);

        if (cursor.moveToNext()) {
            Memo = cursor.getString(cursor.getColumnIndexOrThrow("memo"));

            CallNum = cursor.getString(cursor.getColumnIndexOrThrow("CallNum"));
            CallNm = cursor.getString(cursor.getColumnIndexOrThrow("CallNm"));
            CallDate = cursor.getString(cursor.getColumnIndexOrThrow("CallDate"));
            CallType = cursor.getString(cursor.getColumnIndexOrThrow("CallType"));

            isNoCallNum = cursor.getString(cursor.getColumnIndexOrThrow("f1"));

            cursor.getString(cursor.getColumnIndexOrThrow("f2"));

            // A row with no f1 value is treated as not corrected.
            if( isNoCallNum == null || isNoCallNum.equals("") ){
                isNoCallNum = "N";
            }

            // Only a number that Common.isNum accepts is reformatted for the device's country;
            // other text, such as a placeholder, stays as stored.
            if( CallNum != null && !CallNum.equals("") && Common.isNum(CallNum)) {
                CallNum = PhoneNumberUtils.formatNumber(CallNum, Locale.getDefault().getCountry());
            }

        }

        // Each MaskSS pattern is removed before splitting, so the remaining parts are the
        // underscore-separated fields read below.
        for(int j = 0 ; j< MaskSS.arrMaskSS.length; j ++){
            fileName = fileName.replaceAll(MaskSS.arrMaskSS[j],"").trim();
        }
        fileName = fileName.replaceAll(Common.patternM4AStr, "");

        // Part 0 is read as the number, part 3 as the call type, and the last two parts (or the
        // last one alone) as the date. For a name "A_B_C", the three parts give number A and a
        // date parsed from "B"+"C".
        String[] tempSa = fileName.split("_");

        // The file name supplies the number only when the row gave none and the name has at least
        // three parts.
        if( (CallNum == null || CallNum.length() == 0) && tempSa.length >= 3) {

            CallNum = tempSa[0];
            if( Common.isNum(CallNum) ){
                CallNum = PhoneNumberUtils.formatNumber(CallNum,Locale.getDefault().getCountry());
            }

            if( CallNm == null || CallNm.length() ==0 ){

                if( CallNum != null && !CallNum.equals("") ) {
                    String strNumber = CallNum.replaceAll("-", "");

                    // The dash-free number is compared against both the phone number and the
                    // display name column.
                    String selection = ContactsContract.CommonDataKinds.Phone.NUMBER
                            + " = ? OR "
                            + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?"// 이름 연락처 가이드 찾기
                            ;

                    String[] selectionArgs = {strNumber, strNumber};


                    String[] projection = {ContactsContract.CommonDataKinds.Phone._ID
                            ,ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                            , ContactsContract.CommonDataKinds.Phone.NUMBER
                    };

                    Cursor people = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            null);

                    // If several contacts match, the last row wins for both name and number.
                    while (people.moveToNext()) {
                        CallNm = people.getString(1);
                        CallNum = people.getString(2);
                    }

                    people.close();

                }
            }
        }

        // Part 3 supplies the call type only when the row has none. "1" shows the incoming text
        // and icon, "2" the outgoing ones, and any other value clears both.
        if( (CallType == null || CallType.length() == 0 ) && tempSa.length >= 4 ) {
            CallType = tempSa[3];
        }

        if( CallType != null && CallType.length() != 0){

            if (CallType.equals("1")) {
                CallType = getResources().getString(R.string.i001);
                inout.setImageDrawable(inImg);
            } else if (CallType.equals("2")) {
                CallType = getResources().getString(R.string.o001);
                inout.setImageDrawable(outImg);
            } else {
                CallType = "";

                inout.setImageDrawable(null);
            }
        }


        // Joins the last two parts and parses them as yyMMddHHmmss, so CallDate becomes epoch
        // milliseconds as text and overrides any date from the row. A parse failure leaves
        // CallDate unchanged.
        if (tempSa.length >= 3) {

            SimpleDateFormat transFormat = new SimpleDateFormat("yyMMddHHmmss");
            Date to = null;
            try {
                to = transFormat.parse(tempSa[tempSa.length - 2] + tempSa[tempSa.length - 1]);
                CallDate = to.getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // A last part longer than ten characters is taken as a full 14-digit yyyyMMddHHmmss stamp
        // and overrides the step above. A six-digit time part is too short to get here.
        if( tempSa[tempSa.length - 1].length() > 10 ) {// yyyyMMddHHmmss

            SimpleDateFormat transFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date to = null;
            try {
                to = transFormat.parse(tempSa[tempSa.length - 1]);
                CallDate = to.getTime() + "";
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // At this point CallDate must hold epoch milliseconds, since Long.parseLong throws on any
        // other text. It is shown as a medium date and a short time in the device locale, joined
        // by two spaces.
        if( CallDate != null && CallDate.length() != 0 ){

            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            DateFormat df2 = DateFormat.getTimeInstance(DateFormat.SHORT);

            CallDate = df.format(Long.parseLong(CallDate)) + "  " + df2.format(Long.parseLong(CallDate));
        }


        cursor.close();
        db.close();

        // Nulls become empty strings so the equals calls and setText below never receive null.
        if( CallNum == null ){
            CallNum = "";
        }

        if( CallNm == null ){
            CallNm = "";
        }

        if( Memo == null ){
            Memo = "";
        }

        if( CallDate == null ){
            CallDate = "";
        }

        TextViewCallDate.setText(CallDate + "");


         // Name and number are shown together only when they differ, so a name that equals the
         // number appears once.
         if (!CallNm.equals(CallNum)) {
             TextViewCallNm.setText( CallNm + " ( " + CallNum + " ) ");
         }else{
             TextViewCallNm.setText( CallNm );
         }


        TextViewCallType.setText(CallType + "");
        editTextMemo.setText(Memo + "");

        // The number-correction row stays hidden unless the number is the "NoCallNum" placeholder
        // or was corrected before. In the corrected case the field is prefilled with the current
        // number.
        LinearLayoutTelNum.setVisibility(View.GONE);
        if( !CallNum.equals("") && CallNum.equals("NoCallNum") ) {
            buttonNocallnum.setVisibility(View.VISIBLE);
            LinearLayoutTelNum.setVisibility(View.VISIBLE);
        }
        if( isNoCallNum.equals("Y") ){
            LinearLayoutTelNum.setVisibility(View.VISIBLE);
            EditTextTelNum.setText( CallNum );
        }


    }

    Button buttonNocallnum;
    TextView textViewNocallnum;
    ImageView imageViewPlay;
    private void act_imageButtonFile() {

        // Opens the app with this fixed package name if it is installed; otherwise the tap does
        // nothing.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.myfiles");
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void act_buttonNocallnum() {

        createDialog(2).show();

    }

    /**
     * Offers the recording's media URI through the system chooser to any app that accepts audio.
     */
    private void act_imageButtonShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("audio/*"); // mp3 .mp4   .mpeg

        shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
        shareIntent.putExtra(Intent.EXTRA_STREAM, artUri);

        startActivity(Intent.createChooser(shareIntent, null));
    }

    private void act_imageButtonDel() {

        createDialog(1).show();
    }

    private void act_imageButtonCall() {

        // Dials only if something remains after removing dashes. The number then keeps digits
        // only, so "+", spaces and letters are dropped, and ACTION_DIAL opens the dialer without
        // placing the call.
        if (CallNum != null && CallNum.replaceAll("-","").length() >= 1) {

            String phoneNum = CallNum.replaceAll("-","");// - 제거

            phoneNum = phoneNum.replaceAll("[^0-9]", "");//숫자만

            Intent it = new Intent(Intent.ACTION_DIAL);
            it.setData(Uri.parse("tel:" + phoneNum));
            startActivity(it);
        }
    }

    private void act_imageButtonCancel() {

        // Hides the keyboard first. The finish call is delayed 300 ms on a Timer thread, and the
        // timer cancels itself after running once.
        imm.hideSoftInputFromWindow(editTextMemo.getWindowToken(), 0);

        Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    MemoSam.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                t.cancel();
            }
        };

        t.schedule(task, 300);


    }

    private void act_imageButtonSave() {

        imm.hideSoftInputFromWindow(editTextMemo.getWindowToken(), 0);

        // A typed number triggers a rename in two cases. Either the recording still has the
        // "NoCallNum" placeholder, or it was corrected before and the typed digits now differ from
        // the current ones, in which case the current digits are the part replaced in the name.
        if(EditTextTelNum.getText().length() > 0 ){
            if( CallNum.equals("NoCallNum")) {
                changeFileName("NoCallNum");
            } else if( isNoCallNum.equals("Y") && !CallNum.replaceAll("[^0-9]","").equals( EditTextTelNum.getText().toString().replaceAll("[^0-9]","") ) ){
                changeFileName(CallNum.replaceAll("[^0-9]",""));
            }
        }

        SQLiteDatabase db = mDBHelper.getWritableDatabase();


        // fileName is still the stripped name from onCreate, so the row is found even after
        // afterFileName changed. The update writes the memo, the f1 flag and the new path; the
        // insert creates a row with only those three columns.
        Cursor cursor2 = db.rawQuery("SELECT * FROM AutoCallRecoderList WHERE path like '%"+fileName.replaceAll("'", "''")+"%'", null);
        if (cursor2.moveToNext()) {
            db.execSQL("update  AutoCallRecoderList  set  memo = '"+editTextMemo.getText().toString().replaceAll("'", "''")+"' , f1 = '"+isNoCallNum+"', path = '"+afterFileName.replaceAll("'", "''")+"' WHERE path like '%"+fileName.replaceAll("'", "''")+"%'");
        } else {
            db.execSQL("insert into  AutoCallRecoderList  (path ,  memo , f1 )  values  (  '" + afterFileName.replaceAll("'", "''")+ "', '"+editTextMemo.getText().toString().replaceAll("'", "''")+"','"+isNoCallNum+"')  ;");
        }
        cursor2.close();
        db.close();

        // Same delayed close as the cancel button, run after the database is closed.
        Timer t = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    MemoSam.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                t.cancel();
            }
        };

        t.schedule(task, 300);
    }

    private void act_ImageButtonTelNum() {

        // Opens the contact phone picker; its result comes back to onActivityResult with request
        // code 10.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(i, 10);
    }


    @Override
    protected void  onStart() {
        super.onStart();

        // cancelAll removes every notification this app has posted, each time this screen becomes
        // visible.
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.cancelAll();

    }

        @Override
        protected void onStop() {
            super.onStop();
        }

    /**
     * Replaces "_oldNum_" with the field's digits between underscores in afterFileName and marks
     * the recording corrected. From Android Q the media entry's display name and title are
     * updated; below Q the file itself is renamed. For example, "NoCallNum" with field "555-1234"
     * turns "_NoCallNum_" into "_5551234_".
     */
    public void changeFileName(String oldNum){

        isNoCallNum = "Y";


        // Underscores on both sides make only a whole underscore-delimited part match, not the
        // same digits inside a longer part.
        oldNum = "_"+oldNum+"_";
        String newNum= "_"+EditTextTelNum.getText().toString().replaceAll("[^0-9]","")+"_";

        afterFileName = afterFileName.replace(oldNum, newNum);

        ContentResolver resolver = getApplicationContext().getContentResolver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentValues values2 = new ContentValues();
            values2.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, afterFileName);
            values2.put(MediaStore.Audio.AudioColumns.TITLE, afterFileName);
            resolver.update(artUri, values2, null, null);

        }else{
            File from = new File(fullPath);
            // fullPath goes through replaceAll, so oldNum is treated as a regular expression here,
            // while afterFileName above used a literal replace.
            fullPath = fullPath.replaceAll(oldNum, newNum);
            File to = new File(fullPath);


            // If renameTo returns false, the path and name go back to their starting values and a
            // toast is shown, while isNoCallNum stays "Y".
            if (from.renameTo(to)) {

                CallNum = EditTextTelNum.getText().toString().replaceAll("[^0-9]","");

                Uri uri = Uri.fromFile(to);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(intent);


                // The old media entry still points at the old name, so it is removed after the
                // scanner is asked to index the renamed file.
                resolver.delete(artUri, null, null);

            } else {
                fullPath = from.getPath();
                afterFileName = getIntent().getStringExtra("fileName");
                Toast.makeText(getApplicationContext(), "err:file name change error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** PICK Intent 의 결과 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results from the picker started with request code 10 are handled. Column 1 of this
        // query is the picked phone number, which fills the number field.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Cursor cursor = null;
            if (intent != null) {

                cursor = getContentResolver().query(intent.getData(), new String[] {
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                }, null, null, null);
            }
            if (cursor != null) {
                cursor.moveToFirst();
                EditTextTelNum.setText(cursor.getString(1));

            }

            cursor.close();

            intent.getDataString();
        }
    }

    /**
     * id 1 builds the delete confirmation and id 2 an information dialog with only a close button;
     * any other id gives an empty dialog.
     */
    protected Dialog createDialog(int id) {

        AlertDialog.Builder   dialog = new AlertDialog.Builder(this);

        if( id == 1 ) {

            dialog.setTitle(this.getResources().getString(R.string.sNotice));
            dialog.setMessage(this.getResources().getString(R.string.s11));
            dialog.setPositiveButton(getResources().getString(R.string.bDel), (dialogInterface, which)->
            {
                // Deletes the media entry first, and below Android Q also deletes the file at
                // fullPath directly. If the list screen exists, its list is reloaded through
                // getMp3Media(0) before this screen closes.
                getApplicationContext().getContentResolver().delete(artUri, null, null);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    File f = new File(fullPath);
                    f.delete();
                }

                if (ListPlaySam.mThis != null) {

                    ListPlaySam.mThis.getMp3Media(0);

                }

                finish();
            });
            dialog.setNegativeButton(getResources().getString(R.string.sNo), (dialogInterface, which)->
            {
                dialogInterface.cancel();
            });
        }

        if( id == 2 ){

        dialog.setTitle(   getResources().getString(R.string.nocallnum1)      );
        dialog.setMessage(   getResources().getString(R.string.nocallnum2)     );

        // 확인 버튼 설정
        dialog.setNegativeButton(getResources().getString(R.string.bDone),(dialogInterface, which)->
        {
            dialogInterface.cancel();
        });
    }
        return dialog.create();
    }


}
