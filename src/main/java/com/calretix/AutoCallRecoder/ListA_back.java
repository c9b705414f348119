/*
 * Lists recorded call files from the AutoCallRecoder A or B folder on external storage, merges
 * each file with its row in the AutoCallRecoderList table, and lets the user play, move between
 * folders, restore or delete them. A bound MP3Service_back holds the item list and does the
 * playback. getMp3Media shows a loading indicator and posts to handler0 one second later; handler0
 * scans the folder, adds up to 50 files per pass to the service list and rebuilds the adapter.
 * Toolbar clicks switch page, act on the row positions held in alCheck, or send numbered commands
 * to the service. While the activity is started, a timer copies the service position into the seek
 * bar every second.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ListA_back extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	/**
	 * Set to the newest instance in onCreate, and used as the Context for the adapter and in
	 * goMemo and the exit dialog.
	 */
	static ListA_back mThis;

	ImageView imageViewMM, imageViewAsis, imageViewTobe, imageViewApps, imageViewClose, imageViewOpen,
			imageViewDel, imageViewP, imageViewM, imageViewPlay;
	Button buttonMore1;

	// service
	MP3Service_back mService;
	/**
	 * Filled in onCreate. textViewTime1 shows the seek position formatted by the seek bar
	 * listener.
	 */
	static TextView textViewArt, textViewTitle, textViewTime1, textViewTime2;
	/**
	 * Created once in onCreate. Each user opens a writable database and closes it when done.
	 */
	static MyDBHelper mDBHelper;
	View ViewTemp;
	SeekBar seekBar1;
	Uri sArtworkUri;

	CheckBox checkBoxAll;
	/**
	 * Checked rows, keyed and valued by the row position as a string (row 3 is stored as "3" ->
	 * "3"). Clicks parse the value back into an index for mService.getFullPath. Every getMp3Media
	 * call replaces it with an empty map, so checks never survive a reload.
	 */
	static HashMap<String, String> alCheck;
	String sdcardDir = "";
	int procType = 0;
	/**
	 * 1 lists folder A files without an import mark, 2 lists folder B files that carry one.
	 * imageViewM and imageViewP switch between them.
	 */
	int page = 1;
	// service end

	private boolean mBound = false;
	/**
	 * Stores the bound service in mService. handler0 keeps retrying while it is still null.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			MP3Service_back.LocalBinder binder = (MP3Service_back.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};
	ListView list;
	ListAAdapter adapter;
	ListView listView1;
	File[] files;

	/**
	 * Created during construction on the main thread, so handleMessage runs there. Each message
	 * builds one page of the list from the folder scan and the database.
	 */
	final Handler handler0 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// retry until the service is bound
			if (mService == null && gcnt < 10) {
				// While the service is not yet bound, it reschedules itself through
				// getMp3Media(0), which waits one more second each time, for at most ten tries.
				// After that the counter is reset and the pass goes on.
				gcnt++;
				getMp3Media(0);
				return;
			}

			gcnt = 0;
			// n of 0 means a fresh list, so the service's items are cleared. A "more" pass keeps
			// them and appends.
			if (n == 0) {
				mService.initArray();
			}

			String ext = Environment.getExternalStorageState();
			String backupPath = "/AutoCallRecoder/A/";
			// Page 2 scans folder B and swaps the two page icons.
			if (page == 2) {

				imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.del));
				imageViewP.setImageDrawable(getResources().getDrawable(R.drawable.add1));

				backupPath = "/AutoCallRecoder/B/";
			}
			else {
				imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.del1));
				imageViewP.setImageDrawable(getResources().getDrawable(R.drawable.add));
			}

			String sdcardDir;
			if (ext.equals(Environment.MEDIA_MOUNTED)) {
				sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			}
			else {
				sdcardDir = "unmounted";
			}

			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// Runs on the same connection before the query, so the rows read below reflect it.
			mDBHelper.autoDel(db);
			// The memo <> '' filter drops rows whose memo is empty or NULL. A file whose row has
			// no memo is therefore not found in the cursor, and its fields come from the file name
			// in the scnt == 0 branch.
			String sql = "SELECT * FROM AutoCallRecoderList where memo <> '' order by CallDate desc";
			Cursor cursor1 = db.rawQuery(sql, null);

			File f = new File(sdcardDir, backupPath);
			if (!f.exists()) {
				// mkdir creates only the last level. If the AutoCallRecoder parent is absent it
				// fails, listFiles returns null, and no files are listed.
				f.mkdir();

			}
			if (f != null) {
				files = f.listFiles();
				if (files != null) {
					// sort by file name
					Arrays.sort(files);

					// add ListItem
					int cnt = 0;
					// Counts files examined in this pass, so one pass stops after 50.
					int lcnt = 0;
					// When every file was already consumed, the scan restarts from the newest and
					// the "more" button is hidden.
					if (n >= files.length) {
						n = 0;
						buttonMore1.setVisibility(View.GONE);
					}

					// The files are sorted ascending by name, and names begin with the date and
					// time, so this walks from the newest down. It skips the n files that earlier
					// passes already used: with 120 files and n = 50, it starts at index 69.
					for (int i = (files.length - 1) - n; i >= 0; i--) {

						if (n >= files.length) {
							n = 0;
							buttonMore1.setVisibility(View.GONE);
							break;
						}

						lcnt++;
						if (lcnt > 50) {
							break;
						}

						// n counts every file consumed, including directories and names that don't
						// match, so a page can show fewer than 50 rows.
						n++;

						File file = files[i];
						if (file.isFile()) {

							// Only names containing Common.patternAmrStr become list items.
							if (file.getName().indexOf(Common.patternAmrStr) > -1) {
								cnt = 0;

								String path = "";
								String importYN = "";
								String memo = "";
								String CallType = "";
								String CallDate = "";
								String CallNum = "";
								String CallNm = "";

								// The cursor is rewound and searched linearly for each file. A row
								// matches when its stored path contains the file name.
								cursor1.moveToFirst();
								int scnt = 0;
								while (!cursor1.isAfterLast()) {

									path = cursor1.getString(cursor1.getColumnIndex("path"));
									importYN = cursor1.getString(cursor1.getColumnIndex("importYN"));
									String memo1 = cursor1.getString(cursor1.getColumnIndex("memo"));

									if (path.indexOf(file.getName()) > -1) {
										scnt++;
										// cnt counts import marks. A non-zero value later routes
										// the file to page 2.
										if (importYN != null && importYN.equals("Y")) {
											cnt++;
										}

										if (memo1 != null && !memo1.equals("")) {
											memo = memo1;
										}

										CallNm = cursor1.getString(cursor1.getColumnIndex("CallNm"));
										CallType = cursor1.getString(cursor1.getColumnIndex("CallType"));
										CallDate = cursor1.getString(cursor1.getColumnIndex("CallDate"));
										CallNum = cursor1.getString(cursor1.getColumnIndex("CallNum"));

										// A NULL column or the literal text "null" is treated as
										// missing.
										if (CallNm == null || CallNm.equals("") || CallNm.equals("null")) {
											CallNm = "";
										}
										if (CallType == null || CallType.equals("") || CallType.equals("null")) {
											CallType = "";
										}
										if (CallDate == null || CallDate.equals("") || CallDate.equals("null")) {
											CallDate = "";
										}
										if (CallNum == null || CallNum.equals("") || CallNum.equals("null")) {
											CallNum = "";
										}

										// fill missing fields from the file name
										if (CallType.equals("") || CallDate.equals("") || CallNm.equals("")
												|| CallNum.equals("")) {
											// Fallback for missing fields. The name after the
											// folder is split on "_": arr[0]+arr[1] is parsed as
											// yyyyMMddHHmmss, arr[2] is the number and arr[3] the
											// call type. Names with fewer than four parts fill
											// nothing.
											String displayPath = path.substring(path.indexOf("/AutoCallRecoder"),
													path.length());
											displayPath = displayPath.replaceAll("/AutoCallRecoder/A/", "").replaceAll(
													"/AutoCallRecoder/B/", "");
											String[] arr = displayPath.split("_");

											if (CallType.equals("") && arr.length >= 4) {
												CallType = arr[3];
											}

											if ((CallDate == null || CallDate.length() == 0) && arr.length >= 4) {

												SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
												try {
													// Stores epoch milliseconds as text. On
													// ParseException the date stays "".
													java.util.Date dt = formater.parse(arr[0] + arr[1]);
													CallDate = dt.getTime() + "";
												}
												catch (ParseException e) {
													e.printStackTrace();
												}
											}

											if (CallNum == null || CallNum.length() == 0) {
												if (arr.length >= 4) {
													CallNum = PhoneNumberUtils.formatNumber(arr[2]);

													// get contact
													if (CallNm == null || CallNm.length() == 0) {
														if (null != CallNum && !CallNum.equals("")) {
															String[] arrProjection = new String[] {
																	ContactsContract.CommonDataKinds.Phone._ID,
																	ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
																	ContactsContract.CommonDataKinds.Phone.NUMBER };

															// Compares the contact number and CallNum with
															// dashes removed from both. When several contacts
															// match, the last one's display name wins.
															final Cursor clsPhoneCursor = getContentResolver().query(
																	ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
																	arrProjection,
																	"replace( data1 , '-', '') = ?",
																	new String[] { CallNum.replaceAll("-", "") },
																	null);

															if (null != clsPhoneCursor) {
																while (clsPhoneCursor.moveToNext()) {
																	CallNm = clsPhoneCursor.getString(1);
																}
															}
															clsPhoneCursor.close();
														}
													}
												}
											}
										}

										// Converts the millisecond text into a short locale date
										// and time. If CallDate is empty or not numeric,
										// NumberFormatException leaves it unchanged.
										try {
											if (null != CallNum && !CallNum.equals("null")) {
												CallNum = PhoneNumberUtils.formatNumber(CallNum);
											}

											DateFormat dateFormat = DateFormat
													.getDateInstance(DateFormat.SHORT);
											DateFormat timeFormat = DateFormat
													.getTimeInstance(DateFormat.SHORT);
											CallDate = dateFormat.format(Long.parseLong(CallDate)) + " "
													+ timeFormat.format(Long.parseLong(CallDate));
										}
										catch (NumberFormatException e) {
										}

										// Only the first matching row is used.
										break;
									}

									cursor1.moveToNext();

								}

								// No row with a memo matched, so every field is rebuilt from the
								// file name alone.
								if (scnt == 0) {
									CallNm = "";
									CallType = "";
									CallDate = "";
									CallNum = "";

									String displayPath = file.getName();
									// Without a database row, a file in folder B counts as
									// imported, so it still shows on page 2.
									if (file.getPath().indexOf("/B/") > -1) {
										cnt++;
									}

									displayPath = displayPath.replaceAll("/AutoCallRecoder/A/", "").replaceAll(
											"/AutoCallRecoder/B/", "");
									String[] arr = displayPath.split("_");

									if (CallType.equals("") && arr.length >= 4) {
										CallType = arr[3];
									}

									if ((CallDate == null || CallDate.length() == 0) && arr.length >= 4) {

										SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
										try {
											java.util.Date dt = formater.parse(arr[0] + arr[1]);
											CallDate = dt.getTime() + "";
										}
										catch (ParseException e) {
											e.printStackTrace();
										}
									}

									if (CallNum == null || CallNum.length() == 0) {
										if (arr.length >= 4) {
											CallNum = PhoneNumberUtils.formatNumber(arr[2]);

											// get contact
											if (CallNm == null || CallNm.length() == 0) {
												if (null != CallNum && !CallNum.equals("")) {
													String[] arrProjection = new String[] {
															ContactsContract.CommonDataKinds.Phone._ID,
															ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
															ContactsContract.CommonDataKinds.Phone.NUMBER };

													final Cursor clsPhoneCursor = getContentResolver().query(
															ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
															arrProjection,
															"replace( data1 , '-', '') = ?",
															new String[] { CallNum.replaceAll("-", "") },
															null);

													if (null != clsPhoneCursor) {
														while (clsPhoneCursor.moveToNext()) {
															CallNm = clsPhoneCursor.getString(1);
														}
													}
													clsPhoneCursor.close();
												}
											}
										}
									}

									try {
										if (null != CallNum && !CallNum.equals("null")) {
											CallNum = PhoneNumberUtils.formatNumber(CallNum);
										}

										DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
										DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
										CallDate = dateFormat.format(Long.parseLong(CallDate)) + " "
												+ timeFormat.format(Long.parseLong(CallDate));
									}
									catch (NumberFormatException e) {
									}
								}

								// Page 1 takes only files without an import mark and page 2 only
								// files with one. All other files are consumed but not shown.
								if (page == 1 && cnt == 0) {

									mService.addArrayList(file.getPath(), file.getName(), memo, CallType, CallNum,
											CallDate, CallNm);

								}
								else if (page == 2 && cnt > 0) {

									mService.addArrayList(file.getPath(), file.getName(), memo, CallType, CallNum,
											CallDate, CallNm);

								}

							}

						}
					}

				}
			}

			cursor1.close();
			db.close();

			// set list
			listView1 = findViewById(R.id.launcherList);
			// The adapter is rebuilt over the service's whole list, including earlier pages, which
			// drops the previous check flags.
			adapter = new ListAAdapter(mThis, R.layout.listitem, mService.getArrListTitle());
			listView1.setAdapter(adapter);

			CLoding.hideLoading();

			// alCheck was just emptied, so the select-all box is cleared to match.
			checkBoxAll.setChecked(false);

			mService.initSetMP3();
			// sc is the last visible row saved by getMp3Media, or 0 on a fresh load.
			listView1.setSelection(sc);

			// onScroll shows the button again once the bottom is reached.
			buttonMore1.setVisibility(View.GONE);

		}
	};

	@Override
	public void onDestroy() {
		ListAAd.AdDestroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		ListAAd.AdmobPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		ListAAd.AdmobResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen stays on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.lista);
		mThis = this;

		// admob
		ListAAd.initAd();

		mDBHelper = new MyDBHelper(mThis, MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		String ext = Environment.getExternalStorageState();
		if (ext.equals(Environment.MEDIA_MOUNTED)) {
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		else {
			sdcardDir = "unmounted";
		}

		buttonMore1 = findViewById(R.id.buttonMore1);
		buttonMore1.setOnClickListener(this);

		listView1 = findViewById(R.id.launcherList);
		listView1.setOnScrollListener(this);

		textViewArt = findViewById(R.id.textViewArt);
		textViewTitle = findViewById(R.id.textViewTitle);
		textViewTime1 = findViewById(R.id.textViewTime1);
		textViewTime2 = findViewById(R.id.textViewTime2);

		imageViewP = findViewById(R.id.imageViewP);
		imageViewP.setOnClickListener(this);

		imageViewM = findViewById(R.id.imageViewM);
		imageViewM.setOnClickListener(this);

		imageViewMM = findViewById(R.id.imageViewMM);
		imageViewMM.setOnClickListener(this);

		imageViewPlay = findViewById(R.id.imageViewPlay);
		imageViewPlay.setOnClickListener(this);

		imageViewTobe = findViewById(R.id.imageViewTobe);
		imageViewTobe.setOnClickListener(this);

		imageViewAsis = findViewById(R.id.imageViewAsis);
		imageViewAsis.setOnClickListener(this);

		imageViewApps = findViewById(R.id.imageViewApps);
		imageViewApps.setOnClickListener(this);

		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);

		imageViewOpen = findViewById(R.id.imageViewOpen);
		imageViewOpen.setOnClickListener(this);
		imageViewOpen.setVisibility(View.GONE);

		imageViewClose = findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(this);

		imageViewDel = findViewById(R.id.imageViewDel);
		imageViewDel.setOnClickListener(this);

		ViewTemp = findViewById(R.id.ViewTemp);

		seekBar1 = findViewById(R.id.seekBar1);
		// Progress is read as milliseconds by the listener and the seek code.
		seekBar1.setMax(100000);
		seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					// mService.seekTo receives the progress unchanged. IllegalStateException from
					// playback is ignored.
					int pos = seekBar.getProgress();
					mService.seekTo(pos);
				}
				catch (IllegalStateException e) {
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Milliseconds become mm:ss: 75500 gives 75 s, 1 minute and 15 seconds, "01:15".
				// Minutes are not wrapped at 60.
				int totals1 = progress / 1000;
				int m1 = totals1 / 60;
				int s1 = totals1 % 60;
				String mm1 = m1 + "";
				if (m1 < 10) {
					mm1 = "0" + m1;
				}
				String ss1 = s1 + "";
				if (s1 < 10) {
					ss1 = "0" + s1;
				}
				String time1 = mm1 + ":" + ss1;
				textViewTime1.setText(time1);

				if (seekBar.getMax() == progress) {
				}
			}
		});

		// The service is usually not bound yet, so handler0 retries as described there.
		getMp3Media(0);

		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		// A missing flag counts as "N". It is written as "Y" right away, so the block below runs
		// only on the first launch.
		String firstView = mDBHelper.getKeyData(mdb, "firstView");
		if (null == firstView || firstView.equals("")) {
			firstView = "N";
		}

		mDBHelper.putKeyData(mdb, "firstView", "Y");
		mdb.close();

		try {
			if (!firstView.equals("Y")) {
				String manufacturer = Build.MANUFACTURER;

				// For four listed manufacturers, compared without case, the settings screen opens
				// on first launch, after finishing any open instance of it.
				if ("xiaomi".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(manufacturer)
						|| "vivo".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(manufacturer)) {
					if (CallSettings.mThis != null) {
						CallSettings.mThis.finish();
					}

					Intent intent = new Intent(this, CallSettings.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	Timer mTimerA;
	TimerTask taskA;

	@Override
	protected void onStart() {
		super.onStart();

		NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted.
		notificationManager.cancelAll();

		Intent intent = new Intent(mThis, MP3Service_back.class);
		// BIND_AUTO_CREATE creates the service if it is not running. mConnection receives it
		// asynchronously.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// Reloads when no list has been built yet, or when Common.nbar was set elsewhere. Setting
		// it back to 0 consumes that request.
		if (alCheck == null || Common.nbar > 0) {
			Common.nbar = 0;
			getMp3Media(0);
		}

		// Stops any earlier poller so that only one timer updates the seek bar.
		if (null != mTimerA) {
			mTimerA.cancel();
		}

		if (null != taskA) {
			taskA.cancel();
		}

		taskA = new TimerTask() {
			public void run() {
				try {
					// Runs on the Timer thread. Before the service is bound, mService is null and
					// the exception is printed, and the next tick tries again.
					int pos = mService.getPos();
					seekBar1.setProgress(pos);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		mTimerA = new Timer();
		// Starts immediately and repeats every 1000 ms.
		mTimerA.schedule(taskA, 0, 1000);

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Polling stops while the activity is not visible. onStart creates a new timer.
		if (null != mTimerA)
			mTimerA.cancel();

		if (null != taskA)
			taskA.cancel();

		// Unbinds only when connected, because mBound turns false on disconnect.
		if (mBound) {
			unbindService(mConnection);
		}
	}

	/**
	 * Row to scroll back to after a reload.
	 */
	int sc = 0;
	/**
	 * Files consumed from the newest end. handler0 raises it, and 0 starts a new list.
	 */
	int n = 0;

	/**
	 * go == 0 starts a fresh list, and any other value appends the next page. The current scroll
	 * row is saved first. A one-shot timer posts to handler0 after 1000 ms and then cancels
	 * itself.
	 */
	public void getMp3Media(int go) {
		sc = listView1.getLastVisiblePosition();

		CLoding.showLoading(this);
		if (go == 0) {
			n = 0;
			sc = 0;
			alCheck = new HashMap<String, String>();
		}

		// The selection is cleared on both paths, including "more".
		alCheck = new HashMap<String, String>();
		Timer timer0 = new Timer();
		TimerTask task0 = new TimerTask() {

			@Override
			public void run() {
				try {
					// Posting hands the work from the Timer thread to handler0's main-thread
					// handling.
					handler0.sendMessage(handler0.obtainMessage());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				timer0.cancel();
			}
		};

		timer0.schedule(task0, 1000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Retries made by handler0 while waiting for the service binding.
	 */
	int gcnt = 0;

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonMore1:
			getMp3Media(1);
			break;
		case R.id.checkBoxAll:
			// Select all sets or clears adapter.checked and alCheck for every row from 0 to
			// getCount() - 1, so they stay in step.
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			if (!checkBoxAll.isChecked()) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.checked[i] = false;
					alCheck.remove(i + "");
				}
			}
			else if (checkBoxAll.isChecked()) {
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.checked[i] = true;
					alCheck.put(i + "", i + "");
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			listView1.requestFocus();
			break;
		case R.id.imageViewMM:
			Common.setClickImg(this, R.id.imageViewMM, R.drawable.mm, R.drawable.mm2);

			if (CallSettings.mThis != null) {
				CallSettings.mThis.finish();
			}

			Intent intent = new Intent(this, CallSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.imageViewApps:
			Common.setClickImg(this, R.id.imageViewApps, R.drawable.mmm, R.drawable.mmm2);
			createDialog(DATE_DIALOG_ID_APPS).show();
			break;
		case R.id.imageViewDel:
			// Deleting needs at least one checked row; otherwise a message is shown.
			if (alCheck.size() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
				break;
			}
			createDialog(1).show();
			break;

		case R.id.imageViewP:

			// Switching page starts a fresh load and shows the restore control in place of the
			// move control.
			page = 2;
			getMp3Media(0);

			imageViewClose.setVisibility(View.GONE);
			imageViewOpen.setVisibility(View.VISIBLE);
			break;
		case R.id.imageViewM:
			page = 1;
			getMp3Media(0);
			imageViewClose.setVisibility(View.VISIBLE);
			imageViewOpen.setVisibility(View.GONE);

			break;
		case R.id.imageViewClose:
			if (alCheck.size() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
				break;
			}

			// Moves each checked file from A to B by replacing every "/A/" in its path. The import
			// mark is written under the old A path only when the rename succeeds. Failed renames
			// are skipped silently.
			SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
			Iterator<Map.Entry<String, String>> iter = alCheck.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				// The row position is used as an index into the service list, which the adapter
				// was built from.
				int index = Integer.parseInt(value);

				String path = mService.getFullPath(index);

				File oldf = new File(path);
				File newf = new File(path.replaceAll("/A/", "/B/"));
				if (oldf.renameTo(newf)) {
					mDBHelper.putImportData(mdb, path, "Y");
				}
			}

			mdb.close();

			// Reloads the list, which also clears the selection.
			getMp3Media(0);

			break;
		case R.id.imageViewOpen:

			if (alCheck.size() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
				break;
			}

			mdb = mDBHelper.getWritableDatabase();
			iter = alCheck.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				int index = Integer.parseInt(value);

				String path = mService.getFullPath(index);

				File oldf = new File(path);
				File newf = new File(path.replaceAll("/B/", "/A/"));
				if (oldf.renameTo(newf)) {
					// The mark is cleared under the /A/ path that the move to B marked, after a
					// successful move back to /A/.
					mDBHelper.putImportData(mdb, newf.getPath(), "N");
				}
			}

			mdb.close();

			getMp3Media(0);
			break;
		case R.id.imageViewPlay:
			// Refuses only when the list is empty and nothing is playing.
			if ((listView1.getCount() == 0) && !mService.getIsPlay()) {
				Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
				break;
			}
			try {
				// Starting sends command type 1 to the service. Pausing is done directly and sets
				// the play icon at once.
				if (mService.getIsPlay() == false) {
					mService.setIsPlay(true);
					Intent IntentS = new Intent(getBaseContext(), MP3Service_back.class);
					IntentS.putExtra("type", 1);
					getBaseContext().startService(IntentS);
				}
				else {
					mService.setIsPlay(false);
					imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));

					mService.pause();
				}
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			break;
		case R.id.imageViewAsis:
			Common.setClickImg(this, R.id.imageViewAsis, R.drawable.asis, R.drawable.asis2);

			if (listView1.getCount() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
				break;
			}

			// Sends command type 2 to the service, and only when the list has rows.
			Intent IntentS = new Intent(getBaseContext(), MP3Service_back.class);
			IntentS.putExtra("type", 2);
			getBaseContext().startService(IntentS);
			break;
		case R.id.imageViewTobe:
			Common.setClickImg(this, R.id.imageViewTobe, R.drawable.tobe, R.drawable.tobe2);

			if (listView1.getCount() == 0) {
				Toast.makeText(mThis, getResources().getString(R.string.s2), Toast.LENGTH_LONG).show();
				break;
			}

			// Sends command type 3 to the service, with the same empty-list check.
			IntentS = new Intent(getBaseContext(), MP3Service_back.class);
			IntentS.putExtra("type", 3);
			getBaseContext().startService(IntentS);

			break;
		default:
			break;
		}
	}

	/**
	 * Selects the store-link dialog in createDialog.
	 */
	static final int DATE_DIALOG_ID_APPS = 99;

	/**
	 * Builds the dialog for id 1 (delete confirmation), 333 (exit) or DATE_DIALOG_ID_APPS. Any
	 * other id gets a dialog with no title or buttons.
	 */
	protected Dialog createDialog(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (id == 1) {
			builder.setTitle("Notice");
			builder.setMessage(getResources().getString(R.string.s11));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					SQLiteDatabase db = mDBHelper.getWritableDatabase();

					Iterator<Map.Entry<String, String>> iter = alCheck.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String value = entry.getValue();
						int index = Integer.parseInt(value);
						String path = mService.getFullPath(index);

						File f = new File(path);
						// After a successful delete, rows under the path and under its /A/ form
						// are both removed, because a move to B keeps the mark under the A path.
						if (f.delete()) {
							db.execSQL("delete from AutoCallRecoderList   where path = ? or path = ? ;", new Object[] { path, path.replaceAll("/B/", "/A/") });
						}
					}

					db.close();
					getMp3Media(0);
				}
			});

			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

		}
		if (id == 333) {
			builder.setTitle("EXIT");
			builder.setMessage(getResources().getString(R.string.s333));

			builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idd) {
					Intent marketLaunch0 = new Intent(Intent.ACTION_VIEW);
					marketLaunch0.setData(Uri.parse("market://details?id=com.examplesoft.AutoCallRecoderPro"));
					startActivity(marketLaunch0);
				}
			});

			builder.setNeutralButton("EXIT", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idd) {
					mThis.finish();
				}
			});
		}

		if (id == DATE_DIALOG_ID_APPS) {
			builder.setTitle("Notice");
			builder.setMessage("Google Play : Developer's Apps");
			builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Opens the developer's store search.
					Intent marketLaunch2 = new Intent(Intent.ACTION_VIEW);
					marketLaunch2.setData(Uri.parse("market://search?q=pub:EXAMPLESOFT"));
					startActivity(marketLaunch2);
				}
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
		// Each listed item opens a store page. menu_settings2 shows the same dialog as the apps
		// button.
		switch (item.getItemId()) {
		case R.id.menu_settings0:
			Intent marketLaunch0 = new Intent(Intent.ACTION_VIEW);
			marketLaunch0.setData(Uri.parse("market://details?id=com.examplesoft.EarPhoneV2"));
			startActivity(marketLaunch0);
			break;
		case R.id.menu_settings1:
			Intent marketLaunch1 = new Intent(Intent.ACTION_VIEW);
			marketLaunch1.setData(Uri.parse("market://details?id=com.examplesoft.FolderVideo"));
			startActivity(marketLaunch1);
			break;

		case R.id.menu_settings11:
			Intent marketLaunch11 = new Intent(Intent.ACTION_VIEW);
			marketLaunch11.setData(Uri.parse("market://details?id=com.examplesoft.FolderMusic"));
			startActivity(marketLaunch11);
			break;

		case R.id.menu_settings2:
			createDialog(DATE_DIALOG_ID_APPS).show();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Clears every highlight flag, then sets the one for listSeq, which must be below the adapter
	 * count.
	 */
	public void setSelectColor(int listSeq) {
		for (int i = 0; i < adapter.getCount(); i++) {
			adapter.color[i] = false;
		}

		adapter.color[listSeq] = true;
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}

	/**
	 * "1", "2" and "3" each pick an icon for imageViewOpen. Any other value leaves it unchanged.
	 */
	public void setReImg(String reType) {
		if (reType.equals("1")) {
			imageViewOpen.setImageDrawable(getResources().getDrawable(R.drawable.re_no));
		}
		else if (reType.equals("2")) {
			imageViewOpen.setImageDrawable(getResources().getDrawable(R.drawable.re_all));
		}
		else if (reType.equals("3")) {
			imageViewOpen.setImageDrawable(getResources().getDrawable(R.drawable.re_1));
		}
	}

	public void setPlayImg(boolean b) {
		// Only false changes the icon, back to play. True leaves it unchanged.
		if (!b) {
			imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.play));
		}
	}

	public void setRandomImg(String randomType) {
		if (randomType.equals("1")) {
			imageViewClose.setImageDrawable(getResources().getDrawable(R.drawable.random_off));
		}
		else if (randomType.equals("2")) {
			imageViewClose.setImageDrawable(getResources().getDrawable(R.drawable.random_on));
		}
	}

	/**
	 * Finishes any open Memo screen, then starts a new one with the file path as the "filePath"
	 * extra.
	 */
	public void goMemo(String fullPath) {
		if (Memo.mThis != null) {
			Memo.mThis.finish();
		}

		Intent intent = new Intent(mThis, Memo.class);
		intent.putExtra("filePath", fullPath);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mThis.startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// With 40 + 10 visible of 52, 40 + 10 + 2 = 52, so the button is hidden two rows before
		// the end.
		if ((firstVisibleItem + visibleItemCount) + 2 == totalItemCount) {
			buttonMore1.setVisibility(View.GONE);
		}

		// At the very bottom, with files already consumed, the button appears. If all files have
		// been consumed, n resets and the button stays hidden.
		if ((firstVisibleItem + visibleItemCount) == totalItemCount && n > 0) {
			buttonMore1.setVisibility(View.VISIBLE);

			if (n >= files.length) {
				n = 0;
				buttonMore1.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
}
