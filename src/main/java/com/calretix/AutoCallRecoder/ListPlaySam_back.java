/*
 * Lists call recordings from the device MediaStore 50 rows at a time and drives playback through
 * the static MP3MultiSam player. getMp3Media shows a loading indicator and, after a one-second
 * timer, posts to handlerGetMp3Media on the main looper. That handler queries MediaStore by folder
 * and by an optional number search, and drops files marked deleted in the local
 * AutoCallRecoderList table. It then merges memos and call dates from that table, feeds each row
 * to MP3MultiSam and rebuilds the adapter from MP3MultiSam's title list. Checked rows live in the
 * static alCheck map keyed by list position, which the delete and move actions read; each reload
 * resets it. A timer started in onStart and cancelled in onStop copies the playback position into
 * the seek bar once per second.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the list's scroll listener; of the two listener interfaces, only onScroll
 * does any work, toggling the "more" button.
 */
public class ListPlaySam_back extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Static reference to the latest created instance, used as the Context inside the handler and
     * in listener lambdas.
     */
    static ListPlaySam_back mThis;
    ListPlaySamAdapter adapter;

    /**
     * Maps a list position, as a string, to the same string. setImport and the delete dialog parse
     * the values back into positions for MP3MultiSam, so entries are valid only until the next
     * reload rebuilds the rows.
     */
    static HashMap<String, String> alCheck;
    /**
     * Dialog ids for createDialog: 88 shows the password notice, 99 a plain two-button notice, and
     * the literal 1 used by act_imageViewDel shows the delete confirmation.
     */
    static final int DATE_DIALOG_ID_ALERT001 = 88;
    static final int DATE_DIALOG_ID_APPS = 99;
    /**
     * Shared helper; each caller opens a writable database and closes it again after its reads and
     * writes.
     */
    static MyDBHelper mDBHelper;

    ListView listView1;
    CheckBox checkBoxAll;
    EditText EditTextCallSearch;

    static TextView textViewArt, textViewTitle, textViewTime1, textViewTime2;

    ImageView imageViewP, imageViewM, imageViewMM, imageViewPlay, imageViewTobe, imageViewAsis, imageViewB60, imageViewF60, imageViewB10, imageViewF10, imageViewDel, imageViewClose, imageViewLoud, imageViewOpen;
    ImageButton ImageButtonBeforeClose, ImageButtonSearch, ImageButtonTelNum, ImageButtonClose, ImageButtonCloseLoud;
    LinearLayout  LinearLayoutBefore, LinearLayoutSearch, LinearLayoutLoud;

    /**
     * gFileName, gMemoPath and gUri are read by goNextPage, which dereferences gUri and gMemoPath,
     * so both must be set before it runs.
     */
    String gFileName, gMemoPath, password;
    Uri gUri;

    Button buttonMore1;

    ImageView ImageViewSearch;

    Timer mTimerA;
    TimerTask taskA;

    /**
     * "Y"/"N" flags loaded from the key store in onCreate, defaulting to "N" when no value is
     * stored.
     */
    String isBeforeClose = "N", isAlert001 = "N";
    /**
     * Count of audio files whose path contains Notifications/AutoCallRecorder, taken once in
     * onCreate. It decides whether LinearLayoutBefore is shown and is sent to CallSettings as
     * beforeCnt.
     */
    int cursorSizeBefore = 0;

    /**
     * Folder selector: 1 lists recordings under Call/ or TPhoneCallRecords/, 2 lists
     * Notifications/AutoCallRecorder/B. Only act_imageViewM and act_imageViewP change it.
     */
    int page = 1;
    /**
     * Total row count of the last MediaStore query, not just the current page. onScroll and the
     * page reset in the handler both read it.
     */
    int cursorSize = 0;
    /**
     * 광고 관련
     */
    private String banner_id = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Keeps afterLoadBanner from loading a second banner into this instance.
     */
    private boolean bannerLoaded = false;
    private AdView adView;
    private boolean mBound = false;

    SeekBar seekBar1, seekBarLoud;

    View  ViewTemp;
    /**
     * scrollPos is the list position restored after a reload. pageCnt is the number of 50-row pages
     * loaded so far. totDelCnt counts hidden rows skipped so far, so the next page starts past
     * them.
     */
    int scrollPos = 0, pageCnt = 0, totDelCnt=0;

    /**
     * Loads stored flags, counts earlier recordings, binds every view to its act_ handler and then
     * starts the first load. The final getMp3Media call must stay last, because it reads listView1
     * and its handler reads EditTextCallSearch, checkBoxAll and buttonMore1, all of which are
     * looked up above it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while this screen is in front, so playback is not interrupted by
        // the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mThis = this;
        mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        String firstView = mDBHelper.getKeyData(db, "firstView");
        password = mDBHelper.getKeyData(db, "password");
        isBeforeClose = mDBHelper.getKeyData(db, "isBeforeClose");
        if (isBeforeClose == null) isBeforeClose = "N";
        isAlert001 = mDBHelper.getKeyData(db, "isAlert001");
        if (isAlert001 == null) isAlert001 = "N";
        // A missing or empty firstView counts as a first launch. "Y" is stored at once, so the
        // notification permission check at the end of onCreate runs only on that first launch.
        if (firstView == null || firstView.equals("")) firstView = "N";

        mDBHelper.putKeyData(db, "firstView", "Y");
        db.close();

        ContentResolver cr = getContentResolver();
        // On Android 10 (Q) and later the match is on RELATIVE_PATH, and on older releases on the
        // full DATA path. In both cases, any file whose path contains
        // Notifications/AutoCallRecorder is counted.
        String selection = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? MediaStore.Audio.AudioColumns.RELATIVE_PATH : MediaStore.Audio.AudioColumns.DATA) + " like  '%Notifications/AutoCallRecorder%'";
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
        cursorSizeBefore = cursor.getCount();
        cursor.close();

        setContentView(R.layout.listplay_sam);

        AdAdmob.AdPrivacy(this);
		CRate.checkRate(this);

        buttonMore1 = findViewById(R.id.buttonMore1);
        buttonMore1.setOnClickListener(view -> act_buttonMore1());

        listView1 = findViewById(R.id.launcherList);
        listView1.setOnScrollListener(this);

        textViewArt = findViewById(R.id.textViewArt);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTime1 = findViewById(R.id.textViewTime1);
        textViewTime2 = findViewById(R.id.textViewTime2);

        LinearLayoutBefore = findViewById(R.id.LinearLayoutBefore);

        // The banner about earlier recordings appears only when such files exist and the user has
        // not dismissed it; act_ImageButtonBeforeClose stores isBeforeClose = "Y".
        if (cursor != null && cursorSizeBefore > 0 && isBeforeClose.equals("N")) LinearLayoutBefore.setVisibility(View.VISIBLE);

        LinearLayoutSearch = findViewById(R.id.LinearLayoutSearch);

        ImageButtonBeforeClose = findViewById(R.id.ImageButtonBeforeClose);
        ImageButtonBeforeClose.setOnClickListener(view -> act_ImageButtonBeforeClose());

        ImageButtonClose = findViewById(R.id.ImageButtonClose);
        ImageButtonClose.setOnClickListener(view -> act_ImageButtonClose());

        EditTextCallSearch = findViewById(R.id.EditTextCallSearch);
        // The keyboard's search action reloads from the first page, but only for non-empty text.
        // Returning true consumes the action either way; other actions fall through with false.
        EditTextCallSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (EditTextCallSearch.getText().length() > 0) getMp3Media(0);
                return true;
            }
            return false;
        });

        ImageButtonTelNum = findViewById(R.id.ImageButtonTelNum);
        ImageButtonTelNum.setOnClickListener(view -> act_ImageButtonTelNum());

        ImageButtonSearch = findViewById(R.id.ImageButtonSearch);
        ImageButtonSearch.setOnClickListener(view -> act_ImageButtonSearch());

        ImageViewSearch = findViewById(R.id.ImageViewSearch);
        ImageViewSearch.setOnClickListener(view -> act_ImageViewSearch());
        LinearLayoutSearch.setVisibility(View.GONE);

        ImageButtonCloseLoud = findViewById(R.id.ImageButtonCloseLoud);
        ImageButtonCloseLoud.setOnClickListener(view -> act_ImageButtonCloseLoud());

        imageViewP = findViewById(R.id.imageViewP);
        imageViewP.setOnClickListener(view -> act_imageViewP());

        imageViewM = findViewById(R.id.imageViewM);
        imageViewM.setOnClickListener(view -> act_imageViewM());

        imageViewMM = findViewById(R.id.imageViewMM);
        imageViewMM.setOnClickListener(view -> act_imageViewMM());

        imageViewPlay = findViewById(R.id.imageViewPlay);
        imageViewPlay.setOnClickListener(view -> act_imageViewPlay());

        imageViewTobe = findViewById(R.id.imageViewTobe);
        imageViewTobe.setOnClickListener(view -> act_imageViewTobe());

        imageViewAsis = findViewById(R.id.imageViewAsis);
        imageViewAsis.setOnClickListener(view -> act_imageViewAsis());

        imageViewB60 = findViewById(R.id.imageViewB60);
        imageViewB60.setOnClickListener(view -> act_imageViewB60());

        imageViewF60 = findViewById(R.id.imageViewF60);
        imageViewF60.setOnClickListener(view -> act_imageViewF60());

        imageViewB10 = findViewById(R.id.imageViewB10);
        imageViewB10.setOnClickListener(view -> act_imageViewB10());

        imageViewF10 = findViewById(R.id.imageViewF10);
        imageViewF10.setOnClickListener(view -> act_imageViewF10());

        checkBoxAll = findViewById(R.id.checkBoxAll);
        checkBoxAll.setOnClickListener(view -> act_checkBoxAll());

        imageViewOpen = findViewById(R.id.imageViewImportOut);
        imageViewOpen.setOnClickListener(view -> act_imageViewImportOut());
        imageViewOpen.setVisibility(View.GONE);

        imageViewClose = findViewById(R.id.imageViewImportIn);
        imageViewClose.setOnClickListener(view -> act_imageViewImportIn());

        imageViewDel = findViewById(R.id.imageViewDel);
        imageViewDel.setOnClickListener(view -> act_imageViewDel());

        ViewTemp = findViewById(R.id.ViewTemp);

        seekBar1 = findViewById(R.id.seekBar1);
        // Progress is in milliseconds, as the mm:ss formatting below and the 10000 and 60000 jumps
        // in the skip handlers assume.
        seekBar1.setMax(100000);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Seeking happens only when the finger lifts, not on every drag step. An
                    // IllegalStateException from the player is swallowed and leaves playback where
                    // it was.
                    MP3MultiSam.seekTo(seekBar.getProgress());
                } catch (IllegalStateException ise) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Format milliseconds as mm:ss. For example, 125000 gives 125 s, which shows as
                // "02:05".
                int totalTime = progress / 1000;
                int minute = totalTime / 60;
                int sec = totalTime % 60;
                String sMinute = "" + minute, sSec = "" + sec;
                String newProgress = (minute < 10 ? ("0" + minute) : sMinute) + ":" + (sec < 10 ? ("0" + sec) : sSec);
                textViewTime1.setText(newProgress);
                int max = seekBar.getMax();
            }
        });

        LinearLayoutLoud = findViewById(R.id.LinearLayoutLoud);
        LinearLayoutLoud.setVisibility(View.GONE);

        imageViewLoud = findViewById(R.id.imageViewLoud);
        imageViewLoud.setOnClickListener(view -> act_imageViewLoud());
        imageViewLoud.setVisibility(View.GONE);

        seekBarLoud = findViewById(R.id.seekBarLoud);
        // Loudness runs from 0 to 3000. The value is written into MP3MultiSam.loudLevel before
        // setLoudLevel applies it. Both onProgressChanged and onStopTrackingTouch push it, so the
        // level follows the thumb while dragging.
        seekBarLoud.setMax(3000);
        seekBarLoud.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    MP3MultiSam.loudLevel = seekBar.getProgress();
                    MP3MultiSam.setLoudLevel();
                } catch (IllegalStateException ise) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MP3MultiSam.loudLevel = seekBar.getProgress();
                MP3MultiSam.setLoudLevel();
            }
        });

        // First load, which starts from page 0 with an empty selection.
        getMp3Media(0);

        // The notification permission prompt exists only on Android 13 (TIRAMISU) and later, and
        // runs only when firstView was not already "Y" before this launch.
        if(!firstView.equals("Y") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            CPermissionNotification.checkMPermissionNotification(mThis);
        }

    }

    /**
     * Opening the loudness panel always starts from level 0 and switches the loudness effect on;
     * act_ImageButtonCloseLoud undoes both.
     */
    private void act_imageViewLoud() {
        LinearLayoutLoud.setVisibility(View.VISIBLE);
        seekBarLoud.setProgress(0);
        MP3MultiSam.setLoudEnabled(true);
    }

    /**
     * Toasts s1 when nothing is checked; otherwise asks for confirmation through dialog id 1.
     */
    private void act_imageViewDel() {
        if (alCheck.size() == 0) Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
        else createDialog(1).show();
    }

    /**
     * Moves the checked recordings into the B folder (setImport(1)) and then reloads from the
     * first page, because the moved rows change the list positions.
     */
    private void act_imageViewImportIn() {
        if (alCheck.size() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
        } else {
            setImport(1);
            getMp3Media(0);
        }
    }

    /**
     * Reverse of act_imageViewImportIn: moves the checked recordings back to the A folder and
     * reloads from the first page.
     */
    private void act_imageViewImportOut() {
        if (alCheck.size() == 0) {
            Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
        } else {
            setImport(0);
            getMp3Media(0);
        }
    }

    /**
     * Keys are the positions 0 to getCount()-1 as strings, so unchecking removes exactly the keys
     * that checking added. For example, with 3 rows, checking stores "0", "1" and "2".
     * adapter.checked must hold at least getCount() entries.
     */
    private void act_checkBoxAll() {
        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        if (checkBoxAll.isChecked() == false) {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.checked[i] = false;
                alCheck.remove(i + "");
            }
        } else if (checkBoxAll.isChecked() == true) {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.checked[i] = true;
                alCheck.put(i + "", i + "");
            }
        }

        adapter.setNotifyOnChange(true);
        adapter.notifyDataSetChanged();
        listView1.requestFocus();

    }

    /**
     * Jumps are relative to the seek bar, which the onStart timer refreshes only once per second,
     * so the base can lag the player by up to a second. For example, a bar at 30000 (00:30) seeks
     * to 40000 here, or to 20000 with B10.
     */
    private void act_imageViewF10() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress() + 10000);
    }

    private void act_imageViewB10() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress() - 10000);
    }

    private void act_imageViewF60() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress() + 60000);
    }

    private void act_imageViewB60() {
        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause));
        MP3MultiSam.seekTo(seekBar1.getProgress() - 60000);
    }

    /**
     * Sends command 2 to MP3MultiSam when the list has rows; an empty list shows the s2 toast
     * instead.
     */
    private void act_imageViewAsis() {
        Common.setClickImg(this, R.id.imageViewAsis, R.drawable.asis, R.drawable.asis2);
        if (listView1.getCount() == 0) Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
        else MP3MultiSam.onStartCommand(2);
    }

    /**
     * Same guard as act_imageViewAsis, but sends command 3.
     */
    private void act_imageViewTobe() {
        Common.setClickImg(this, R.id.imageViewTobe, R.drawable.tobe, R.drawable.tobe2);

        if (listView1.getCount() == 0) Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
        else MP3MultiSam.onStartCommand(3);
    }

    /**
     * Toggles playback: a playing player is paused and the button shows the play icon. Otherwise
     * command 1 starts playback, unless the list is empty, which toasts s2. IllegalStateException
     * from the player is only printed.
     */
    private void act_imageViewPlay() {
        if (MP3MultiSam.nowMP3 != null && MP3MultiSam.nowMP3.isPlaying()) {
            imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
            MP3MultiSam.pause();
        } else {
            if (listView1.getCount() == 0) {
                if (MP3MultiSam.nowMP3 != null && MP3MultiSam.nowMP3.isPlaying()) {

                } else {
                    Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
                }
            } else {
                try {
                    if (MP3MultiSam.nowMP3 != null && MP3MultiSam.nowMP3.isPlaying()) {
                        imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
                        MP3MultiSam.pause();
                    } else {
                        MP3MultiSam.onStartCommand(1);
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                }
            }
        }
    }

    /**
     * Any open CallSettings is finished first, so the new intent carries the current beforeCnt to
     * a fresh instance.
     */
    private void act_imageViewMM() {
        Common.setClickImg(this, R.id.imageViewMM, R.drawable.baseline_settings_24, R.drawable.mm2);
        if (CallSettings.mThis != null) {
            CallSettings.mThis.finish();
        }
        Intent intent = new Intent(this, CallSettings.class);
        intent.putExtra("beforeCnt", cursorSizeBefore);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Switches to page 1 from its first row. Only the move-to-B control stays visible, since page
     * 1 rows are the ones that can go into B.
     */
    private void act_imageViewM() {
        pageCnt = 0;
        totDelCnt = 0;
        page=1;
        getMp3Media(0);
        imageViewClose.setVisibility(View.VISIBLE);
        imageViewOpen.setVisibility(View.GONE);
    }

    /**
     * Switches to page 2 (folder B) from its first row and swaps in the move-back control.
     */
    private void act_imageViewP() {
        pageCnt = 0;
        totDelCnt = 0;
        page=2;
        getMp3Media(0);
        imageViewClose.setVisibility(View.GONE);
        imageViewOpen.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loudness panel, resets the level to 0 and turns the effect off.
     */
    private void act_ImageButtonCloseLoud() {
        LinearLayoutLoud.setVisibility(View.GONE);
        seekBarLoud.setProgress(0);
        MP3MultiSam.setLoudEnabled(false);
    }

    private void act_ImageViewSearch() {
        LinearLayoutSearch.setVisibility(View.VISIBLE);
    }

    private void act_ImageButtonSearch() {
        if (EditTextCallSearch.getText().length() > 0) getMp3Media(0);
    }

    /**
     * Opens the phone-number picker; request code 10 is matched in onActivityResult.
     */
    private void act_ImageButtonTelNum(){
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, 10);
    }

    /**
     * Clearing the search text makes the next load skip the name filter, so the full folder list
     * returns.
     */
    private void act_ImageButtonClose() {
        EditTextCallSearch.setText("");
        LinearLayoutSearch.setVisibility(View.GONE);
        getMp3Media(0);
    }

        /**
         * Hides the earlier-recordings banner and stores isBeforeClose = "Y", so onCreate keeps it
         * hidden on later launches.
         */
        private void act_ImageButtonBeforeClose() {
        LinearLayoutBefore.setVisibility(View.GONE);
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        mDBHelper.putKeyData(db, "isBeforeClose", "Y");
        db.close();
    }

    /**
     * Passing 1 keeps pageCnt and totDelCnt, so the handler continues after the rows already shown
     * instead of starting over.
     */
    private void act_buttonMore1() {
        getMp3Media(1);
    }

    /**
     * Loads the banner at most once per instance, and only when AdAdmob.canRequestAds allows it.
     * Initialisation, loading and insertion run in that order.
     */
    public void afterLoadBanner() {
        if (bannerLoaded || !AdAdmob.canRequestAds()) return;

        AdAdmob.initAdmob(this);
        adView = AdAdmob.loadBanner(this, banner_id);
        AdAdmob.insertAd(this);

        bannerLoaded = true; // 광고가 한 번 로드된 후에는 더 이상 로드하지 않도록 설정

    }

    /**
     * Clears this app's notifications and reloads the list when no loading dialog is held. It then
     * restarts the once-per-second position timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancelAll();

        if (alCheck == null || Common.nbar > 0) {
            Common.nbar = 0;
        }

        // When CLoding.m_loadingDialog is null, the player arrays are cleared and the list is
        // reloaded from the first page.
        if (CLoding.m_loadingDialog == null) {
            MP3MultiSam.initArray();
            getMp3Media(0);
        }

        // Cancels any earlier timer and task so that repeated onStart calls never leave two timers
        // writing to the seek bar.
        if (mTimerA != null) mTimerA.cancel();
        if (taskA != null) taskA.cancel();

        taskA = new TimerTask() {
            public void run() {
                int pos = 0;
                try {
                    pos = MP3MultiSam.getPos();
                    // Runs on the Timer's own thread every 1000 ms. Any exception from getPos is
                    // printed and the bar keeps its old value.
                    seekBar1.setProgress(pos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        mTimerA = new Timer();
        mTimerA.schedule(taskA, 0, 1000);
    }

    /**
     * Stops the position timer while the screen is hidden; onStart creates a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTimerA != null) mTimerA.cancel();
        if (taskA != null) taskA.cancel();
    }

    /**
     * Records the last visible row, then with more == 0 restarts paging from the first row at the
     * top. After 1000 ms, a one-shot task on its own Timer posts a message to handlerGetMp3Media
     * and cancels that Timer, so each call ends its own thread after firing.
     */
    public void getMp3Media(int more) {
        scrollPos = listView1.getLastVisiblePosition();
        CLoding.showLoading(this);
        if (more == 0) {
            pageCnt = 0;
            totDelCnt = 0;
            scrollPos = 0;
            alCheck = new HashMap<>();
        }
        // Checks are cleared on every call, appends included, because the handler rebuilds the
        // adapter and its checked array.
        alCheck = new HashMap<>();
        Timer mTimer = new Timer();
        TimerTask mTask = new TimerTask() {
            public void run() {
                try {
                    handlerGetMp3Media.sendMessage(handlerGetMp3Media.obtainMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mTimer.cancel();
            }
        };

        mTimer.schedule(mTask, 1000);
    }

    /**
     * Runs on the main looper, so it may touch views and the adapter directly. pageCnt, totDelCnt,
     * page and scrollPos decide which slice of the query it loads.
     */
    final Handler handlerGetMp3Media = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            // The first page clears MP3MultiSam's arrays; later pages append to them, so the list
            // grows by up to 50 rows per "more".
            if (pageCnt == 0) {
                MP3MultiSam.initArray();
            }

            // The two folder buttons swap their icons to show which page is active.
            if (page == 2) {
                imageViewM.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.del));
                imageViewP.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.add1));
            } else {
                imageViewM.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.del1));
                imageViewP.setImageDrawable(ContextCompat.getDrawable(mThis, R.drawable.add));
            }
            SQLiteDatabase memoDB = mDBHelper.getWritableDatabase();
            String searchText =  EditTextCallSearch.getText().toString();

            // All rows with a non-empty memo, newest CallDate first. Each media row below scans
            // this cursor from the top.
            Cursor cursorMemo = memoDB.rawQuery("SELECT * FROM AutoCallRecoderList where memo <> '' order by CallDate desc", null);

            ContentResolver cr = getContentResolver();
            String path_field = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? MediaStore.Audio.AudioColumns.RELATIVE_PATH : MediaStore.Audio.AudioColumns.DATA;
            String[] projection = new String[]{MediaStore.Audio.AudioColumns._ID, path_field, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.DATE_ADDED};

            List<String> selectionArgsList = new ArrayList<>();
            String selection;

            // Page 2 matches only the B folder. Page 1 matches any path containing Call/ or
            // TPhoneCallRecords/. The patterns go in as bound arguments.
            if (page == 2) {
                selection = path_field + " LIKE ?";
                selectionArgsList.add("%Notifications/AutoCallRecorder/B%");
            } else {
                selection = "(" + path_field + " LIKE ? OR " + path_field + " LIKE ?)";
                selectionArgsList.add("%Call/%");
                selectionArgsList.add("%TPhoneCallRecords/%");
            }

            // Hyphens are dropped first, so "12-34" searches for "1234". Matching is against the
            // display name up to and including its first underscore. A name without an underscore
            // gets an empty prefix from substr(...,1,0), so it never matches. Extra patterns from
            // Common.searchByQueryLikeSam are OR-ed into the same group.
            if (searchText != null && searchText.length() > 0) {
                searchText = searchText.replaceAll("-", "");
                List<String> searchList = Common.searchByQueryLikeSam(searchText);

                StringBuilder queryBuilder = new StringBuilder();
                queryBuilder.append(" AND (substr(_display_name, 1, instr(_display_name, '_')) LIKE ?");
                selectionArgsList.add("%" + searchText + "%");

                for (String query : searchList) {
                    queryBuilder.append(" OR substr(_display_name, 1, instr(_display_name, '_')) LIKE ?");
                    selectionArgsList.add("%" + query + "%");
                }
                queryBuilder.append(")");
                selection += queryBuilder.toString();
            }

            String[] selectionArgs = selectionArgsList.toArray(new String[0]);
            Cursor cursorMedia = null;

            // Sorted newest first: by DATE_TAKEN on Android 10 and later, by DATE_MODIFIED before.
            // On the newer path, an SQLiteException is rethrown wrapped in a RuntimeException.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                try{
                    cursorMedia = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.AudioColumns.DATE_TAKEN + " DESC");
                }catch(SQLiteException ex){
                    throw new RuntimeException("SQLiteOtherCrash",ex);
                }

            } else {
                cursorMedia = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, MediaStore.Audio.AudioColumns.DATE_MODIFIED + " DESC");
            }

            // A query with no rows hides the "more" button right away.
            if (cursorMedia != null) {
                cursorSize = cursorMedia.getCount();
                // cursorSize가 0이 되면 더 이상 가져올 데이터가 없음을 의미하므로 버튼 숨김
                if (cursorSize == 0) {
                    buttonMore1.setVisibility(View.GONE);
                }
            } else {
                // cursorMedia가 null인 경우, 즉 쿼리 실패 시 처리
                cursorSize = 0; // 개수를 0으로 설정
                buttonMore1.setVisibility(View.GONE); // 버튼 숨김
                // Log를 사용하여 원인 파악에 도움이 될 메시지 기록
                Log.e("ListPlaySam", "cursorMedia is null. MediaStore 쿼리 또는 권한 확인 필요");
                // A null cursor is replaced by an empty MatrixCursor with the same columns, so the
                // loops below simply run zero times.
                cursorMedia = new MatrixCursor(projection);
            }

            List<String> mediastoreDisplayName = new ArrayList<>();
            // The start offset skips earlier pages plus every hidden row already passed. For
            // example, after one page during which 3 hidden rows were skipped, the offset is
            // 1*50+3 = 53. Names are collected from there to the end of the cursor, so the
            // hidden-row lookup covers every remaining row.
            cursorMedia.moveToPosition(pageCnt * 50 + totDelCnt);

            while (!cursorMedia.isAfterLast()) {
                mediastoreDisplayName.add(cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME)));
                cursorMedia.moveToNext();
            }

            StringBuilder delQueryBuilder = new StringBuilder();
            delQueryBuilder.append("SELECT path FROM AutoCallRecoderList WHERE delYn = 'Y' AND path IN (");

            for (int i = 0; i < mediastoreDisplayName.size(); i++) {
                if (i > 0) delQueryBuilder.append(",");
                // Single quotes are doubled so that names containing an apostrophe stay one SQL
                // string literal.
                delQueryBuilder.append("'").append(mediastoreDisplayName.get(i).replaceAll("'", "''")).append("'");
            }
            delQueryBuilder.append(")");
            Cursor delcursor = memoDB.rawQuery(delQueryBuilder.toString(), null);

            // Holds the display names marked delYn = 'Y', for a direct membership test per row.
            Set<String> deletedFileNames = new HashSet<>();
            if (delcursor != null && delcursor.moveToFirst()) {
                do {
                    deletedFileNames.add(delcursor.getString(delcursor.getColumnIndexOrThrow("path")));
                } while (delcursor.moveToNext());
            }
            delcursor.close();

            // 1차 쿼리는 페이지네이션 없이 모든 목록을 가져옵니다.
            cursorMedia.moveToPosition(pageCnt * 50 + totDelCnt);
            int cnt = 0;
            while (!cursorMedia.isAfterLast()) {
                long musicId = cursorMedia.getLong(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
                String displayName = cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                String addDate = cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_ADDED));
                String callPath = cursorMedia.getString(cursorMedia.getColumnIndexOrThrow(path_field));

                // RELATIVE_PATH holds only the folder, so the display name is appended to form a
                // path for the player.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 안드로이드 10 이상에서는 경로 정보를 그대로 가져오지 않으므로 display name을 붙여 전체 경로를 구성
                    callPath += "/" + displayName;
                }

                // Hidden rows are skipped without counting toward the 50. totDelCnt grows so that
                // the next page's offset also steps past them.
                if (deletedFileNames.contains(displayName)) {
                    cursorMedia.moveToNext();
                    totDelCnt++;
                    continue;
                }

                // The first memo row whose path contains this display name wins, which with the
                // CallDate ordering is the newest. Its CallDate replaces DATE_ADDED as the date
                // shown.
                cursorMemo.moveToFirst();
                String memo = "";

                while (!cursorMemo.isAfterLast()) {
                    String memoPath = cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("path"));
                    if (memoPath != null && memoPath.contains(displayName)) {
                        memo = cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("memo"));
                        addDate = cursorMemo.getString(cursorMemo.getColumnIndexOrThrow("CallDate"));
                        break;
                    }
                    cursorMemo.moveToNext();
                }
                // A display name with no number gives null, which is stored as an empty string.
                String callNum = Common.getCallNumSam(displayName);
                if (callNum == null) callNum = "";
                String recordDate = Common.convertRecordDateSam(displayName, addDate);
                // The content URI is built from the MediaStore _ID, which setImport later uses to
                // update or delete this entry.
                MP3MultiSam.addArrayList(musicId, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId), callPath, displayName, memo, "", callNum, recordDate, "");

                // 1. 다음 항목으로 이동
                cursorMedia.moveToNext();
                cnt++;

                // 2. 카운터가 50개에 도달하면 루프를 즉시 탈출 (지연 로딩의 핵심)
                if (cnt >= 50) {
                    break;
                }

            }

            // Advances the page; the next offset becomes pageCnt*50 plus the hidden rows passed.
            pageCnt++;

            // 전체 아이템이 50개 미만이면, 모든 데이터를 불러온 것으로 판단
            if (cursorSize < 50) {
                // 다음 페이지가 없으므로 카운터 리셋
                pageCnt = 0;
            }

            cursorMedia.close();
            cursorMemo.close();
            memoDB.close();

            // The adapter is rebuilt from MP3MultiSam's whole accumulated title list, so appended
            // pages appear under earlier ones. setSelection(scrollPos) then puts the user back at
            // their place.
            List<String> arrListTitle = MP3MultiSam.getArrListTitle();
            listView1 = findViewById(R.id.launcherList);
            adapter = new ListPlaySamAdapter(mThis, R.layout.listitem_sam, arrListTitle);
            listView1.setAdapter(adapter);
            CLoding.hideLoading();

            // Unchecks "select all" to match the alCheck map that getMp3Media just cleared.
            checkBoxAll.setChecked(false);

            MP3MultiSam.initSetMP3();
            listView1.setSelection(scrollPos);
            // Hidden after every load; onScroll shows it again once the last row is visible.
            buttonMore1.setVisibility(View.GONE);

            // While a stored password exists, every load shows the notice; its OK button clears
            // the password so it stops appearing.
            if(password != null && !password.equals("")) {
                createDialog(DATE_DIALOG_ID_ALERT001).show();
            }

        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Moves each checked recording between the A and B folders: isIn 1 moves to B, 0 moves to A.
     * On Android 10 and later, it rewrites RELATIVE_PATH through the ContentResolver, matched on
     * _ID. Earlier releases rename the file on disk instead.
     */
    private void setImport(int isIn) {
        Iterator iter = alCheck.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            int p = Integer.parseInt((String) entry.getValue());

            Uri fileUri = MP3MultiSam.getUri(p);
            long delId = MP3MultiSam.getMediaId(p);
            ContentResolver mResolver = getApplicationContext().getContentResolver();
            ContentValues mUpdateValues = new ContentValues();
            String[] arg = new String[]{"" + delId};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isIn == 1) {
                    mUpdateValues.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, "Notifications/AutoCallRecorder/B");
                } else {
                    mUpdateValues.put(MediaStore.Audio.AudioColumns.RELATIVE_PATH, "Notifications/AutoCallRecorder/A");

                }
                // MediaStore moves the file to the new RELATIVE_PATH itself; the updated row count
                // is not checked.
                int cnt = mResolver.update(fileUri, mUpdateValues, MediaStore.Audio.AudioColumns._ID + " = ?", arg);
            } else {
                Common.mkPkgDir();
                File before = new File(MP3MultiSam.getFullPath(p));
                File after;
                if (isIn == 1) {
                    after = new File(before.getAbsolutePath().replaceAll("/Notifications/AutoCallRecorder/A/", "/Notifications/AutoCallRecorder/B/"));
                } else {
                    after = new File(before.getAbsolutePath().replaceAll("/Notifications/AutoCallRecorder/B/", "/Notifications/AutoCallRecorder/A/"));
                }
                // When the path has no matching folder segment, after equals before, the &&
                // short-circuits and no rename is attempted.
                boolean success = !after.equals(before) && before.renameTo(after);
                Uri afterUri = Uri.fromFile(after);
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, afterUri);
                // Asks the media scanner to index the new path. The old MediaStore entry is
                // deleted only when the rename succeeded, so a failed move leaves the old entry
                // listed.
                sendBroadcast(mediaScanIntent);
                if (success) mResolver.delete(MP3MultiSam.getUri(p), null, null);
            }
        }
    }

    /**
     * Request code 10 comes from the phone-number picker. The picked NUMBER (column 1) fills the
     * search field and the list reloads from the first page with that filter.
     */
    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data){
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            Cursor cursor = null;
            if (data != null) {
                cursor = getContentResolver().query(data.getData(), new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            }

            if (cursor != null) {
                cursor.moveToFirst();
                EditTextCallSearch.setText(cursor.getString(1));
                getMp3Media(0);
            }
            cursor.close();
            String dataString = data.getDataString();
        }
    }

    /**
     * Builds one of three dialogs by id. The delete dialog (1) does not remove files: it sets
     * delYn = 'Y' for each checked recording in AutoCallRecoderList. The handler then leaves those
     * files out of every page.
     */
    protected Dialog createDialog(int dId){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        if(dId==1){
            builder.setTitle(getResources().getString(R.string.sNotice));
            String msg = getResources().getString(R.string.s11);
            msg = getResources().getString(R.string.s11add) + "\n\n" + msg;
            builder.setMessage(msg);

            builder.setPositiveButton(getResources().getString(R.string.bOk), (dialog, whichButton) -> {
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                Iterator iter = alCheck.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    int p = Integer.parseInt((String)entry.getValue());
                    String DISPLAY_NAME = MP3MultiSam.getDelFileName(p);
                    // The LIKE '%name%' match means every stored path containing the display name
                    // is found and then updated together. A name with no row yet gets a new row
                    // holding just the name and delYn.
                    Cursor c = db.rawQuery("SELECT * FROM AutoCallRecoderList WHERE path like '%"+DISPLAY_NAME.replaceAll("'","''")+"%'", null);

                    if (c.moveToNext()) {
                        String upStr = "update  AutoCallRecoderList  set  delYn = 'Y' WHERE path like '%"+DISPLAY_NAME.replaceAll("'","''")+"%'";
                        db.execSQL(upStr);
                    } else {
                        String inStr = "insert into  AutoCallRecoderList  (path ,  delYn  )  values  (  '"+DISPLAY_NAME.replaceAll("'","''")+"', 'Y' )  ;";
                        db.execSQL(inStr);
                    }
                    c.close();
                }
                db.close();
                getMp3Media(0);
            });

            builder.setNegativeButton(getResources().getString(R.string.sNo),(dialog, whichButton) -> dialog.cancel());
        }

        // OK stores isAlert001 = "Y" and clears the password both in the key store and in memory,
        // so the handler stops reopening this dialog.
        if(dId==DATE_DIALOG_ID_ALERT001){
            builder.setTitle(getResources().getString(R.string.sNotice));
            builder.setMessage(getResources().getString(R.string.strAlert001));

            builder.setNegativeButton("OK",(dialog, whichButton) ->{
                SQLiteDatabase db = mDBHelper.getWritableDatabase();
                mDBHelper.putKeyData(db, "isAlert001", "Y");
                mDBHelper.putKeyData(db, "password", "");
                db.close();
                password = "";
            });

        }
        // OK does nothing beyond closing the dialog; Cancel dismisses it.
        if(dId==DATE_DIALOG_ID_APPS){
            builder.setTitle(getResources().getString(R.string.sNotice));
            builder.setMessage("Google Play : Developer's Apps");

            builder.setPositiveButton("Cancel",(dialog, whichButton) -> dialog.cancel());

            builder.setNegativeButton("OK",(dialog, whichButton) ->{
            });
        }

        return builder.create();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears every row's highlight, then marks row p. p must be below the length of adapter.color.
     */
    public void setSelectColor (int p){
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.color[i] = false;
            }
            adapter.color[p] = true;
            adapter.setNotifyOnChange(true);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For request code 1, an empty result array shows the CPermission dialog. Otherwise the first
     * denied permission shows the notification-permission dialog once, and the loop stops there.
     */
    @Override
    public void onRequestPermissionsResult ( int requestCode, String permissions[],
    int[] grantResults){
        if (requestCode == 1) {
            if(grantResults.length <=0){
                CPermission.createDialog(CPermission.PERMISSION, mThis).show();
            } else {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    } else {
                        CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, mThis).show();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Only switches to the play icon; the skip handlers set the pause icon, so passing true
     * changes nothing.
     */
    public void setPlayImg (boolean isPlay){
        if (!isPlay) imageViewPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play));
    }

    /**
     * Hides "more" when exactly two rows remain below the visible ones. Shows it when the last row
     * is visible, more pages are pending and the query had rows. For example, with 50 rows, first
     * 40 and 10 visible, 40+10 == 50 shows it when pageCnt > 0.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        if(firstVisibleItem + visibleItemCount + 2 == totalItemCount) buttonMore1.setVisibility(View.GONE);
        // 마지막 항목이 보일 때, 불러올 데이터가 있다면 버튼 표시
        if(firstVisibleItem + visibleItemCount == totalItemCount && pageCnt > 0 && cursorSize > 0) {
            buttonMore1.setVisibility(View.VISIBLE);
        }
    }

    public void onScrollStateChanged ( final AbsListView view, final int scrollState){
    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view,int position, long id){
    }

    /**
     * Any open MemoSam is finished first, so the new intent's extras reach a fresh instance.
     * Doubled slashes in the memo path are collapsed to one.
     */
    public void goNextPage(){
        if (MemoSam.mThis != null) {
            MemoSam.mThis.finish();
        }
        Intent intent = new Intent(mThis, MemoSam.class);
        intent.putExtra("fileName",  gFileName);
        intent.putExtra("uri",  gUri.toString());
        intent.putExtra("filePath", gMemoPath.replaceAll("//", "/"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mThis.startActivity(intent);
    }

    /**
     * Pauses the banner before the activity pauses; onResume resumes it after the activity
     * resumes.
     */
    @Override
    public void onPause() {
        AdAdmob.adPause(adView);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdAdmob.adResume(adView);
    }

    /**
     * Releases the player through MP3MultiSam and destroys the banner before the activity itself
     * is torn down.
     */
    @Override
    public void onDestroy() {
        MP3MultiSam.onDestroy();
        AdAdmob.adDestroy(adView);
        super.onDestroy();
    }



}
