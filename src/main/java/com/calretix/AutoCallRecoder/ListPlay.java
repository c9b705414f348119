/*
 * Lists call recordings stored as MediaStore audio under two folders, A and B, and plays them
 * through the bound MP3ServiceMulti, which holds the playlist arrays that the adapter and the
 * buttons index into. getMp3Media shows a loading dialog and, one second later, posts to
 * handlerGetMp3Media on the main thread. That handler queries one page of 50 media rows, joins
 * memos and call dates from the local SQLite table, appends each row to the service and rebuilds
 * the adapter. Shared state is page (which folder), pageCnt (which 50-row page), alCheck (selected
 * row indices) and the static mThis and mDBHelper. Loading waits for the service binding and
 * retries while mService is still null.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that receives list scroll events to decide when the "more" button appears. Item clicks
 * are declared but left empty here.
 */
public class ListPlay extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	/**
	 * Kept in static fields. textViewTime1 shows the elapsed time that the seekBar1 listener
	 * formats.
	 */
	static TextView textViewArt, textViewTime1, textViewTime2, textViewTitle;

	/**
	 * Read from the "RunClassName" key, defaulting to Common.serviceCall. It hides the loudness
	 * button when it equals Common.serviceCallModel, and it adds extra text to the delete dialog
	 * when it differs from Common.serviceCall.
	 */
	String RunClassName;
	LinearLayout LinearLayoutBefore0, LinearLayoutSearch;
	ImageButton ImageButtonClose, ImageButtonTelNum, ImageButtonSearch,
			ImageButtonCloseBefore0;
	ImageView ImageViewSearch;
	EditText EditTextCallSearch;

	LinearLayout LinearLayoutLoud;
	ImageButton ImageButtonCloseLoud;
	ImageView imageViewLoud, imageViewAsis, imageViewTobe, imageViewPlay,
			imageViewDel, imageViewClose, imageViewOpen, imageViewMM,
			imageViewP, imageViewM;
	CheckBox checkBoxAll;
	SeekBar seekBarLoud, seekBar1;
	View ViewTemp;
	Button buttonMore1;
	/**
	 * Selected rows: both key and value are the row index as text, for example "3" -> "3". Delete
	 * and folder moves parse the value back to an index into the service arrays. Each getMp3Media
	 * call replaces it with an empty map, because the adapter is rebuilt.
	 */
	static HashMap<String, String> alCheck;

	/**
	 * 1 lists folder A and 2 lists folder B. act_imageViewM and act_imageViewP switch between
	 * them.
	 */
	int page = 1;
	static MyDBHelper mDBHelper;
	static ListPlay mThis;
	ListView listView1;
	ListPlayAdapter adapter;
	/**
	 * Row count of the last MediaStore page. onScroll only offers more rows while it is above
	 * zero.
	 */
	int cursorSize = 0;
	/**
	 * Drive the once-per-second seek bar refresh started in onStart and cancelled in onStop.
	 */
	TimerTask taskA;
	Timer mTimerA;

	/**
	 * Extras that goNextPage passes to Memo. gUri must be non-null before that call, because its
	 * toString() is taken.
	 */
	String gFileName;
	String gMemoPath;
	Uri gUri;
	private AdView adView; // 광고뷰블럭
	private String banner_id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Set only after the binding completes. Until then mService is null, so code that touches it
	 * before binding fails, and loading retries instead.
	 */
	MP3ServiceMulti mService;
	private boolean mBound = false;

	/**
	 * Stores the LocalBinder's service on connect and clears mBound on disconnect. onStop reads
	 * mBound to decide whether to unbind.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			MP3ServiceMulti.LocalBinder binder = (MP3ServiceMulti.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	/**
	 * Sets up the database flags, migrates files on older systems, wires every control, starts the
	 * first load and, on the very first launch, runs the setup steps.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 화면 꺼짐 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ListPlay.mThis = this;
		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		// firstView is read before "Y" is written below. It is therefore empty, and so treated as
		// "N", only on the first launch ever; every later launch sees "Y".
		String firstView = ListPlay.mDBHelper.getKeyData(db, "firstView");

		RunClassName = ListPlay.mDBHelper.getKeyData(db, "RunClassName");
		if (RunClassName == null || RunClassName.length() == 0) {
			RunClassName = Common.serviceCall;
		}
		if (firstView == null || firstView.equals("")) {
			firstView = "N";
		}
		ListPlay.mDBHelper.putKeyData(db, "firstView", "Y");

		db.close();

		// Folder rename and file moves run only on Android 10 and lower. A failure there is logged
		// and the screen still opens.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			try {
				Common.FolderNameChange();
				Common.moveFileNewDir(ListPlay.this);
				Common.copyModelRecordList(ListPlay.this);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d("Exception :",
						"Common.FolderNameChange() , Common.moveFileNewDir Error");
			}
		}

		setContentView(R.layout.listplay);
		AdAdmob.AdPrivacy(ListPlay.this);

		buttonMore1 = findViewById(R.id.buttonMore1);
		buttonMore1.setOnClickListener(v -> act_buttonMore1());

		listView1 = findViewById(R.id.launcherList);
		listView1.setOnScrollListener(this);

		textViewArt = findViewById(R.id.textViewArt);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTime1 = findViewById(R.id.textViewTime1);
		textViewTime2 = findViewById(R.id.textViewTime2);

		LinearLayoutBefore0 = findViewById(R.id.LinearLayoutBefore0);
		LinearLayoutBefore0.setVisibility(View.GONE);
		LinearLayoutSearch = findViewById(R.id.LinearLayoutSearch);

		ImageButtonClose = findViewById(R.id.ImageButtonClose);
		ImageButtonClose.setOnClickListener(v -> act_ImageButtonClose());
		EditTextCallSearch = findViewById(R.id.EditTextCallSearch);
		EditTextCallSearch
				.setOnEditorActionListener((v, actionId, event) -> {
                    // The keyboard search action reloads from the first page only when text is
                    // present, but it consumes the action either way.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (EditTextCallSearch.getText().length() > 0) {
                            getMp3Media(0);
                        }
                        return true;
                    }
                    return false;
                });
		ImageButtonTelNum = findViewById(R.id.ImageButtonTelNum);
		ImageButtonTelNum.setOnClickListener(v -> act_ImageButtonTelNum());
		ImageButtonSearch = findViewById(R.id.ImageButtonSearch);
		ImageButtonSearch.setOnClickListener(v -> act_ImageButtonSearch());
		ImageViewSearch = findViewById(R.id.ImageViewSearch);
		ImageViewSearch.setOnClickListener(v -> act_ImageViewSearch());
		ImageButtonCloseBefore0 = findViewById(R.id.ImageButtonCloseBefore0);
		ImageButtonCloseBefore0.setOnClickListener(v -> act_ImageButtonCloseBefore0());
		LinearLayoutSearch.setVisibility(View.GONE);

		// 볼륨 컨트롤
		ImageButtonCloseLoud = findViewById(R.id.ImageButtonCloseLoud);
		ImageButtonCloseLoud.setOnClickListener(v -> act_ImageButtonCloseLoud());

		imageViewP = findViewById(R.id.imageViewP);
		imageViewP.setOnClickListener(v -> act_imageViewP());
		imageViewM = findViewById(R.id.imageViewM);
		imageViewM.setOnClickListener(v -> act_imageViewM());
		imageViewMM = findViewById(R.id.imageViewMM);
		imageViewMM.setOnClickListener(v -> act_imageViewMM());
		imageViewPlay = findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(v -> act_imageViewPlay());
		imageViewTobe = findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(v -> act_imageViewTobe());
		imageViewAsis = findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(v -> act_imageViewAsis());
		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(v -> act_checkBoxAll());

		imageViewOpen = findViewById(R.id.imageViewImportOut);
		imageViewOpen.setOnClickListener(v -> act_imageViewImportOut());
		imageViewOpen.setVisibility(View.GONE);
		imageViewClose = findViewById(R.id.imageViewImportIn);
		imageViewClose.setOnClickListener(v -> act_imageViewImportIn());
		imageViewDel = findViewById(R.id.imageViewDel);
		imageViewDel.setOnClickListener(v -> act_imageViewDel());

		ViewTemp = findViewById(R.id.ViewTemp);

		Intent intent = getIntent();
		int isBefore = intent.getIntExtra("isBefore", -1);

		// When opened with a positive "isBefore" extra, the back bar is shown and the move and
		// delete buttons are hidden.
		if (isBefore > 0) {
			LinearLayoutBefore0.setVisibility(View.VISIBLE);
			imageViewClose.setVisibility(View.GONE);
			imageViewOpen.setVisibility(View.GONE);
			imageViewDel.setVisibility(View.GONE);
		}

		seekBar1 = findViewById(R.id.seekBar1);
		// Progress is in the same units as mService.getPos() and seekTo(), which the formatter
		// below treats as milliseconds.
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					int progress = seekBar.getProgress();
					// The seek is applied only when the thumb is released. An
					// IllegalStateException from the player is ignored.
					mService.seekTo(progress);
				} catch (IllegalStateException ex) {

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Formats as mm:ss. For example 75500 gives 75 s, so min 1 and sec 15, producing
				// "01:15". For min of 10 or more, the plain number is kept, so 12 minutes gives
				// "12:..".
				int sec = progress / 1000;
				int min = sec / 60;
				sec = sec % 60;
				String durL = "";
				durL += min;

				if (min < 10) {
					durL = "0" + min;
				}
				durL += ":";
				if (sec < 10) {
					durL += "0" + sec;
				} else {
					durL += sec;
				}
				textViewTime1.setText(durL);
			}

		});


		LinearLayoutLoud = findViewById(R.id.LinearLayoutLoud);
		LinearLayoutLoud.setVisibility(View.GONE);
		imageViewLoud = findViewById(R.id.imageViewLoud);
		imageViewLoud.setOnClickListener(v -> act_imageViewLoud());
		if (RunClassName != null && RunClassName.equals(Common.serviceCallModel)) {
			imageViewLoud.setVisibility(View.GONE);
		}
		seekBarLoud = findViewById(R.id.seekBarLoud);
		// Loudness runs 0 to 3000. Each progress change and each release pushes the current value
		// to the service at once.
		seekBarLoud.setMax(3000);
		seekBarLoud.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					mService.loudLevel = seekBar.getProgress();
					mService.setLoudLevel();
				} catch (IllegalStateException ex) {

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				mService.loudLevel = seekBar.getProgress();
				mService.setLoudLevel();
			}

		});

		// The initial load starts at page 0. The list appears about a second later, once the
		// handler runs.
		getMp3Media(0);

		// The empty branch means nothing extra happens after the first launch.
		if(firstView.equals("Y")){

		}else{

			// 제조사별 최초실행 셋팅 화면
			try {
				String manufacturer = Build.MANUFACTURER;
				// On the listed manufacturers, any open CallSettings is finished first, and a
				// fresh one is opened 2000 ms later from a Timer thread.
				if ("xiaomi".equalsIgnoreCase(manufacturer)
						|| "oppo".equalsIgnoreCase(manufacturer)
						|| "vivo".equalsIgnoreCase(manufacturer)
						|| "huawei".equalsIgnoreCase(manufacturer)
				) {
					if(CallSettings.mThis != null){
						CallSettings.mThis.finish();
					}
					TimerTask tt = new TimerTask() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(mThis, CallSettings.class);
								intent.addFlags(
										Intent.FLAG_ACTIVITY_SINGLE_TOP |
												Intent.FLAG_ACTIVITY_CLEAR_TOP |
												Intent.FLAG_ACTIVITY_NEW_TASK
								);
								startActivity(intent);
							}catch (Exception ex){
								ex.printStackTrace();
							}
						}
					};
					new Timer().schedule(tt, 2000);
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

			// The notification permission check runs only on Android 13 and higher, and only on
			// the first launch.
			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				CPermissionNotification.checkMPermissionNotification(ListPlay.this);
			}
		}
	}

	/**
	 * Opens the loudness panel at level 0 and turns loudness on in the service; closing the panel
	 * reverses both.
	 */
	private void act_imageViewLoud() {
		LinearLayoutLoud.setVisibility(View.VISIBLE);
		seekBarLoud.setProgress(0);
		mService.setLoudEnabled(true);
	}

	/**
	 * With no selection, a toast is shown instead of the confirmation dialog from createDialog(1).
	 */
	private void act_imageViewDel() {
		if (alCheck.size() == 0) {
			Toast.makeText(mThis,
					getResources().getString(R.string.s1),
					Toast.LENGTH_LONG).show();
			return;
		}
		createDialog(1).show();
	}

	/**
	 * Moves the selected recordings into folder B, then reloads from the first page. The indices
	 * in alCheck are only valid until that reload.
	 */
	private void act_imageViewImportIn() {
		if (alCheck.size() == 0) {
			Toast.makeText(mThis,
					getResources().getString(R.string.s1),
					Toast.LENGTH_LONG).show();
			return;
		}
		setImport(1);
		getMp3Media(0);
	}

	/**
	 * Moves the selected recordings back into folder A, then reloads from the first page.
	 */
	private void act_imageViewImportOut() {
		if (alCheck.size() == 0) {
			Toast.makeText(mThis,
					getResources().getString(R.string.s1),
					Toast.LENGTH_LONG).show();
			return;
		}
		setImport(0);
		getMp3Media(0);
	}

	/**
	 * Sets every adapter.checked flag and alCheck entry for rows 0 to getCount()-1 to match the
	 * box. Clearing it removes each index again.
	 */
	private void act_checkBoxAll() {
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();

		if (checkBoxAll.isChecked() == false) {
			for (int i = 0; i < adapter.getCount(); i++) {
				adapter.checked[i] = false;
				alCheck.remove("" + i);
			}
		} else {
			if (checkBoxAll.isChecked() == true) {
				for (int i = 0; i < adapter.getCount(); i++) {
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
	 * Sends command type 2 to MP3ServiceMulti through startService, but only when the list has
	 * rows.
	 */
	private void act_imageViewAsis() {
		Common.setClickImg(this, R.id.imageViewAsis, R.drawable.asis,
				R.drawable.asis2);

		if (listView1.getCount() == 0) { // Playlist가 없을 경우
			Toast.makeText(mThis,
					getResources().getString(R.string.s2),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent rewindIntent = new Intent(this.getBaseContext(),
				MP3ServiceMulti.class);
		rewindIntent.putExtra("type", 2);
		this.getBaseContext().startService(rewindIntent);
	}

	/**
	 * Sends command type 3 to the service, likewise refused when the list is empty.
	 */
	private void act_imageViewTobe() {
		Common.setClickImg(this, R.id.imageViewTobe, R.drawable.tobe,
				R.drawable.tobe2);

		if (listView1.getCount() == 0) { // Playlist가 없을 경우
			Toast.makeText(mThis,
					getResources().getString(R.string.s2),
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent rewindIntent = new Intent(this.getBaseContext(),
				MP3ServiceMulti.class);
		rewindIntent.putExtra("type", 3);
		this.getBaseContext().startService(rewindIntent);
	}

	/**
	 * Toggles playback. If the service is not playing, the flag is set and command type 1 is sent.
	 * Otherwise the play icon is shown and the service is paused directly. An empty list blocks
	 * only the start, never the pause.
	 */
	private void act_imageViewPlay() {
		if ((listView1.getCount() == 0) && mService.getIsPlay() == false) { // Playlist가 없을 경우
			Toast.makeText(mThis,
					getResources().getString(R.string.s2),
					Toast.LENGTH_LONG).show();
			return;
		}
		try {

			if (mService.getIsPlay() == false) {
				mService.setIsPlay(true);

				Intent rewindIntent = new Intent(this.getBaseContext(),
						MP3ServiceMulti.class);
				rewindIntent.putExtra("type", 1); // 재생
				this.getBaseContext().startService(rewindIntent);
			} else {
				mService.setIsPlay(false);
				imageViewPlay
						.setImageDrawable(ContextCompat.getDrawable(ListPlay.this, R.drawable.play));
				mService.pause();
			}
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Finishes any existing CallSettings before starting a new one, so only one instance stays
	 * open.
	 */
	private void act_imageViewMM() {

		Common.setClickImg(this, R.id.imageViewMM,
				R.drawable.baseline_settings_24, R.drawable.mm2);
        if(CallSettings.mThis != null){
            CallSettings.mThis.finish();
        }
		Intent intent = new Intent(this, CallSettings.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK
        );
		startActivity(intent);
	}
	
	/**
	 * Switches to folder A from its first page. It shows the move-to-B button and hides move-to-A,
	 * then repeats the isBefore check so those buttons stay hidden in that mode.
	 */
	private void act_imageViewM() {
		this.pageCnt = 0;
		this.page = 1;
		getMp3Media(0);
		imageViewClose.setVisibility(View.VISIBLE);
		imageViewOpen.setVisibility(View.GONE);

		Intent intent = getIntent();
		int isBefore = intent.getIntExtra("isBefore", -1);

		if (isBefore > 0) {
			LinearLayoutBefore0.setVisibility(View.VISIBLE);
			imageViewClose.setVisibility(View.GONE);
			imageViewOpen.setVisibility(View.GONE);
			imageViewDel.setVisibility(View.GONE);
		}		
	}	

	/**
	 * Same as act_imageViewM but for folder B, showing the move-back button instead.
	 */
	private void act_imageViewP() {
		this.pageCnt = 0;
		this.page = 2;
		getMp3Media(0);
		imageViewClose.setVisibility(View.GONE);
		imageViewOpen.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
        int isBefore = intent.getIntExtra("isBefore", -1);

        if (isBefore > 0) {
            LinearLayoutBefore0.setVisibility(View.VISIBLE);
            imageViewClose.setVisibility(View.GONE);
            imageViewOpen.setVisibility(View.GONE);
            imageViewDel.setVisibility(View.GONE);
        }		
	}

	private void act_ImageButtonCloseLoud() {
		LinearLayoutLoud.setVisibility(View.GONE);
		seekBarLoud.setProgress(0);
		mService.setLoudEnabled(false);
	}

	private void act_ImageButtonCloseBefore0() {
		finish();
	}

	private void act_ImageViewSearch() {
		LinearLayoutSearch.setVisibility(View.VISIBLE);
	}

	private void act_ImageButtonSearch() {
		if (EditTextCallSearch.getText().length() > 0) {
			getMp3Media(0);
		}
	}

	/**
	 * Opens the contact phone picker. Request code 10 is handled in onActivityResult.
	 */
	private void act_ImageButtonTelNum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, 10);
	}

	/**
	 * Clears the search text before reloading, so the handler builds no search filter.
	 */
	private void act_ImageButtonClose() {
		EditTextCallSearch.setText("");
		LinearLayoutSearch.setVisibility(View.GONE);
		getMp3Media(0);
	}

	/**
	 * Passing 1 keeps pageCnt, so the handler appends the next 50 rows to the service list instead
	 * of clearing it.
	 */
	private void act_buttonMore1() {
		getMp3Media(1);
	}

	/**
	 * Initialises ads and loads the banner into adView. onPause, onResume and onDestroy pass
	 * adView on.
	 */
	public void afterLoadBanner() {

		AdAdmob.initAdmob(this);
		adView = AdAdmob.loadBanner(this, banner_id);
	}

	/* Activity Life Circle Method */

	protected void onStart() {
		super.onStart();
		// Each start clears all of this app's notifications and binds the service; the binding
		// completes later, in mConnection.
		Intent intent = new Intent(this, MP3ServiceMulti.class);
		NotificationManager notificationManager;
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		this.bindService(intent, this.mConnection,
				Context.BIND_AUTO_CREATE);

		if (this.alCheck == null || Common.nbar > 0) {
			Common.nbar = 0;
		}

		// Reloads only when no loading dialog is being shown, so a load already in flight is not
		// doubled.
		if (CLoding.m_loadingDialog == null) {
			mService.initArray();
			getMp3Media(0);
		}

		// Any previous timer is cancelled first, so only one refresh loop runs.
		if (mTimerA != null) {
			mTimerA.cancel();
		}
		if (taskA != null) {
			taskA.cancel();
		}
		taskA = new TimerTask() {
			public void run() {
				// Exceptions from the tick, including those raised before the service is bound,
				// are printed and that tick is skipped.
				try {
					int curPos = mService.getPos();
					seekBar1.setProgress(curPos);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mTimerA = new Timer();
		mTimerA.schedule(taskA, 0, 1000);
	}

	/**
	 * Stops the seek bar refresh and unbinds only if a binding was made.
	 */
	protected void onStop() {
		super.onStop();
		if (mTimerA != null) {
			mTimerA.cancel();
		}
		if (taskA != null) {
			taskA.cancel();
		}
		if (mBound && mConnection != null) {
			unbindService(mConnection);
		}
	}

	/**
	 * sc is the list position restored after a reload. pageCnt is the zero-based page for the
	 * LIMIT offset. gcnt counts retries while waiting for the service.
	 */
	int sc = 0;
	int pageCnt = 0;
	int gcnt = 0;

	/**
	 * Runs on the main looper, so it can touch views and the database cursor results after the
	 * Timer thread posts to it.
	 */
	final Handler handlerGetMp3Media = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			// If the service is not bound yet, loading is restarted up to 10 times, each about a
			// second later. After that it goes on, and gcnt resets.
			if (mService == null && gcnt < 10) {
				gcnt++;
				getMp3Media(0);
				return;
			}
			gcnt = 0;

			// Page 0 empties the service playlist. Later pages append to it.
			if (pageCnt == 0) {
				mService.initArray();
			}

			if (page == 2) {
				imageViewM.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.del));
				imageViewP.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.add1));
			} else {
				imageViewM.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.del1));
				imageViewP.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.add));
			}

			// The memo table rows with a non-empty memo, newest first, are matched to media rows
			// by file name further down.
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			String eTxt = EditTextCallSearch.getText().toString();

			String selectString = "SELECT * FROM AutoCallRecoderList where memo <> '' order by CallDate desc";
			Cursor caallDataCursor = db.rawQuery(selectString, null);

			Cursor cursor = null;
			ContentResolver musicResolver = getContentResolver();

			// Before Android 10 the path column is the absolute DATA path. From Android 10 it is
			// RELATIVE_PATH, so the full path is rebuilt below as the relative path, a "/" and the
			// display name.
			String pathKey = MediaStore.Audio.Media.DATA;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				pathKey = MediaStore.Audio.Media.RELATIVE_PATH;
			}

			String[] projection = {MediaStore.Audio.Media._ID,
					pathKey,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DISPLAY_NAME,
					MediaStore.Audio.Media.DATE_ADDED };

			// Selects folder A, or folder B on page 2, by a LIKE test on the path column.
			String where = pathKey + " like  '%Notifications/AutoCallRecorder/A%'";
			if (page == 2) {
				where = pathKey + " like  '%Notifications/AutoCallRecorder/B%'";
			}

			// Single quotes are doubled for the SQL literal, and dashes are removed, so "010-1234"
			// searches "0101234". Each name match from Common.searchByQueryLike is ORed in. The
			// LIKE tests run on _display_name cut at its first underscore, so text before that
			// underscore is not searched.
			if (eTxt.length() != 0) {
				eTxt = eTxt.replaceAll("'", "''");
				eTxt = eTxt.replaceAll("-", "");

				List<String> arrName = Common.searchByQueryLike(eTxt);
				where += " and (";

				where += " substr( substr( _display_name , instr(_display_name, '_' ) ) , instr(_display_name, '_' ) ) "
						+ " like  " + "'%" + eTxt + "%' ";
				for (int i = 0; i < arrName.size(); i++) {
					where += " or ";
					where += " substr( substr( _display_name , instr(_display_name, '_' ) ) , instr(_display_name, '_' ) ) "
							+ " like  " + "'%" + arrName.get(i).replaceAll("'", "''") + "%' ";
				}
				where += " ) ";
			}

			// The page is requested as "limit=offset,50" on the content URI. For example, pageCnt
			// 2 gives "limit=100,50", rows 101 to 150 in descending display-name order.
			Uri musicFiles = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
					.buildUpon().encodedQuery("limit=" + (pageCnt * 50) + ",50").build();

			cursor = musicResolver.query(musicFiles, projection, where, null,
					"_display_name DESC ");

			cursorSize = cursor.getCount();

			if (cursor != null && cursorSize != 0) {
			} else {
				buttonMore1.setVisibility(View.GONE);
			}

			// Each media row becomes one playlist entry in the service, in cursor order, which is
			// also the adapter row index.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				long thisId = cursor.getLong(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				String thisTitle = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
				String thisDate = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED));

				String thisPath = cursor.getString(cursor
						.getColumnIndexOrThrow(pathKey));
				String filePath = thisPath;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					filePath = thisPath + "/" + thisTitle;
				}

				// The memo cursor is scanned from its start for every media row. The first row
				// whose path contains the display name supplies the memo and replaces the date
				// with CallDate.
				caallDataCursor.moveToFirst();
				String memo = "";
				while (!caallDataCursor.isAfterLast()) {
					String DBThisPath = caallDataCursor.getString(caallDataCursor
							.getColumnIndexOrThrow("path"));

					if (DBThisPath != null && DBThisPath.contains(thisTitle)) {
						memo = caallDataCursor
								.getString(caallDataCursor
										.getColumnIndexOrThrow("memo"));
						thisDate = caallDataCursor
								.getString(caallDataCursor
										.getColumnIndexOrThrow("CallDate"));
						break;
					}
					caallDataCursor.moveToNext();
				}

				// Call type and number are parsed from the file name. A missing number becomes ""
				// before the contact name lookup.
				String callType = Common.getCallType(thisTitle);
				String callNum = Common.getCallNum(thisTitle);
				if (callNum == null) {
					callNum = "";
				}
				String contactName = Common.getCallNm(ListPlay.this, callNum);

				// Date 별도 처리
				String strDate = Common.convertRecordDate(thisTitle,
						thisDate);

				Uri trackUri = ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, thisId);

				mService.addArrayList(thisId, trackUri, filePath, thisTitle,
						memo, callType, callNum, strDate, contactName);

				cursor.moveToNext();
			}
			// A page of fewer than 50 rows is the last, so pageCnt goes back to 0. That also stops
			// onScroll from showing the more button.
			pageCnt++;
			if (cursorSize < 50) {
				pageCnt = 0;
			}

			cursor.close();
			caallDataCursor.close();
			db.close();

			// The adapter is rebuilt over the service's whole title list, so every row starts
			// unchecked and the select-all box is cleared.
			List<String> arrListTitle = mService.getArrListTitle();
			listView1 = findViewById(R.id.launcherList);

			adapter = new ListPlayAdapter(ListPlay.mThis,
					R.layout.listitem, arrListTitle);

			listView1.setAdapter(adapter);

			CLoding.hideLoading();
			checkBoxAll.setChecked(false);

			// 리스트에 음악 넣었으니 최초 플레이 플레그 값을 셋팅
			mService.initSetMP3();
			listView1.setSelection(sc);
			buttonMore1.setVisibility(View.GONE);
		}
	};

	/**
	 * idx 0 restarts at the first page and the top of the list. Any other value keeps pageCnt and
	 * remembers the last visible row. Selections are always dropped, because indices change when
	 * the adapter is rebuilt.
	 */
	public void getMp3Media(int idx) {
		sc = listView1.getLastVisiblePosition();
		CLoding.showLoading(ListPlay.this);

		if (idx == 0) {
			this.pageCnt = 0;
			sc = 0;
			this.alCheck = new HashMap<>();
		}
		this.alCheck = new HashMap<>();

		// A one-shot Timer posts to the handler after 1000 ms and cancels itself. The loading
		// dialog shown above is hidden by the handler.
		Timer timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				try {
					handlerGetMp3Media.sendMessage(handlerGetMp3Media.obtainMessage());
				} catch (Exception e) {
					e.printStackTrace();
				}
				timer.cancel();
			}
		};
		timer.schedule(tt, 1000);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * d 1 moves each selected recording to folder B; any other value moves it to A. On Android 10
	 * and higher only the media row's RELATIVE_PATH is updated, by _ID.
	 */
	private void setImport(int d) {
		Iterator<Entry<String, String>> cItr = this.alCheck.entrySet()
				.iterator();
		while (cItr.hasNext()) {
			Entry<String, String> cEntry = cItr.next();
			int i = Integer.parseInt(cEntry.getValue());

			Uri uri = mService.getUri(i);
			long mediaId = mService.getMediaId(i);

			ContentResolver contentResolver = this.getApplicationContext()
					.getContentResolver();

			String relativePath = "";
			String[] selectionArgs = new String[] { mediaId + "" };
			ContentValues contentValues = new ContentValues();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (d == 1) {
					relativePath = "Notifications/AutoCallRecorder/B";
				} else {
					relativePath = "Notifications/AutoCallRecorder/A";
				}
				contentValues.put(MediaStore.Audio.Media.RELATIVE_PATH,
                        relativePath);
				contentResolver.update(uri, contentValues,
						MediaStore.Audio.Media._ID + " = ?", selectionArgs);
			} else {
				// Before Android 10 the file is renamed by swapping the folder segment, for
				// example ".../AutoCallRecorder/A/x.m4a" becomes ".../AutoCallRecorder/B/x.m4a".
				// The new file is broadcast for a media scan, and the old media row is deleted
				// only if the rename succeeded.
				Common.mkPkgDir();
				File oldFile = new File(mService.getFullPath(i));
				File newFile = null;
				if (d == 1) {
					newFile = new File(oldFile
							.getAbsolutePath()
							.replaceAll("/Notifications/AutoCallRecorder/A/",
									"/Notifications/AutoCallRecorder/B/"));
				} else {
					newFile = new File(oldFile
							.getAbsolutePath()
							.replaceAll("/Notifications/AutoCallRecorder/B/",
									"/Notifications/AutoCallRecorder/A/"));
				}
				boolean success = oldFile.renameTo(newFile);
				Uri contentUri = Uri.fromFile(newFile);

				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
				this.sendBroadcast(mediaScanIntent);

				if (success) contentResolver.delete(mService.getUri(i), null, null);
			}
		}
	}

	/* Phone Book Pick Event ActivityResult */

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Handles the contact pick from request 10. Column 1 of the projection, the phone number,
		// fills the search box and triggers a reload from the first page.
		if ((requestCode == 10) && (resultCode == RESULT_OK)) {
			String telPhone = "";
			Cursor c = null;
			if (intent != null) {
				Uri uri = intent.getData();
				ContentResolver cr = getContentResolver();
				c = cr.query(uri, new String[] {
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null,
						null, null);
				if ((c != null))
					c.moveToFirst();

				if ((c != null)) {
					telPhone = c.getString(1);
					EditTextCallSearch.setText(telPhone);
					getMp3Media(0);
				}
			}
			c.close();
			intent.getDataString();
		}
	}

	/* CreateDialog Method & Action */

	
	static final int DATE_DIALOG_ID_APPS = 99;
	
	/**
	 * id 1 confirms deleting the selected recordings, 333 offers a store page or exit, and
	 * DATE_DIALOG_ID_APPS shows an information notice. Any other id gives an empty dialog.
	 */
	protected Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (id == 1) {
			builder.setTitle(getResources().getString(
							R.string.sNotice));
			String noticeContent = getResources().getString(R.string.s11);
			if (!RunClassName.equals(Common.serviceCall)) {
				noticeContent = getResources().getString(R.string.s11add)
						+ "\n\n" + noticeContent;
			}
			builder.setMessage(noticeContent);
			builder.setPositiveButton(
					getResources().getString(R.string.bDel),
					(dialog, which) -> {
                        SQLiteDatabase db = mDBHelper
                                .getWritableDatabase();
                        Iterator<Entry<String, String>> cItr = alCheck
                                .entrySet().iterator();
                        // Deletes each selected media row by its URI. Below Android 10, the file
                        // at its full path is also deleted, but only when the row delete removed
                        // something. The list then reloads from the first page.
                        while (cItr.hasNext()) {
                            Entry<String, String> cEntry = cItr
                                    .next();
                            int i = Integer.parseInt(cEntry
                                    .getValue());
                            int num = getApplicationContext()
                                    .getContentResolver()
                                    .delete(mService
                                                    .getUri(i),
                                            null, null);
                            if (num > 0) {
                                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    File fdelete = new File(
                                            mService.getFullPath(i));
                                    fdelete.delete();
                                }
                            }
                        }
                        db.close();
                        getMp3Media(0);
                    });
			
			builder.setNegativeButton(
					getResources().getString(R.string.sNo),
					(dialog, which) -> dialog.cancel());
		}
		
		if (id == 333) {
			builder.setTitle("EXIT");
			builder.setMessage(getResources().getString(
					R.string.s333));
			builder.setPositiveButton("Buy",
					(dialog, which) -> {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
                        String packageName = "com.calretix.AutoCallRecoderPro";
                        // Opens the store's details page through the market: URI scheme.
                        intent.setData(Uri.parse("market://details?id="
                                + packageName));
                        startActivity(intent);
                    });

			builder.setNeutralButton("EXIT", (dialog, which) -> mThis.finish());
		}
		if (id == DATE_DIALOG_ID_APPS) {
			builder.setTitle(getResources().getString(
					R.string.sNotice));
			builder.setMessage("Google Play : Developer's Apps");
			builder.setPositiveButton("Cancel", (dialog, which) -> dialog.cancel());
			builder.setNegativeButton("OK", (dialog, which) -> {
			});
		}

		return builder.create();
	}

	/* Option Menu CALL Method */

	public boolean onCreateOptionsMenu(Menu menu) { // 앱 최초 호출되었을 때 옵션메뉴
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	/* Event Method List */

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Clears every row's highlight flag and then sets only position, which must be below the
	 * adapter's count.
	 */
	public void setSelectColor(int position) {
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.color[i] = false;
		}
		adapter.color[position] = true;
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only switches the button to the play icon when playback stops; it never sets another icon.
	 */
	public void setPlayImg(boolean mIsPlay) {
		if (!mIsPlay) {
			imageViewPlay
					.setImageDrawable(ContextCompat.getDrawable(ListPlay.this, R.drawable.play));
		}
	}

	/**
	 * The more button appears when the last row is visible and the previous page was full. For
	 * example, first 12 and visible 8 with total 20 gives 20 == 20. It is hidden when the window
	 * ends exactly two rows before the end.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem + visibleItemCount + 2 == totalItemCount) {
			buttonMore1.setVisibility(View.GONE);
		}
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (pageCnt > 0 && cursorSize > 0) {
				buttonMore1.setVisibility(View.VISIBLE);			
			}
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Finishes any open Memo first, then opens a new one with the file name, URI and path held in
	 * the g fields.
	 */
	public void goNextPage() {
		if (Memo.mThis != null) {
			Memo.mThis.finish();
		}
		Intent intent = new Intent(ListPlay.mThis, Memo.class);
		intent.putExtra("fileName", gFileName);
		intent.putExtra("uri", gUri.toString());
		intent.putExtra("filePath", gMemoPath);
		intent.addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_NEW_TASK
		);
		mThis.startActivity(intent);		
	}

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
	 * Stops the playback service along with the activity, then releases the banner.
	 */
	public void onDestroy() {
		Intent intent = new Intent(this.getBaseContext(),
				MP3ServiceMulti.class);
		this.getBaseContext().stopService(intent);
		AdAdmob.adDestroy(adView);
		super.onDestroy();
	}

	/**
	 * For request 1, any denied permission shows the notification-permission dialog. An empty
	 * result array shows the general permission dialog instead.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1 : {
				if (grantResults.length > 0) {
					for (int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							//권한이 승인되지 않음
							CPermissionNotification.createDialog(CPermissionNotification.PERMISSION, mThis).show();
							return;
						}
					}
				} else {
					CPermission.createDialog(CPermission.PERMISSION, mThis).show();
					return;
				}
			}
			break;
		}
	}

}
