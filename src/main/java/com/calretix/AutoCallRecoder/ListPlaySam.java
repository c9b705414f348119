/*
 * Lists call recordings found in the device MediaStore, up to 50 at a time, and drives their
 * playback through the static MP3MultiSam player. getMp3Media shows the loading dialog and posts a
 * message to handlerGetMp3Media on the main looper. That handler queries MediaStore by folder,
 * drops files flagged delYn = 'Y' in the AutoCallRecoderList table, attaches memos from the same
 * table, fills MP3MultiSam and rebuilds the ListPlaySamAdapter. Checked rows are kept in alCheck
 * by list position and feed the delete dialog and setImport, which moves recordings between the A
 * and B folders. The fields page, pageCnt, totDelCnt and cursorSize carry folder and paging state
 * between loads. A Timer started in onStart copies the player position into seekBar1 each second
 * until onStop.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnScrollListener so that onScroll can show the more button once the last loaded row
 * is on screen; onItemClick is empty.
 */
public class ListPlaySam extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Dialog ids for createDialog: 88 is the notice shown after a load while a password value is
     * stored, and 99 is a two-button notice.
     */
    static final int DATE_DIALOG_ID_ALERT001 = 88;
    static final int DATE_DIALOG_ID_APPS = 99;

    /**
     * Static reference to the latest instance, used by the handler and dialogs as their Context.
     */
    static ListPlaySam mThis;
    ListView listView1;
    ListPlaySamAdapter adapter;
    static MyDBHelper mDBHelper;
    static TextView textViewArt, textViewTitle, textViewTime1, textViewTime2;
    ImageView imageViewAsis, imageViewTobe, imageViewPlay, imageViewP, imageViewM, imageViewMM;
    ImageView imageViewB60, imageViewF60, imageViewB10, imageViewF10;
    ImageView imageViewLoud;
    /**
     * Maps each checked list position, as a string, to the same string; getMp3Media replaces it on
     * every load because the list is rebuilt with no rows checked.
     */
    static HashMap<String, String> alCheck;
    SeekBar seekBar1, seekBarLoud;
    CheckBox checkBoxAll;
    ImageView imageViewOpen, imageViewClose, imageViewDel;
    View ViewTemp;
    Timer mTimerA;
    TimerTask taskA;
    LinearLayout LinearLayoutBefore, LinearLayoutLoud, LinearLayoutSearch;
    ImageButton  ImageButtonTelNum, ImageButtonClose, ImageButtonSearch, ImageButtonBeforeClose;
    ImageButton ImageButtonCloseLoud;
    ImageView ImageViewSearch, ImageViewFile;
    EditText  EditTextCallSearch;
    Button buttonMore1;
    String gMemoPath, gFileName, password;
    Uri gUri;
    /**
     * Flags read from the key table in onCreate; a missing key counts as "N".
     */
    String isBeforeClose="N", isAlert001="N";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mThis = this;
        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Read before being overwritten with "Y" further down, so the notification permission
        // check at the end of onCreate runs only on the first launch.
        String first = mDBHelper.getKeyData(db, "firstView");
        password = mDBHelper.getKeyData(db, "password");
        isBeforeClose = mDBHelper.getKeyData(db, "isBeforeClose");
        if (isBeforeClose == null) isBeforeClose = "N";
        isAlert001 = mDBHelper.getKeyData(db, "isAlert001");
        if (isAlert001 == null) isAlert001 = "N";
        // A null or empty stored value is treated as not yet viewed.
        if(first == null || first.equals("")) first = "N";
        mDBHelper.putKeyData(db, "firstView", "Y");
        db.close();

        // Counts audio under Notifications/AutoCallRecorder; the count decides whether the
        // LinearLayoutBefore banner appears and is passed to CallSettings as beforeCnt.
        ContentResolver cr = getContentResolver();
        String strWhere = "";
        // From Q on, the folder is matched in RELATIVE_PATH; older versions match the full file
        // path in DATA.
        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){
            strWhere = MediaStore.Images.ImageColumns.RELATIVE_PATH + " like ";
        } else {
            strWhere = MediaStore.Images.Media.DATA + " like ";
        }
        strWhere += "  '%Notifications/AutoCallRecorder%'";

        Cursor cursorBefore =cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, strWhere, null, null);
        // If the query returns null, cursorSizeBefore stays 0 and the banner stays hidden.
        if (cursorBefore != null) {
            cursorSizeBefore = cursorBefore.getCount();
            cursorBefore.close();
        }


        setContentView(R.layout.listplay_sam);

        AdAdmob.AdPrivacy(this);

        CRate.checkRate(this);

        buttonMore1  = findViewById(R.id.buttonMore1);
        buttonMore1.setOnClickListener((v) -> {
            act_buttonMore1();
        });

        listView1 = findViewById(R.id.launcherList);
        listView1.setOnScrollListener(this);
        textViewArt = findViewById(R.id.textViewArt);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTime1 = findViewById(R.id.textViewTime1);
        textViewTime2 = findViewById(R.id.textViewTime2);


        LinearLayoutBefore = findViewById(R.id.LinearLayoutBefore);
        // The banner needs at least one recording and isBeforeClose still "N";
        // act_ImageButtonBeforeClose stores "Y" so it stays hidden on later launches.
        if(cursorBefore!=null && cursorSizeBefore > 0 && isBeforeClose.equals("N")) LinearLayoutBefore.setVisibility(View.VISIBLE);

        LinearLayoutSearch = findViewById(R.id.LinearLayoutSearch);
        ImageButtonBeforeClose= findViewById(R.id.ImageButtonBeforeClose);
        ImageButtonBeforeClose.setOnClickListener((v) -> {
            act_ImageButtonBeforeClose();
        });
        ImageButtonClose= findViewById(R.id.ImageButtonClose);
        ImageButtonClose.setOnClickListener((v) -> {
            act_ImageButtonClose();
        });
        EditTextCallSearch = findViewById(R.id.EditTextCallSearch);
        // The keyboard search action reloads from the first page only when text was typed, but the
        // action is consumed either way.
        EditTextCallSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId ==EditorInfo.IME_ACTION_SEARCH)
            {
                if(EditTextCallSearch.getText().length() > 0) {
                    getMp3Media(0);
                }
                return true;
            } else {
                return false;
            }
        });
        ImageButtonTelNum= findViewById(R.id.ImageButtonTelNum);
        ImageButtonTelNum.setOnClickListener((v) -> {
            act_ImageButtonTelNum();
        });
        ImageButtonSearch= findViewById(R.id.ImageButtonSearch);
        ImageButtonSearch.setOnClickListener((v) -> {
            act_ImageButtonSearch();
        });
        ImageViewSearch= findViewById(R.id.ImageViewSearch);
        ImageViewSearch.setOnClickListener((v) -> {
            act_ImageViewSearch();
        });
        // The search bar starts hidden; act_ImageViewSearch opens it and act_ImageButtonClose
        // hides it again and clears the filter.
        LinearLayoutSearch.setVisibility(View.GONE);


        ImageButtonCloseLoud = findViewById(R.id.ImageButtonCloseLoud);
        ImageButtonCloseLoud.setOnClickListener((v) -> {
            act_ImageButtonCloseLoud();
        });


        ImageViewFile = findViewById(R.id.ImageViewFile);
        ImageViewFile.setOnClickListener((v) -> {
            act_ImageViewFile();
        });


        imageViewP = findViewById(R.id.imageViewP);
        imageViewP.setOnClickListener((v) -> {
            act_imageViewP();
        });
        imageViewM = findViewById(R.id.imageViewM);
        imageViewM.setOnClickListener((v) -> {
            act_imageViewM();
        });
        imageViewMM= findViewById(R.id.imageViewMM);
        imageViewMM.setOnClickListener((v) -> {
            act_imageViewMM();
        });
        imageViewPlay = findViewById(R.id.imageViewPlay);
        imageViewPlay.setOnClickListener((v) -> {
            act_imageViewPlay();
        });
        imageViewAsis= findViewById(R.id.imageViewAsis);
        imageViewAsis.setOnClickListener((v) -> {
            act_imageViewAsis();
        });
        imageViewTobe= findViewById(R.id.imageViewTobe);
        imageViewTobe.setOnClickListener((v) -> {
            act_imageViewTobe();
        });
        imageViewB60= findViewById(R.id.imageViewB60);
        imageViewB60.setOnClickListener((v) -> {
            act_imageViewB60();
        });
        imageViewF60= findViewById(R.id.imageViewF60);
        imageViewF60.setOnClickListener((v) -> {
            act_imageViewF60();
        });
        imageViewB10= findViewById(R.id.imageViewB10);
        imageViewB10.setOnClickListener((v) -> {
            act_imageViewB10();
        });
        imageViewF10= findViewById(R.id.imageViewF10);
        imageViewF10.setOnClickListener((v) -> {
            act_imageViewF10();
        });


        checkBoxAll = findViewById(R.id.checkBoxAll);
        checkBoxAll.setOnClickListener((v) -> {
            act_checkBoxAll();
        });
        imageViewOpen= findViewById(R.id.imageViewImportOut);
        imageViewOpen.setOnClickListener((v) -> {
            act_imageViewImportOut();
        });
        // Page 1 is shown first, so only the move-to-B button (imageViewClose) is visible;
        // act_imageViewM and act_imageViewP swap the two.
        imageViewOpen.setVisibility(View.GONE);
        imageViewClose= findViewById(R.id.imageViewImportIn);
        imageViewClose.setOnClickListener((v) -> {
            act_imageViewImportIn();
        });

        imageViewDel = findViewById(R.id.imageViewDel);
        imageViewDel.setOnClickListener((v) -> {
            act_imageViewDel();
        });
        ViewTemp = findViewById(R.id.ViewTemp);
        seekBar1 = findViewById(R.id.seekBar1);
        // Progress is handled as milliseconds, as onProgressChanged divides it by 1000.
        seekBar1.setMax(100000);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Seeking happens only when the thumb is released, not on every step of the
                    // drag; an IllegalStateException from the player is ignored.
                    MP3MultiSam.seekTo(seekBar.getProgress());
                } catch(IllegalStateException e) {
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Formats the position as mm:ss for textViewTime1, padding each part to two
                // digits. For example progress 125000 gives sec 125, sec_m 2 and sec_s 5, so
                // "02:05"; past 99 minutes the minutes part simply grows longer.
                int sec = progress/1000;
                int sec_s = sec % 60;
                int sec_m = sec / 60;
                String strTime = "" + sec_m;
                if(sec_m < 10) strTime = "0" + sec_m;
                strTime += ":";
                String strSec = "" + sec_s;
                if(sec_s < 10) strSec = "0" + sec_s;
                strTime += strSec;
                textViewTime1.setText(strTime);
                seekBar.getMax();
            }
        });

        LinearLayoutLoud = findViewById(R.id.LinearLayoutLoud);
        LinearLayoutLoud.setVisibility(View.GONE);

        imageViewLoud = findViewById(R.id.imageViewLoud);
        imageViewLoud.setOnClickListener((v) -> {
            act_imageViewLoud();
        });
        imageViewLoud.setVisibility(View.GONE);

        seekBarLoud= findViewById(R.id.seekBarLoud);
        // Loudness range passed to MP3MultiSam.loudLevel, from 0 to 3000.
        seekBarLoud.setMax(3000);
        seekBarLoud.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    MP3MultiSam.loudLevel = seekBar.getProgress();
                    MP3MultiSam.setLoudLevel();
                } catch(IllegalStateException e) {
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The level is applied on every change while dragging and applied again on
                // release.
                MP3MultiSam.loudLevel = seekBar.getProgress();
                MP3MultiSam.setLoudLevel();
            }
        });

        // First load, starting from the first page of page 1.
        getMp3Media(0);


        // Requests the notification permission only on the first launch and only on Android 13
        // (TIRAMISU) or later.
        if(!first.equals("Y")){
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.TIRAMISU) {
                CPermissionNotification.checkMPermissionNotification(mThis);
            }
        }


    }

    /**
     * Number of recordings counted in onCreate; it stays 0 when that query returns null.
     */
    int cursorSizeBefore = 0;


    /**
     * Opens the loudness panel with the level reset to 0 and tells the player to apply loudness.
     */
    private void act_imageViewLoud(){

        LinearLayoutLoud.setVisibility(View.VISIBLE);
        seekBarLoud.setProgress(0);
        MP3MultiSam.setLoudEnabled(true);
    }

    /**
     * Deleting needs at least one checked row; dialog 1 asks for confirmation and only hides the
     * rows, see createDialog.
     */
    private void act_imageViewDel() {
        if(alCheck.size() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
            return;
        }
        createDialog(1).show();
    }
    /**
     * Moves the checked recordings to folder B, then reloads from the first page because the list
     * positions held in alCheck are no longer valid.
     */
    private void act_imageViewImportIn() {
        if(alCheck.size() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
            return;
        }
        setImport(1);
        getMp3Media(0);
    }
    /**
     * Moves the checked recordings back to folder A and reloads from the first page.
     */
    private void act_imageViewImportOut() {
        if(alCheck.size() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
            return;
        }
        setImport(0);
        getMp3Media(0);
    }

    // 전체 체크 이벤트
    private void act_checkBoxAll(){
        // Makes every row and alCheck match the box: unchecking removes keys "0" to count-1,
        // checking adds them with equal values.
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();

        if(checkBoxAll.isChecked() == false){
            for(int i=0; i < adapter.getCount(); i++){
                adapter.checked[i] = false;
                alCheck.remove("" + i);
            }
        }else{
            if(checkBoxAll.isChecked()){
                for(int i=0; i < adapter.getCount(); i++){
                    adapter.checked[i] = true;
                    alCheck.put("" + i, "" + i);
                }
            }
        }

        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        listView1.requestFocus();
    }


    /**
     * Each skip is computed from seekBar1's progress, which the timer refreshes once a second, so
     * the jump starts from the last refreshed position. F10 and B10 move 10000 ms, F60 and B60
     * move 60000 ms, and all four switch the button to the pause icon.
     */
    private void act_imageViewF10() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress()+10000);
    }
    private void act_imageViewB10() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress()-10000);
    }
    private void act_imageViewF60() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress()+60000);
    }
    private void act_imageViewB60() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress()-60000);
    }
    /**
     * With a non-empty list, passes command 2 to MP3MultiSam.onStartCommand; act_imageViewTobe
     * passes 3 the same way.
     */
    private void act_imageViewAsis() {
        Common.setClickImg(this, R.id.imageViewAsis, R.drawable.asis, R.drawable.asis2);
        if(listView1.getCount() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
            return;
        }

        MP3MultiSam.onStartCommand(2);
    }
    private void act_imageViewTobe() {
        Common.setClickImg(this, R.id.imageViewTobe, R.drawable.tobe, R.drawable.tobe2);

        if(listView1.getCount() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
            return;
        }
        MP3MultiSam.onStartCommand(3);
    }
    /**
     * Toggles playback: while playing it pauses and shows the play icon; otherwise an empty list
     * shows a toast, and a non-empty one sends command 1 to the player.
     */
    private void act_imageViewPlay() {
        if(MP3MultiSam.nowMP3  != null && MP3MultiSam.nowMP3.isPlaying()){
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
            MP3MultiSam.pause();
            return;
        }
        if(listView1.getCount() == 0) {
            if(MP3MultiSam.nowMP3  != null && MP3MultiSam.nowMP3.isPlaying()){
                return;
            }
            Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
            return;
        }

        try {
            if(MP3MultiSam.nowMP3  != null && MP3MultiSam.nowMP3.isPlaying()){
                imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
                MP3MultiSam.pause();
                return;
            }
            MP3MultiSam.onStartCommand(1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * Finishes any open CallSettings before starting a fresh one, passing the recording count from
     * onCreate as beforeCnt.
     */
    private void act_imageViewMM() {
        Common.setClickImg(this, R.id.imageViewMM, R.drawable.baseline_settings_24, R.drawable.mm2);

        if(CallSettings.mThis != null) CallSettings.mThis.finish();
        Intent intent = new Intent(this, CallSettings.class);
        intent.putExtra("beforeCnt", cursorSizeBefore);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    /**
     * Switches to page 1 (the Call/ and TPhoneCallRecords/ folders) and resets paging so the load
     * starts at row 0, showing only the move-to-B button.
     */
    private void act_imageViewM(){
        pageCnt = 0;
        totDelCnt = 0;
        page  = 1;
        getMp3Media(0);
        imageViewClose.setVisibility(View.VISIBLE);
        imageViewOpen.setVisibility(View.GONE);
    }
    /**
     * Switches to page 2 (folder B) with paging reset, showing only the move-to-A button.
     */
    private void act_imageViewP(){
        pageCnt = 0;
        totDelCnt = 0;
        page  = 2;
        getMp3Media(0);
        imageViewClose.setVisibility(View.GONE);
        imageViewOpen.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the loudness panel, resets the level to 0 and turns loudness off in the player.
     */
    private void act_ImageButtonCloseLoud(){
        LinearLayoutLoud.setVisibility(View.GONE);
        seekBarLoud.setProgress(0);
        MP3MultiSam.setLoudEnabled(false);
    }
    private void act_ImageViewSearch(){
        LinearLayoutSearch.setVisibility(View.VISIBLE);
    }
    private void act_ImageButtonSearch(){
        if(EditTextCallSearch.getText().length() > 0) {
            getMp3Media(0);
        }
    }
    /**
     * Opens the contact phone picker under request code 10; onActivityResult puts the chosen
     * number into the search box.
     */
    private void act_ImageButtonTelNum(){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 10);
    }

    /**
     * Clearing the text before reloading removes the search filter from the query.
     */
    private void act_ImageButtonClose(){
        EditTextCallSearch.setText("");
        LinearLayoutSearch.setVisibility(View.GONE);
        getMp3Media(0);
    }
    /**
     * Hides the banner and stores isBeforeClose = "Y" so onCreate keeps it hidden on later
     * launches.
     */
    private void act_ImageButtonBeforeClose(){
        LinearLayoutBefore.setVisibility(View.GONE);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        mDBHelper.putKeyData(db, "isBeforeClose", "Y");

        db.close();
    }

    /**
     * Loads the next page with gb 1, which keeps pageCnt and totDelCnt so the query resumes after
     * the rows already shown.
     */
    private void act_buttonMore1(){

        getMp3Media(1);

    }

    /**
     * Loads the banner at most once per instance; bannerLoaded blocks repeats, and nothing happens
     * while AdAdmob.canRequestAds() is false.
     */
    public void afterLoadBanner(){
        if (bannerLoaded || !AdAdmob.canRequestAds()) {
            return;
        }

        AdAdmob.initAdmob(this);
        adView = AdAdmob.loadBanner(this, banner_id);
        AdAdmob.insertAd(this);

        bannerLoaded = true;

    }

    private AdView adView;
    private String banner_id = "ca-app-pub-0000000000000000/0000000000";
    private boolean bannerLoaded = false;

    private boolean mBound = false;
    /**
     * List position to return to after a reload; getMp3Media sets it.
     */
    int scrollPos = 0;

    @Override
    protected void onStart() {
        super.onStart();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();


        if(alCheck == null || Common.nbar > 0) {
            Common.nbar = 0;
        }

        // Reloads only when CLoding.m_loadingDialog is null, so no second load starts while one is
        // still showing its dialog.
        if(CLoding.m_loadingDialog == null) {
            MP3MultiSam.initArray();
            getMp3Media(0);
        }


        // Any previous timer is cancelled before a new one is made, so only one updater runs.
        if(mTimerA != null) mTimerA.cancel();
        if(taskA != null) taskA.cancel();

        taskA = new TimerTask() {
            @Override
            public void run() {
                try {
                    seekBar1.setProgress(MP3MultiSam.getPos());
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mTimerA = new Timer();
        // Copies the player position into seekBar1 at once and then every 1000 ms; exceptions
        // inside the task are printed and the timer keeps going.
        mTimerA.schedule(taskA, 0L, 1000L);
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops the position updates while hidden; onStart schedules a new timer.
        if(mTimerA != null) mTimerA.cancel();
        if(taskA != null) taskA.cancel();
    }

    /**
     * Number of pages already loaded; 0 means the next load starts at the first row and clears the
     * player list.
     */
    int pageCnt = 0;
    /**
     * Rows hidden as deleted across the pages loaded so far, added to the start offset of the next
     * page.
     */
    int totDelCnt = 0;
    /**
     * Total MediaStore matches from the last query, not the number still left to show.
     */
    int cursorSize = 0;
    /**
     * Runs the whole load on the main thread; the thread started in getMp3Media only posts the
     * message that triggers it.
     */
    final Handler handlerGetMp3Media = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // The player list is cleared only for a first page, so "more" loads append to it.
            if(pageCnt == 0) MP3MultiSam.initArray();
            // The two page buttons show which page is current: page 2 uses del and add1, page 1
            // uses del1 and add.
            if(page ==2) {
                imageViewM.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.del));
                imageViewP.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.add1));
            } else  {
                imageViewM.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.del1));
                imageViewP.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.add));
            }

            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String search = EditTextCallSearch.getText().toString();
            // Every memo row, newest CallDate first, reused for each recording in the memo lookup
            // below.
            Cursor cursorMemo = db.rawQuery("SELECT * FROM AutoCallRecoderList where memo  <>  '' order by CallDate desc", null);
            ContentResolver cr = getContentResolver();
            String pathColumn = "";
            // From Q on, MediaStore exposes RELATIVE_PATH, a folder only. Older versions expose
            // DATA, the full file path. The same column feeds both the filter and fullPath
            // further down.
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){
                pathColumn = MediaStore.Images.ImageColumns.RELATIVE_PATH;
            } else {
                pathColumn = MediaStore.Images.Media.DATA;
            }

            String[] proj = { MediaStore.Audio.Media._ID, pathColumn, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATE_ADDED };
            List<String> params = new ArrayList<>();

            String selection="";
            // Page 2 shows only folder B; page 1 shows paths containing Call/ or
            // TPhoneCallRecords/.
            if(page ==2) {
                selection = pathColumn + " LIKE ?";
                params.add("%Notifications/AutoCallRecorder/B%");
            } else  {
                selection = "(" + pathColumn + " LIKE ? OR " + pathColumn + " LIKE ?)";
                params.add("%Call/%");
                params.add("%TPhoneCallRecords/%");
            }

            if (search != null && search.length() > 0) {
                // Dashes are removed, so a typed number such as 010-1234 matches as 0101234.
                search = search.replaceAll("-", "");
                // Extra numbers from Common.searchByQueryLikeSam are ORed in, one placeholder
                // each.
                List<String> aliasPhoneNums = Common.searchByQueryLikeSam(search);
                // Compares only the start of DISPLAY_NAME up to and including its first
                // underscore. For "0101234_x" the compared text is "0101234_"; a name with no
                // underscore gives instr 0 and an empty substring, so it matches no search.
                StringBuilder conditionBuilder = new StringBuilder(" AND (substr(" + MediaStore.MediaColumns.DISPLAY_NAME + ", 1, instr(" + MediaStore.MediaColumns.DISPLAY_NAME + ", '_')) LIKE ?");
                params.add("%" + search + "%");
                for (String alias : aliasPhoneNums) {
                    conditionBuilder.append(" OR substr(" + MediaStore.MediaColumns.DISPLAY_NAME + ", 1, instr(" + MediaStore.MediaColumns.DISPLAY_NAME + ", '_')) LIKE ?");
                    params.add("%" + alias + "%");
                }
                conditionBuilder.append(")");
                selection += conditionBuilder.toString();
            }

            // Argument order follows the placeholders: folder patterns first, then the search
            // text, then each alias.
            String[] selectionArgs = params.toArray(new String[0]); // String[]로 변환
            Cursor cursorMedia = null;
            // Sorted newest first by DATE_TAKEN from Q on and by DATE_MODIFIED before that.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                cursorMedia = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, MediaStore.Audio.Media.DATE_TAKEN  + " DESC");
            } else {
                cursorMedia = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, selection, selectionArgs, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
            }

            // An empty result hides the more button; a null cursor is replaced by an empty
            // MatrixCursor so the loops below simply find no rows.
            if (cursorMedia != null ) {
                cursorSize = cursorMedia.getCount();
                if (cursorSize == 0) buttonMore1.setVisibility(View.GONE);
            } else {
                cursorSize = 0;
                buttonMore1.setVisibility(View.GONE);
                Log.e("ListPlaySam", "cursorMedia is null. MediaStore 쿼리 또는 권한 확인 필요");
                cursorMedia = new MatrixCursor(proj);
            }

            List<String> filesName = new ArrayList<>();
            // Rows are skipped by pageCnt * 50 plus totDelCnt, because rows hidden as deleted on
            // earlier pages still take up cursor positions. For example, page 2 after 3 hidden
            // rows starts at 1 * 50 + 3 = 53.
            cursorMedia.moveToPosition(pageCnt * 50 + totDelCnt);
            // Collects every remaining name, not only 50, because the second pass may go past 50
            // rows when it skips deleted ones.
            while (!cursorMedia.isAfterLast()) {
                filesName.add(cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
                cursorMedia.moveToNext();
            }

            // One query looks up all delete flags for the collected names instead of one query per
            // row.
            StringBuilder deletSql = new StringBuilder("SELECT path FROM AutoCallRecoderList WHERE delYn = 'Y' AND path IN (");
            for (int i = 0; i < filesName.size(); i++) {
                if (i > 0) deletSql.append(",");
                // Single quotes are doubled so a name containing an apostrophe stays inside its
                // SQL literal.
                deletSql.append("'").append(filesName.get(i).replaceAll("'", "''")).append("'");
            }
            deletSql.append(")");         // Close the parenthesis
            Cursor cursor = db.rawQuery(deletSql.toString(), null);
            Set<String> deleteFilePaths = new HashSet<>();
            if( cursor!=null && cursor.moveToFirst() ){
                do {
                    // 가져온 파일명을 데이터베이스에서 검색
                    deleteFilePaths.add(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                } while(cursor.moveToNext());
            }
            cursor.close();

            // Returns to the same start row for the pass that builds the list.
            cursorMedia.moveToPosition(pageCnt * 50 + totDelCnt);
            int cnt = 0;
            while (!cursorMedia.isAfterLast()) {
                long audioId = cursorMedia.getLong(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String title = cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                // DATE_ADDED is the default date; a matching memo row replaces it with its
                // CallDate.
                String callDate = cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));
                String filemPath = cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(pathColumn));
                String fullPath = filemPath;
                // From Q on, the column holds only the folder, so the display name is appended to
                // form the full path.
                if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){
                    fullPath = filemPath + '/' + title;
                }

                // skip files marked as deleted
                if(deleteFilePaths.contains(title)) {
                    cursorMedia.moveToNext();
                    // A hidden row does not count toward the 50, and totDelCnt moves the next
                    // page's start past it.
                    totDelCnt++;
                    continue;
                }

                //메모 표시 시작
                String memo = "";
                // Takes the first memo row whose path contains the display name; since rows are
                // ordered newest first, the newest memo wins.
                cursorMemo.moveToFirst();
                while(!cursorMemo.isAfterLast()){
                    String searchPath = cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("path"));
                    if(searchPath != null && searchPath.contains(title)){
                        memo = cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("memo"));
                        callDate = cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("CallDate"));
                        break;
                    }
                    cursorMemo.moveToNext();
                }
                //메모 표시 끝

                String strCallNum = Common.getCallNumSam(title);
                if(strCallNum == null) strCallNum = "";
                String strRecordDate = "";
                strRecordDate  = Common.convertRecordDateSam(title, callDate);
                // Each entry's index in MP3MultiSam matches its row in the adapter, and alCheck,
                // setImport and the delete dialog rely on that.
                MP3MultiSam.addArrayList(audioId,
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId),
                        fullPath,
                        title,
                        memo,
                        "",
                        strCallNum,
                        strRecordDate,
                        "");

                cursorMedia.moveToNext();

                cnt++;
                // At most 50 visible rows are added per load.
                if (cnt >= 50) break;
            }


            // With fewer than 50 total matches pageCnt goes back to 0, so onScroll never offers
            // more. For example 30 matches leave pageCnt 0, while 120 matches leave it at 1 after
            // the first load.
            pageCnt++;
            if(cursorSize < 50)  pageCnt = 0;

            // 커서 닫기
            cursorMedia.close();
            cursorMemo.close();
            db.close();

            // The adapter is rebuilt from the player's full title list, including rows from
            // earlier pages.
            List<String> arrListTitle = MP3MultiSam.getArrListTitle();


            listView1 = findViewById(R.id.launcherList);
            adapter = new ListPlaySamAdapter(mThis, R.layout.listitem_sam, arrListTitle);
            listView1.setAdapter(adapter);

            CLoding.hideLoading();
            // Checks are cleared to match the new, empty alCheck.
            checkBoxAll.setChecked(false);
            MP3MultiSam.initSetMP3();
            // Scrolls back to the saved position: row 0 after a full reload, the last visible row
            // after a more load.
            listView1.setSelection(scrollPos);
            // The more button is hidden after each load; onScroll shows it again when the end of
            // the list is reached.
            buttonMore1.setVisibility(View.GONE);
            // Shows the notice while a password value is stored; its OK button clears the value,
            // so the notice appears once.
            if(password != null && !password.equals("")){
                createDialog(DATE_DIALOG_ID_ALERT001).show();
            }
        }
    };
    /**
     * Folder set to list: 1 for the call folders, 2 for folder B.
     */
    int page = 1;

    /**
     * gb 0 starts over from the first row; any other value continues after the pages already
     * loaded.
     */
    public void getMp3Media(int gb) {
        // Read before the gb 0 reset, so a more load keeps the user's scroll position.
        scrollPos = listView1.getLastVisiblePosition();
        CLoding.showLoading(this);

        if(gb == 0) {
            pageCnt = 0;
            totDelCnt = 0;
            scrollPos = 0;
            alCheck = new HashMap<String, String>();
        }
        alCheck = new HashMap<String, String>();

        // The thread only posts to the main-looper handler; the queries themselves run on the main
        // thread in handleMessage.
        new Thread(() -> {
            try {
                handlerGetMp3Media.sendMessage(handlerGetMp3Media.obtainMessage());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }).start();

    }


    /**
     * Highlights a single row; poi must be a valid adapter index, as it indexes adapter.color
     * directly.
     */
    public void setSelectColor(int poi){
        if(adapter != null){
            for(int i=0; i<adapter.getCount(); i++) adapter.color[i] = false;
            adapter.color[poi] = true;
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches to the play icon only when the change is not automatic.
     */
    public void setPlayImg(boolean isAuto){
        if(!isAuto)
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

    }


    /**
     * isIn 1 moves the checked recordings to the B folder and isIn 0 moves them to A. From Q on,
     * only the relative_path column is rewritten. On older versions the file is renamed on disk,
     * the new path is rescanned, and the old MediaStore row is deleted.
     */
    private void setImport(int isIn){
        // Each value is a list position, used to get the uri, media id and path from MP3MultiSam.
        for(Map.Entry<String, String> entryAlCheck : alCheck.entrySet()) {
            int poi = Integer.parseInt(entryAlCheck.getValue());

            File fileAfter = null;
            Uri uriSource  =  MP3MultiSam.getUri(poi);
            long idSource  =  MP3MultiSam.getMediaId(poi);
            ContentResolver contentResolver = getApplicationContext().getContentResolver();

            String selection = MediaStore.MediaColumns._ID + " = ?";
            String[] selectionArgs = new String[]{ "" + idSource }; // Set your file ID

                ContentValues valuesA = new ContentValues();
            if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.Q){
                if(isIn == 1) {
                    valuesA.put("relative_path", "Notifications/AutoCallRecorder/B");
                } else {
                    valuesA.put("relative_path", "Notifications/AutoCallRecorder/A");
                }
                // Only the MediaStore row's folder changes here; the media id stays the same.
                contentResolver.update(uriSource, valuesA, selection, selectionArgs);
                continue;
            } else {
                Common.mkPkgDir();
                File fileBefore  = new File(MP3MultiSam.getFullPath(poi));
                if(isIn == 1) {
                    // The new path swaps the folder segment A for B, or B for A when moving out.
                    fileAfter = new File(fileBefore.getAbsolutePath().replaceAll("/Notifications/AutoCallRecorder/A/","/Notifications/AutoCallRecorder/B/"));
                } else {
                    fileAfter = new File(fileBefore.getAbsolutePath().replaceAll("/Notifications/AutoCallRecorder/B/","/Notifications/AutoCallRecorder/A/"));
                }
                // When the path has no matching folder segment, old and new paths are equal and
                // nothing is renamed; a failed rename also leaves success false.
                boolean success = !fileAfter.equals(fileBefore) && fileBefore.renameTo(fileAfter);
                //rename
                Uri uriIn = Uri.fromFile(fileAfter);
                // The scan request is sent even when the rename failed; the old MediaStore row is
                // deleted only after a successful rename.
                sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriIn));
                if (success) contentResolver.delete(MP3MultiSam.getUri(poi),null,null);

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the contact picker started with request code 10; column 1 of the projection is
        // the phone number.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            Cursor phones = (data != null) ? getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null):null;

            if (phones != null) {
                phones.moveToFirst();
                // The number becomes the search text, and the handler strips its dashes before
                // querying.
                EditTextCallSearch.setText(phones.getString(1));
                getMp3Media(0);
            }
            phones.close();

            String dataString = data.getDataString();

        }
    }


    protected Dialog createDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirmation for deleting the checked rows; OK flags them in the database and leaves the
        // files in place.
        if (id == 1) {
            builder.setTitle(getResources().getString(R.string.sNotice));
            String delText = getResources().getString(R.string.s11);
            builder.setMessage(getResources().getString(R.string.s11add) + "\n\n" + delText);

            builder.setPositiveButton(getResources().getString(R.string.bOk), (dialog, whichButton) -> {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                for(Map.Entry<String, String> entryAlCheck : alCheck.entrySet()) {
                    int poi = Integer.parseInt(entryAlCheck.getValue());
                    String oneName = MP3MultiSam.getDelFileName(poi);
                    String strSql = "";
                    // Looks for any row whose path contains the name; if one exists, every
                    // matching row is flagged, otherwise a new row is inserted with path and delYn
                    // only.
                    Cursor cursor = db.rawQuery("SELECT *  FROM AutoCallRecoderList WHERE path like '%" + oneName.replaceAll("'", "''") + "%'", null);
                    if(cursor.moveToNext()){
                        strSql = "update  AutoCallRecoderList  set  delYn = 'Y' WHERE path like '%" + oneName.replaceAll("'", "''") + "%'";
                    } else {
                        strSql = "insert into  AutoCallRecoderList  (path ,  delYn  )  values  (  '" + oneName.replaceAll("'", "''") + "', 'Y' )  ;";
                    }
                    db.execSQL(strSql);
                    cursor.close();
                }
                db.close();
                // Reloading from the first page runs the delete-flag query, so the flagged rows
                // disappear.
                getMp3Media(0);
            });
            builder.setNegativeButton(getResources().getString(R.string.sNo), (dialog, whichButton) -> {
                dialog.cancel();
            });
        }
        // OK stores isAlert001 = "Y" and clears the stored and in-memory password, so the next
        // load does not show the notice again.
        if (id == DATE_DIALOG_ID_ALERT001) {
            builder.setTitle(getResources().getString(R.string.sNotice));
            builder.setMessage(getResources().getString(R.string.strAlert001));
            builder.setNegativeButton("OK", (dialog, whichButton) -> {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                mDBHelper.putKeyData(db, "isAlert001", "Y");
                mDBHelper.putKeyData(db, "password", "");
                db.close();
                password = "";
            });
        }

        // Both buttons only close the dialog; "Cancel" also cancels it.
        if (id == DATE_DIALOG_ID_APPS) {
            builder.setTitle(getResources().getString(R.string.sNotice));
            builder.setMessage("Google Play : Developer's Apps");
            builder.setPositiveButton("Cancel", (dialog, whichButton) -> {
                dialog.cancel();
            });

            builder.setNegativeButton("OK", (dialog, whichButton) -> {
            });
        }

        return builder.create();
    }


    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            return true;
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            item.getItemId();
            return super.onOptionsItemSelected(item);
        }


    private void act_ImageViewFile() {

    }

    @Override
    public void onPause() {
        // Pauses the banner before the activity pauses; onResume resumes it after.
        AdAdmob.adPause(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdAdmob.adResume(adView);
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Releases the player's resources along with the activity.
        MP3MultiSam.onDestroy();

        AdAdmob.adDestroy(adView);

        super.onDestroy();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Hides the more button when the bottom is two rows away. For example with 50 rows, first
        // 40 and 8 visible give 40 + 8 + 2 = 50.
        if (firstVisibleItem + visibleItemCount + 2 == totalItemCount) {
            buttonMore1.setVisibility(View.GONE);
        }
        // Shows it when the last loaded row is visible and more pages remain (pageCnt > 0), which
        // requires a non-empty last query.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount && pageCnt > 0) {
            if(cursorSize > 0) buttonMore1.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Opens a fresh MemoSam for one recording; gUri and gMemoPath must be non-null, and double
     * slashes in the path are collapsed.
     */
    public void goNextPage(){
        if(MemoSam.mThis != null) MemoSam.mThis.finish();
        Intent intent = new Intent(mThis, MemoSam.class);
        intent.putExtra("fileName", gFileName);
        intent.putExtra("uri", gUri.toString());

        intent.putExtra("filePath", gMemoPath.replaceAll("//","/"));
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mThis.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Handles request code 1: an empty result shows the general permission dialog, and any
        // single denial shows the notification permission dialog.
        if( requestCode == 1){
            if( grantResults.length <= 0 ){
                CPermission.createDialog(CPermission.PERMISSION, mThis).show();
                return;
            }
            //1개라도 승인되지 않으면 종료
            for( int i=0; i< grantResults.length; i++ ){
                if( grantResults[i] != PackageManager.PERMISSION_GRANTED ) {
                    CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, mThis).show();
                    return;
                }
            }
        }
    }

}
