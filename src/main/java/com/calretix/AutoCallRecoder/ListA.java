/*
 * Lists the call recordings kept in an AutoCallRecoder folder on external storage, 50 files per
 * load, taken from the end of the sorted listing. The user can move selected recordings between
 * folder A and folder B, delete them, or open settings and store pages. Loading starts in
 * getMp3Media, which clears the selection and posts to handler0 a second later. handler0 reads the
 * folder for the current page and matches each recording to a database row by file name, or parses
 * the name when there is no row. It then fills the parallel arrList lists that back the adapter.
 * Selections are kept in alCheck as row indexes into those lists, so moves and deletes call
 * initArray and getMp3Media(0) afterward to rebuild both.
 */
package com.calretix.AutoCallRecoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as its own click, item-click and scroll listener, and onClick dispatches on the id of the
 * view that was clicked.
 */
public class ListA extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Static handle to the latest instance, set in onCreate. Dialog callbacks, toasts and goMemo
	 * use it.
	 */
	static ListA mThis;
	
	ListView list;
	ListAAdapter adapter;
	static MyDBHelper mDBHelper;
	ImageView imageViewP,imageViewM,imageViewMM,imageViewApps,imageViewClose,imageViewOpen,imageViewDel;
	CheckBox checkBoxAll;
	View   ViewTemp;
	int listSeq =0;
	Button buttonMore1;
	String sdcardDir = "";
	/**
	 * These lists run in parallel: index i in each one describes row i of the list. addArrayList
	 * appends to all of them together and initArray replaces all of them together.
	 */
	List<String> arrListTitle,arrListMemo,arrListCallType,arrListCallDate,
	arrListCallNm,arrListCallNum;
	List<String> arrListFullPath,arrListFileNm;
	/**
	 * Holds one MediaPlayer per row, and initArray releases them before the lists are replaced.
	 */
	List<MediaPlayer> arrListMP3;
	TimerTask taskA;
	Timer mTimerA;
	int procType=0;
	/**
	 * A value of 1 lists folder A and 2 lists folder B. handler0 reads it to pick the folder and
	 * to filter rows.
	 */
	int page=1;
	/**
	 * Both the key and the value are a row index as a decimal string. The map is null before the
	 * first load, which onStart treats as a cue to load.
	 */
	static HashMap<String,String> alCheck;
	private boolean mBound = false;
	ListView listView1;
	Uri sArtworkUri;
	String gMemoPath;
	/**
	 * sc is the list position restored after a load. n counts how many files have already been
	 * taken from the end of the sorted listing, and 0 means start again from the end.
	 */
	int sc=0;
	int n=0;
	int gcnt=0;
	
	/**
	 * Id of the store dialog, used by imageViewApps, the options menu and createDialog.
	 */
	static final int DATE_DIALOG_ID_APPS = 99;

	@Override
	public void onDestroy() {
		// The ad calls follow the activity lifecycle: destroy and pause run before super, and
		// resume runs after super.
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
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 디바이스가 잠들지 못하게..
		setContentView(R.layout.lista);
		mThis=this;
		// Creates the lists before the first load so handler0 has somewhere to append.
		initArray();

		ListAAd.initAd();		
		ListAAd.insertAd();
		
		mDBHelper = new MyDBHelper(mThis,MyDBHelper.dbNm, null,MyDBHelper.dbVer);

		// When storage is not mounted, the directory becomes the literal "unmounted", so later
		// paths built from it are relative and no error is raised here.
		String ext = Environment.getExternalStorageState();
		if(ext.equals(Environment.MEDIA_MOUNTED)){
			sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			sdcardDir = "unmounted";
		}
		
		buttonMore1 = findViewById(R.id.buttonMore1);
		buttonMore1.setOnClickListener(this);
		
		listView1 = findViewById(R.id.launcherList);
		listView1.setOnScrollListener(this);

		imageViewP = findViewById(R.id.imageViewP);
		imageViewP.setOnClickListener(this);

		imageViewM = findViewById(R.id.imageViewM);
		imageViewM.setOnClickListener(this);
		
		imageViewMM = findViewById(R.id.imageViewMM);
		imageViewMM.setOnClickListener(this);

		imageViewApps = findViewById(R.id.imageViewApps);
		imageViewApps.setOnClickListener(this);
		
		checkBoxAll = findViewById(R.id.checkBoxAll);
		checkBoxAll.setOnClickListener(this);
		
		imageViewOpen = findViewById(R.id.imageViewOpen);
		imageViewOpen.setOnClickListener(this);
		// Page 1 shows first, so only the move-to-B button is visible and the move-back button
		// stays hidden.
		imageViewOpen.setVisibility(View.GONE);
		
		imageViewClose = findViewById(R.id.imageViewClose);
		imageViewClose.setOnClickListener(this);

		imageViewDel = findViewById(R.id.imageViewDel);
		imageViewDel.setOnClickListener(this);
		
		ViewTemp = findViewById(R.id.ViewTemp);
		
		// First load, starting from the end of the listing.
		getMp3Media(0);
		
		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		// The flag is read and then written as "Y" straight away, so the branch below runs only
		// when the key was absent or empty, which means on the first start.
		String firstView = mDBHelper.getKeyData(mdb, "firstView");
		if(firstView == null || firstView.equals("")){
			firstView = "N";
		}
		mDBHelper.putKeyData(mdb,"firstView","Y");
		mdb.close();
		if(!firstView.equals("Y")){
			try{
				String manufacturer=Build.MANUFACTURER;
				// The manufacturer check ignores case and covers a fixed set of four names. For
				// those devices the settings screen opens on the first start.
				if ("xiaomi".equalsIgnoreCase(manufacturer)||
						"oppo".equalsIgnoreCase(manufacturer)  ||
						"vivo".equalsIgnoreCase(manufacturer)  ||
						"huawei".equalsIgnoreCase(manufacturer)) {
					// Any open settings screen is finished first, so the new one starts fresh with
					// the flags below.
					if(CallSettings.mThis != null){
						CallSettings.mThis.finish();
					}
					Intent intent = new Intent(this, CallSettings.class); 
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivity(intent);
				}
			}catch(Exception ee){
				ee.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each time the activity becomes visible, every notification this app posted is removed.
		notificationManager.cancelAll();
		
		// Reloads if nothing has been loaded yet or if Common.nbar was raised. nbar is reset to 0
		// so that one signal leads to one reload.
		if(alCheck == null || Common.nbar > 0){
			Common.nbar=0;
			initArray();
			getMp3Media(0);
		}
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(mBound){
		}
	}
	
	/**
	 * A go of 0 reloads from the end of the listing. Any other value continues after the n files
	 * already taken and keeps the rows already loaded. sc is captured before the reset, so a
	 * "more" load puts the view back on the last visible row.
	 */
	public void getMp3Media(int go) {
		sc = listView1.getLastVisiblePosition();
		CLoding.showLoading(this);
		if(go==0){
			n=0;
			sc=0;
			alCheck = new HashMap<String, String>();
		}
		// The selection is cleared whatever go is, and handler0 unchecks checkBoxAll to match.
		alCheck = new HashMap<String, String>();
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() { 
				try{
					handler0.sendMessage(handler0.obtainMessage());
				}catch(Exception ee){
					ee.printStackTrace();
				}
				timer.cancel();
			}
		};
		// Loading runs one second later. The timer thread only posts to handler0, which was
		// created on the main thread, so all view and adapter work happens there, and then ends.
		timer.schedule(task, 1000);
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) {
	}

	File[] files;
	/**
	 * Runs on the main thread. It builds rows for the current page's folder from the file listing
	 * plus the database, then rebuilds the adapter over every row loaded so far.
	 */
	final Handler handler0 = new Handler() {
		public void handleMessage(Message msg) {
			String ext = Environment.getExternalStorageState();
			String backupPath = "/AutoCallRecoder/A/";
			// Page 2 swaps the two icons and reads folder B in place of A.
			if(page==2){
				imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.del));
				imageViewP.setImageDrawable(getResources().getDrawable(R.drawable.add1));
				backupPath = "/AutoCallRecoder/B/";
			}else{
				imageViewM.setImageDrawable(getResources().getDrawable(R.drawable.del1));
				imageViewP.setImageDrawable(getResources().getDrawable(R.drawable.add));
			}
			
			String sdcardDir;
			if(ext.equals(Environment.MEDIA_MOUNTED)){
				sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
			}else{
				sdcardDir = "unmounted";
			}
			
			SQLiteDatabase db = mDBHelper.getWritableDatabase();
			// autoDel runs before the query, so the cursor reflects any rows it removes.
			mDBHelper.autoDel(db);
			String SQL="";
			// Only rows with a non-empty memo are read. A file with no such row goes to the scnt
			// == 0 branch further down.
			SQL = "SELECT * FROM AutoCallRecoderList where memo <> '' order by CallDate desc" ;
			Cursor cursor1 = db.rawQuery(SQL, null);
			
			File f = new File(sdcardDir,backupPath);
			// mkdir creates only the last directory, so this works only when the parent already
			// exists.
			if(!f.exists())	f.mkdir();
            if (f != null) {
                files = f.listFiles();
                if (files != null) {
                    // Arrays.sort orders File objects by pathname. The loop reads from the end, so
                    // the names that sort last come first.
                    Arrays.sort(files);
					int lcnt=0;
					// If every file has already been taken, n wraps to 0 and the more button
					// hides.
					if(n >= files.length){
						n=0;
						buttonMore1.setVisibility(View.GONE);
					}
					// newest files first, at most 50 per load; n counts the files already shown
					for(int i=files.length-1 -n ; i>=0; i--){
						if(n >= files.length){
							n=0;
							buttonMore1.setVisibility(View.GONE);
							break;
						}
						// lcnt is raised before the check, so exactly 50 files are taken per load.
						// n advances for each file taken, even one that is not a recording. With
						// 120 files, the first load covers i = 119..70 (n = 50), the second 69..20
						// (n = 100) and the third 19..0 (n = 120).
						lcnt++;
						if(lcnt > 50 ) break;
						n++;
						File file = files[i];
						int cnt=0;
						String memo="";
						String CallType="";
						String CallDate="";
						String CallNum="";
						String CallNm="";
						// Only names that contain Common.patternAmrStr become rows, yet other
						// files still use up one of the 50 slots.
						if(file.isFile() && file.getName().indexOf(Common.patternAmrStr) > -1 ) {
							// The cursor is rewound for every file, so each file scans all the
							// memo rows.
							cursor1.moveToFirst();

							int scnt=0;
							while (cursor1.isAfterLast() == false) {
								String path2 = cursor1.getString(cursor1.getColumnIndex("path"));
								String importYN = cursor1.getString(cursor1.getColumnIndex("importYN"));
								String memo1 = cursor1.getString(cursor1.getColumnIndex("memo"));
								// A row belongs to the file when its stored path contains the file
								// name as a substring.
								if(!(path2.indexOf(file.getName()) > -1 ) ) {
									cursor1.moveToNext();
									continue;
								}
								scnt++;
								// An importYN of "Y" marks the recording as moved to B, and the
								// page filter below uses it.
								if(importYN != null && importYN.equals("Y")) cnt++;
								if(!(memo1 == null || memo1.equals(""))){
									memo = memo1;
								}
								CallNm = cursor1.getString(cursor1.getColumnIndex("CallNm"));
								CallType = cursor1.getString(cursor1.getColumnIndex("CallType"));
								CallDate = cursor1.getString(cursor1.getColumnIndex("CallDate"));
								CallNum = cursor1.getString(cursor1.getColumnIndex("CallNum"));
								// The literal string "null" is treated as empty, the same as a
								// real null.
								if( CallNm == null || CallNm.equals("") || CallNm.equals("null")  ){
									CallNm= "";
								}
								
								if( CallType == null || CallType.equals("") || CallType.equals("null")  ){
									CallType= "";
								}
								
								if( CallDate == null || CallDate.equals("") || CallDate.equals("null")  ){
									CallDate= "";
								}
								
								if( CallNum == null || CallNum.equals("") || CallNum.equals("null") ){
									CallNum = "";
								}
								
								// Missing fields are filled from the file name. The part after the
								// folder prefix is split on "_": arr[0]+arr[1] is parsed as
								// yyyyMMddHHmmss, arr[2] is the number and arr[3] the call type. A
								// name with fewer than four parts leaves those fields empty.
								if( CallType.equals("") || CallDate.equals("") || CallNm.equals("") || CallNum.equals("") ){
									String displayPath = path2.substring((path2.indexOf("/AutoCallRecoder")),path2.length());
									displayPath = displayPath.replaceAll("/AutoCallRecoder/A/", "").replaceAll("/AutoCallRecoder/B/", "");
									String arr[] = displayPath.split("_");
									if( CallType.equals("") && arr.length>=4 ){
										CallType = arr[3];
									}
									
									if( (CallDate == null ||  CallDate.length() ==0) && arr.length>=4 ){
										SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
										try {
											Date dt = formater.parse(arr[0]+arr[1]);
											// The date is stored as epoch milliseconds in text, so
											// the shared formatting below handles both database
											// dates and parsed dates.
											CallDate = dt.getTime()+"";
										} catch (ParseException e) {
											e.printStackTrace();
										}
									}

									if( (CallNum == null || CallNum.length() ==0 ) && arr.length>=4 ){
										CallNum = PhoneNumberUtils.formatNumber(arr[2]);
										
										if( (CallNm == null || CallNm.length() ==0 ) && !(CallNum == null || CallNum.equals("")) ){
											String[] arrProjection = {ContactsContract.CommonDataKinds.Phone._ID,
													ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
													ContactsContract.CommonDataKinds.Phone.NUMBER,};
											// Matches contacts whose number, with dashes removed,
											// equals the parsed number without dashes. If several
											// contacts match, the name from the last one read is
											// kept.
											Cursor clsPhoneCursor = getContentResolver().query(
													ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
													arrProjection, 
													"replace( "+ContactsContract.CommonDataKinds.Phone.NUMBER+" , '-', '') = ?"
													, new String[]{CallNum.replaceAll("-", "")}, null);
											
											if(clsPhoneCursor != null) {
												while(clsPhoneCursor.moveToNext()) {
													CallNm = clsPhoneCursor.getString(1);
												}
												clsPhoneCursor.close();
											}
										}
									}
								}
								
								try{
									if(CallNum == null || CallNum.equals("null")){
									}else{
										CallNum=PhoneNumberUtils.formatNumber(CallNum);
									}
									DateFormat  dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
									DateFormat  timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
									
									// Formats the milliseconds as a short date and a short time in
									// the default locale. A CallDate that is not a number, such as
									// an empty one after a failed parse, throws
									// NumberFormatException and is kept as it was.
									CallDate = dateFormat.format(Long.parseLong(CallDate))+" "+ timeFormat.format(Long.parseLong(CallDate));
								}catch(NumberFormatException e){
								}
								// Only the first matching row is used.
								break;
							}
							// No memo row matched, so the fields come from the file name alone,
							// with the same parsing and contact lookup as above.
							if(scnt == 0){
								CallNm= "";
								CallType="";
								CallDate="";
								CallNum="";
								String displayPath = file.getName();
								// In this branch a path under /B/ counts as moved, so on page 2
								// those files always pass the filter.
								if(file.getPath().indexOf("/B/") > -1 ) cnt++;
								displayPath = displayPath.replaceAll("/AutoCallRecoder/A/", "").replaceAll("/AutoCallRecoder/B/", "");
								
								String arr[] = displayPath.split("_");
								if( CallType.equals("") && arr.length>=4 ){
									CallType = arr[3];
								}
								
								if( (CallDate == null ||  CallDate.length() ==0) && arr.length>=4 ){
									SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
									try {
										Date dt = formater.parse(arr[0]+arr[1]);
										CallDate = dt.getTime()+"";
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								if( (CallNum == null || CallNum.length() ==0 ) && arr.length>=4 ){
									CallNum = PhoneNumberUtils.formatNumber(arr[2]);
									
									if( (CallNm == null || CallNm.length() ==0 ) && !(CallNum == null || CallNum.equals("")) ){
										String[] arrProjection = {ContactsContract.CommonDataKinds.Phone._ID,
												ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
												ContactsContract.CommonDataKinds.Phone.NUMBER,};
										Cursor clsPhoneCursor = getContentResolver().query(
												ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
												arrProjection, 
												"replace( "+ContactsContract.CommonDataKinds.Phone.NUMBER+" , '-', '') = ?"
												, new String[]{CallNum.replaceAll("-", "")}, null);
										
										if(clsPhoneCursor != null) {
											while(clsPhoneCursor.moveToNext()) {
												CallNm = clsPhoneCursor.getString(1);
											}
											clsPhoneCursor.close();
										}
									}
								}
								
								try{
									if(CallNum == null || CallNum.equals("null")){
									}else{
										CallNum=PhoneNumberUtils.formatNumber(CallNum);
									}
									DateFormat  dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
									DateFormat  timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
									
									CallDate = dateFormat.format(Long.parseLong(CallDate))+" "+ timeFormat.format(Long.parseLong(CallDate));
								}catch(NumberFormatException e){
								}
							}
							
							// Page 1 keeps only files not counted as moved, and page 2 keeps only
							// files that are.
							if(page==1 && cnt==0){
								addArrayList(file.getPath(),file.getName(),memo,CallType,CallNum,CallDate,CallNm);
							}else if(page==2 && cnt >0){
								addArrayList(file.getPath(),file.getName(),memo,CallType,CallNum,CallDate,CallNm);
							}
							
						}//////////// if(file.isFile()
					}//////////// for liSt loop
                }///// if (files != null)
            }///// if (f != null)
			cursor1.close();
			db.close();
			listView1 = findViewById(R.id.launcherList);
			// The adapter is rebuilt over the whole title list, earlier loads included, so row
			// positions keep matching the parallel lists that alCheck indexes.
			adapter = new ListAAdapter(ListA.this,R.layout.listitem,arrListTitle);
			listView1.setAdapter(adapter);
			CLoding.hideLoading();
			checkBoxAll.setChecked(false);
			listView1.setSelection(sc);
			// The more button hides after every load, and onScroll shows it again when the last
			// row comes into view.
			buttonMore1.setVisibility(View.GONE);
		}
	};

	public  void onClick(View v){
		switch(v.getId()){
		case R.id.checkBoxAll:
			// Checking or unchecking all rows updates both adapter.checked and alCheck, using each
			// row's position as an index string.
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			if(checkBoxAll.isChecked()==false){
				for(int i=0;i< adapter.getCount(); i++)	{
					adapter.checked[i] = false;
					alCheck.remove(""+i);
				}	
			}else if(checkBoxAll.isChecked()){
				for(int i=0;i< adapter.getCount(); i++)	{
					adapter.checked[i] = true;
					alCheck.put((""+i), ""+i);
				}
			}
			adapter.setNotifyOnChange(true);
			adapter.notifyDataSetChanged();
			listView1.requestFocus();
			break;
		case R.id.imageViewClose:
			// Each selected index is resolved through arrListFullPath. The file is renamed from
			// /A/ to /B/, and only a successful rename records "Y" under the old /A/ path. A
			// failed rename leaves both the file and the mark unchanged.
			if(alCheck.size()==0){
				Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
			}else{
				SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
				Iterator iter = alCheck.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>)iter.next();
					String key = entry.getKey();
					String value = entry.getValue();
					// The value is the row index written by the adapter or by the select-all code
					// above.
					int index = Integer.parseInt(value);
					String path = arrListFullPath.get(index);
					File oldf = new File(path);
					File newf = new File(path.replaceAll("/A/", "/B/"));
					if(oldf.renameTo(newf)){
						mDBHelper.putImportData(mdb,path,"Y");
					}
				}	
				mdb.close();
				initArray();
				// Reloads from the end of the listing, which also empties the selection that
				// pointed into the old lists.
				getMp3Media(0);
			}
			break;
		case R.id.imageViewOpen:
			if(alCheck.size()==0){
				Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
			}else{
				SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
				Iterator iter = alCheck.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>)iter.next();
					String key = entry.getKey();
					String value = entry.getValue();
					int index = Integer.parseInt(value);
					String path = arrListFullPath.get(index);
					File oldf = new File(path);
					// This is the reverse move. The mark is set to "N" under the /A/ path that the
					// move to B marked, again only after a successful rename.
					File newf = new File(path.replaceAll("/B/", "/A/"));
					if(oldf.renameTo(newf)){
						mDBHelper.putImportData(mdb,newf.getPath(),"N");
					}
				}	
				mdb.close();
				initArray();
				getMp3Media(0);
			}
			break;
			
		case R.id.imageViewP:
			// Switches to folder B with a full reload, then shows only the move-back button.
			page = 2;
			initArray();
			getMp3Media(0);

			imageViewClose.setVisibility(View.GONE);
			imageViewOpen.setVisibility(View.VISIBLE);
			break;
		
		case R.id.imageViewM:
			// Switches back to folder A and restores the move-to-B button.
			page = 1;
			initArray();
			getMp3Media(0);

			imageViewClose.setVisibility(View.VISIBLE);
			imageViewOpen.setVisibility(View.GONE);
			break;
		case R.id.imageViewMM:
			Common.setClickImg(ListA.this,R.id.imageViewMM,R.drawable.mm,R.drawable.mm2);
			// Finishes any open settings screen before a new one is started with single-top,
			// new-task and clear-top flags.
			if(CallSettings.mThis != null){
				CallSettings.mThis.finish();
			}
			Intent intent = new Intent(this, CallSettings.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			startActivity(intent);
			break;
		
		case R.id.imageViewApps:
			Common.setClickImg(ListA.this,R.id.imageViewApps,R.drawable.mmm,R.drawable.mmm2);
			createDialog(DATE_DIALOG_ID_APPS).show();
			break;
			
		case R.id.imageViewDel:
			if(alCheck.size()==0){
				Toast.makeText(mThis, getResources().getString(R.string.s1), Toast.LENGTH_LONG).show();
			}else{
				// Deleting asks for confirmation first, and dialog 1 does the work.
				createDialog(1).show();
			}
			break;
		case R.id.buttonMore1:
			// Takes the next 50 files after the n already taken and keeps the current rows.
			getMp3Media(1);
			break;
		}
	}
	
	/**
	 * Builds the dialog for id 1 (delete), 333 (buy or exit) or DATE_DIALOG_ID_APPS (store
	 * search). Any other id gives a dialog with no title or buttons.
	 */
	protected Dialog createDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(id == 1 ){
			builder.setTitle("Notice"); 
			builder.setMessage(getResources().getString(R.string.s11));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SQLiteDatabase db  = mDBHelper.getWritableDatabase();
					Iterator iter = alCheck.entrySet().iterator();
					while (iter.hasNext()) {	
						Map.Entry<String, String> entry = (Map.Entry<String, String>)iter.next();
						String key = entry.getKey();
						String value = entry.getValue();
						int index = Integer.parseInt(value);
						String path = arrListFullPath.get(index);
						File f = new File(path);
						// Database rows are removed only after the file is deleted. Both the
						// file's own path and its /A/ form are matched, because a recording moved
						// to B keeps its mark under the /A/ path.
						if(f.delete()){
							db.execSQL("delete from AutoCallRecoderList  "+
                                    " where path = ? or path = ? ;", new Object[]{path, path.replaceAll("/B/", "/A/")});
						}
					}	
					db.close();
					// The lists are rebuilt after deletion because the stored indexes now point at
					// removed rows.
					initArray();
					getMp3Media(0);
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel(); 
				}
			});
        }
		if(id == 333 ){
			// Buy opens a store page, and EXIT finishes the activity through mThis.
			builder.setTitle("EXIT"); 
			builder.setMessage(getResources().getString(R.string.s333));
			builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idd) {
					Intent marketLaunch0 = new Intent(
							Intent.ACTION_VIEW);
					marketLaunch0.setData(Uri
							.parse("market://details?id=com.example.AutoCallRecoderPro"));
					startActivity(marketLaunch0);
				}
			});
			builder.setNeutralButton("EXIT", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int idd) {
					mThis.finish();
				}
			});
        }
		if(id == DATE_DIALOG_ID_APPS ){
			builder.setTitle("Notice"); 
			builder.setMessage("Google Play : Developer's Apps");
			// Here the button shown as Cancel sits in the positive slot and only closes the
			// dialog. The button shown as OK sits in the negative slot and opens the store search.
			builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel(); 	
				}
			});
			builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent marketLaunch2 = new Intent(
							Intent.ACTION_VIEW);
					marketLaunch2.setData(Uri
							.parse("market://search?q=pub:ExamplePublisher"));
					startActivity(marketLaunch2);
				}
			});
        }
		return builder.create();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu id opens a fixed store page or the store dialog. The result always comes from
		// super.
		switch (item.getItemId()) {
		case R.id.menu_settings0:
			Intent marketLaunch0 = new Intent(Intent.ACTION_VIEW);
			marketLaunch0.setData(Uri.parse("market://details?id=com.example.EarPhoneV2"));
			startActivity(marketLaunch0);
			
			break;
		case R.id.menu_settings1:
			Intent marketLaunch1 = new Intent(Intent.ACTION_VIEW);
			marketLaunch1.setData(Uri.parse("market://details?id=com.example.FolderVideo"));
			startActivity(marketLaunch1);
			break;
		case R.id.menu_settings11:
			Intent marketLaunch11 = new Intent(
					Intent.ACTION_VIEW);
			marketLaunch11
					.setData(Uri
							.parse("market://details?id=com.example.FolderMusic"));
			startActivity(marketLaunch11);
			break;
		
		case R.id.menu_settings2:
			createDialog(DATE_DIALOG_ID_APPS).show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	public void setSelectColor(int listSeq){
		// Only one row is coloured at a time. listSeq must be a valid index into adapter.color.
		for(int i=0;i< adapter.getCount(); i++)	{
			adapter.color[i] = false;
		}
		adapter.color[listSeq] = true;
		adapter.setNotifyOnChange(true);
		adapter.notifyDataSetChanged();
	}
	
	public void  setReImg(String reType){
		// The codes "1", "2" and "3" pick an icon, and any other value leaves the current image in
		// place.
		if(reType.equals("1")){
			imageViewOpen.setImageDrawable(getResources().getDrawable(R.drawable.re_no));
		}else if(reType.equals("2")){
			imageViewOpen.setImageDrawable(getResources().getDrawable(R.drawable.re_all));
		}else if(reType.equals("3")){
			imageViewOpen.setImageDrawable(getResources().getDrawable(R.drawable.re_1));
		}
	}
	
	public void  setRandomImg(String randomType){
		// The codes "1" and "2" choose the off or on icon, and other values change nothing.
		if(randomType.equals("1")){
			imageViewClose.setImageDrawable(getResources().getDrawable(R.drawable.random_off));
		}else if(randomType.equals("2")){
			imageViewClose.setImageDrawable(getResources().getDrawable(R.drawable.random_on));
		}
	}
	
	public void goMemo(){
		// Finishes any open memo screen, then opens a new one with gMemoPath passed as the
		// filePath extra.
		if (Memo.mThis != null) {
			Memo.mThis.finish();
		}
		Intent intent = new Intent(mThis, Memo.class);
		intent.putExtra("filePath", gMemoPath);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mThis.startActivity(intent);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The more button hides when the view is two rows short of the end. It shows only when the
		// last row is in view and n > 0.
		if((firstVisibleItem+visibleItemCount+2) == totalItemCount){
			buttonMore1.setVisibility(View.GONE);
		}
		if((firstVisibleItem+visibleItemCount) == totalItemCount && n>0 ){
			buttonMore1.setVisibility(View.VISIBLE);
			// files holds the listing from the last load. Once n reaches its length the count
			// wraps and the button hides again.
			if(n >= files.length){
				n=0;
				buttonMore1.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	
	public void initArray(){
		// The old players are released before the lists are dropped. All lists are replaced
		// together so they stay the same length.
		if(arrListMP3 != null) for(MediaPlayer mp3 : arrListMP3) mp3.release();
		arrListTitle = new ArrayList<String>();
		arrListFileNm = new ArrayList<String>();
		arrListFullPath = new ArrayList<String>();
		arrListMP3 = new ArrayList<MediaPlayer>();
		arrListMemo = new ArrayList<String>();
		arrListCallType = new ArrayList<String>();
		arrListCallDate = new ArrayList<String>();
		arrListCallNum = new ArrayList<String>();
		arrListCallNm = new ArrayList<String>();
	}
	
	/**
	 * Appends one row to every parallel list. The title prefers the contact name, then the number,
	 * then the file name: with CallNm "" and CallNum set, the title is the number. CallNm and
	 * CallNum must not be null.
	 */
	public void addArrayList(String fullPath,String fNm,String memo
			,String CallType,String CallNum ,String CallDate ,String CallNm
			){
		arrListFullPath.add(fullPath);
		if(!CallNm.equals("")){
			arrListTitle.add(CallNm);			
		}else if(!CallNum.equals("")){
			arrListTitle.add(CallNum);						
		}else{
			arrListTitle.add(fNm);			
		}
		arrListMemo.add(memo);
		arrListFileNm.add(fNm);
		arrListCallType.add(CallType);
		arrListCallDate.add(CallDate);
		arrListCallNum.add(CallNum);
		arrListCallNm.add(CallNm);
		// Each row gets a new MediaPlayer that has not been prepared, and initArray releases it.
		MediaPlayer mp3 = new MediaPlayer();
		arrListMP3.add(mp3);
	}

}
