/*
 * Plays a list of recordings one MediaPlayer at a time, as a service that clients can both start
 * and bind to. Callers fill the lists with initArray and then addArrayList, and drive playback
 * through startMP3, NextPlay, beforePlay, seekTo, pause and setIsPlay; start commands map a "type"
 * extra onto the same calls. listSeq indexes the current track across the lists and wraps at both
 * ends. onDestroy saves listSeq and the playback position to the key store, and initSetMP3 reads
 * them back. A headset receiver pauses playback on unplug, and NoticeCont keeps a notification
 * posted.
 */
package com.calretix.AutoCallRecoder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3ServiceMultiSam extends Service {

	/**
	 * The ten lists are parallel: entry i of each describes the same recording, and addArrayList
	 * keeps them in step. They stay null until initArray runs.
	 */
	List<String> arrListCallNum;
	List<String> arrListCallDate;
	List<String> arrListCallType;
	List<String> arrListTitle;
	List<String> arrListFileNm;
	List<String> arrListCallNm;
	List<String> arrListMemo;
	List<String> arrListFullPath;
	List<Uri> arrListUri;
	List<Long> arrListMediaId;
	
	/**
	 * Index of the current track in the parallel lists; startMP3 keeps it in range by wrapping.
	 */
	int listSeq = 0;
	/**
	 * Passed to LoudnessEnhancer.setTargetGain in setLoudLevel; that gain is in millibels, so 0
	 * adds no boost.
	 */
	int loudLevel = 0;
	LoudnessEnhancer loudnessEnhancer1;
	MyDBHelper mDBHelper ;
	MediaPlayer nowMP3;
	EarReceiver mReceiver;
	AudioManager audioManager;
	/**
	 * When true, a prepared or resumed track starts by itself; setting it does not start playback.
	 */
	boolean isPlay = false;

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Counts consecutive load failures in startMP3; it resets to 0 after a successful prepare, and
	 * once it reaches 100 failed tracks are no longer skipped.
	 */
	int errCnt =0;
	
	/**
	 * Lets clients in the same process get the service from onBind and call its methods directly.
	 */
	public class LocalBinder extends Binder {
		MP3ServiceMultiSam getService() {

			return MP3ServiceMultiSam.this;
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);
		NoticeCont();

		// A null intent carries no command, so nothing plays; the notification above is still
		// posted.
		if(intent == null)return Service.START_REDELIVER_INTENT;

		// Type 1 loads or resumes the current track, 2 goes back, 3 skips ahead; a missing extra
		// (-1) or any other value does nothing.
		int type = intent.getIntExtra("type", -1);

		if (type == 1) startMP3(0, 0,false);
		if (type == 2) beforePlay();
		if (type == 3) NextPlay();
		
		return START_REDELIVER_INTENT;

	}
	
	/*************** SERVICE LOAD *****************/
	public Uri getUri(int pos){
		return arrListUri.get(pos);
	}

	public long getMediaId(int pos){

		return arrListMediaId.get(pos);
	}

	public String getDelFileName(int pos){

		return arrListFileNm.get(pos);
	}

	/**
	 * Returns the position in milliseconds, or 0 when no player exists yet.
	 */
	public int getPos() {

		int retVal = 0;
		if (nowMP3 != null) {
			retVal = nowMP3.getCurrentPosition();
		}
		return retVal;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NoticeCont();

		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null,
				MyDBHelper.dbVer);

		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_HEADSET_PLUG);

		mReceiver = new EarReceiver();
		mReceiver.setRestart(true);
		registerReceiver(mReceiver, filter);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

	}

	@Override
	public void onDestroy() {


		super.onDestroy();
		// The position must be read before the player is released below, or it could not be saved.
		SQLiteDatabase hlpDb = mDBHelper.getWritableDatabase();
		mDBHelper.putKeyData(hlpDb, "listSeq", Integer.toString(listSeq));

		// A position of 0 is not written, so any position stored earlier is kept.
		if (nowMP3 != null)
			if (nowMP3.getCurrentPosition() != 0)
				mDBHelper.putKeyData(hlpDb, "CurrentPosition",	Integer.toString(nowMP3.getCurrentPosition()));

		hlpDb.close();

		isPlay = false;
		if (nowMP3 != null) nowMP3.stop();
		if (nowMP3 != null) nowMP3.release();
		// Unregisters the receiver that onCreate registered.
		if (mReceiver != null) unregisterReceiver(mReceiver);

		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
	
	/****** PLAY Control *****/
	public void NextPlay() {
		startMP3(1, 0,false);
	}

	public void beforePlay() {

		try {
			if (nowMP3 == null) return;
			// Within the first 10000 ms this goes to the previous track; later it restarts the
			// current one. For example, at 4000 ms it moves back, and at 25000 ms it seeks to 0.
			if (nowMP3.getCurrentPosition() < (10 * 1000)) {
				startMP3(-1, 0, false);
			} else {
				nowMP3.seekTo(0);
				if (isPlay) nowMP3.start();
			}

		}
		catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void startMP3(int cnt, int setpos,boolean isreplay) {

		// cnt is an offset from the current track, setpos is a millisecond position applied after
		// prepare, and isreplay forces a reload even when cnt is 0.
		listSeq = listSeq + cnt;

		if (arrListFullPath != null) {
			if (arrListFullPath.size() == 0) return;
		} else {
			return;
		}
		// With 5 tracks, 4 + 1 wraps to 0 and 0 - 1 wraps to 4. Any index past the end goes to 0,
		// not modulo the size.
		if (listSeq >= arrListFullPath.size()) {
			listSeq = 0;
		} else if (listSeq < 0) {
			listSeq = arrListFullPath.size() - 1;
		}

		// Reload when moving, when no player exists or on replay; otherwise only resume.
		if( cnt != 0  || nowMP3 == null || isreplay ) {

			if (nowMP3 != null) nowMP3.release();

			Uri contentUri1 = arrListUri.get(listSeq);
			try {

				// prepare() runs synchronously. On failure errCnt grows and NextPlay tries the
				// following track recursively, for up to 100 failures in a row.
				nowMP3 = new android.media.MediaPlayer();
				nowMP3.setDataSource(getApplication(), contentUri1);
				nowMP3.prepare();
			} catch (IllegalArgumentException e) {
				errCnt++;
				if(errCnt < 100)  NextPlay();
				e.printStackTrace();
			} catch (SecurityException e) {
				errCnt++;
				if(errCnt < 100) NextPlay();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				errCnt++;
				if(errCnt < 100) NextPlay();
				e.printStackTrace();
			} catch (IOException e) {
				errCnt++;
				if(errCnt < 100) NextPlay();
				e.printStackTrace();
			}

			// Once prepared, this refreshes the ListPlaySam views if that screen exists, starts
			// playback when isPlay is set, shows the duration, seeks, resets errCnt and applies
			// loudness.
			nowMP3.setOnPreparedListener(mp -> {

				if(ListPlaySam.mThis != null)ListPlaySam.textViewArt.setText(arrListCallDate.get(listSeq));
				if(ListPlaySam.mThis != null)ListPlaySam.textViewTitle.setText(arrListTitle.get(listSeq));
				if(ListPlaySam.mThis != null)ListPlaySam.textViewTime1.setText("00:00");

				if (isPlay) {

					nowMP3.start();

					if(ListPlaySam.mThis != null) ListPlaySam.mThis.imageViewPlay.setImageDrawable(
							ContextCompat.getDrawable(ListPlaySam.mThis, R.drawable.pause));
				}

				if(ListPlaySam.mThis != null) ListPlaySam.mThis.seekBar1.setProgress(0);
				if(ListPlaySam.mThis != null) ListPlaySam.mThis.seekBar1.setMax(nowMP3.getDuration());
				if(ListPlaySam.mThis != null) ListPlaySam.mThis.setSelectColor(listSeq);

				// Formats the duration as mm:ss: 125000 ms gives 125 s, which shows as "02:05".
				int totSec = nowMP3.getDuration() / 1000;
				int minute = totSec / 60;
				int sec = totSec % 60;

				String strMin = "" + minute;
				if (minute < 10) {
					strMin = "0" + strMin;
				}

				String strSec = "" + sec;
				if (sec < 10) {
					strSec = "0" + strSec;
				}

				String time = strMin + ":" + strSec;

				if(ListPlaySam.mThis != null) ListPlaySam.textViewTime2.setText(time);

				// A setpos of 0 means no seek.
				if (setpos != 0) {
					nowMP3.seekTo(setpos);
				}

				errCnt = 0;
				setLoudLevel();

			});

			nowMP3.setOnCompletionListener(mp -> {

			});
		} else if (isPlay) {
			// Resume the current track without reloading it
			nowMP3.start();

			if(ListPlaySam.mThis != null) ListPlaySam.mThis.imageViewPlay.setImageDrawable(
					ContextCompat.getDrawable(ListPlaySam.mThis, R.drawable.pause));
		}
	}

	public void setLoudLevel() {

		try {
			if (nowMP3 != null) {
				// The enhancer is tied to one player's audio session, so each new player gets a
				// new one; the old one is released first.
				if (loudnessEnhancer1 != null) loudnessEnhancer1.release();
				loudnessEnhancer1 = new LoudnessEnhancer(
						nowMP3.getAudioSessionId());
				loudnessEnhancer1.setEnabled(true);
				loudnessEnhancer1.setTargetGain(loudLevel);
			}
		} catch (Exception e) {
			Log.d("IllegalArgument", e.toString());
		} catch (NoClassDefFoundError e) {
			Log.d("NoClassDefFoundError", e.toString());
		}

	}

	public void setLoudEnabled(boolean isEna) {

		if (loudnessEnhancer1 != null) {
			loudnessEnhancer1.setEnabled(isEna);
		}

	}

	public void seekTo(int pos) {

		if (nowMP3 == null)
			return;
		nowMP3.seekTo(pos);

		// Playback resumes only when isPlay is set, so a seek while paused stays paused.
		if (isPlay)
			nowMP3.start();
	}

	/**
	 * Replaces every list with an empty one; this must run before addArrayList.
	 */
	public void initArray() {

		arrListMediaId = new ArrayList<Long>();
		arrListUri = new ArrayList<Uri>();
		arrListTitle = new ArrayList<String>();
		arrListFileNm = new ArrayList<String>();
		arrListFullPath = new ArrayList<String>();
		arrListMemo = new ArrayList<String>();
		arrListCallType = new ArrayList<String>();
		arrListCallDate = new ArrayList<String>();
		arrListCallNum = new ArrayList<String>();
		arrListCallNm = new ArrayList<String>();
	}

	/**
	 * All lists grow together so that one index addresses the same recording in each. The title
	 * falls back from call name to number to file name, so arrListTitle keeps in step even when all
	 * are empty.
	 */
	public void addArrayList(long id, Uri uri, String fullPath, String fileNm,
			String memo, String type, String number, String callDate,String callNm) {
		arrListMediaId.add(id);
		arrListUri.add(uri);
		arrListFullPath.add(fullPath);

		if( callNm != null && !callNm.equals("")){

			arrListTitle.add(callNm);
		}else if( number != null && !number.equals("")  ){

			arrListTitle.add(number);
		}else{

			arrListTitle.add(fileNm );
		}

		arrListMemo.add(memo);
		arrListFileNm.add(fileNm);
		arrListCallType.add(type);
		arrListCallDate.add(callDate);
		arrListCallNum.add(number);

		arrListCallNm.add(callNm);

	}

	public List<String> getArrListTitle() {
		return arrListTitle;
	}

	public boolean getIsPlay() {
		return isPlay;
	}

	/**
	 * This only sets the flag; startMP3 or pause then acts on it.
	 */
	public void setIsPlay(boolean playMode) {

		isPlay = playMode;


	}



	public void pause() {

		if (nowMP3 != null)
			nowMP3.pause();
	}

	/**
	 * Jumps to absolute index i: listSeq is reset to 0 and i is passed as the offset, and isPlay
	 * makes the track start once prepared.
	 */
	public void moveMP3(int i) {

		listSeq = 0;
		isPlay = true;
		startMP3(i, 0,true);
	}

	public String getFileNmlist(int position) {

		return arrListFileNm.get(position);
	}

	public void initSetMP3(){
		
		// A restore is skipped while playing, so it never interrupts the current track.
		if(isPlay) return;


		SQLiteDatabase hlpDb = mDBHelper.getWritableDatabase();
		String lastSeq      = mDBHelper.getKeyData(hlpDb, "listSeq");
		String lastPosition = mDBHelper.getKeyData(hlpDb, "CurrentPosition");
		// Any missing or empty saved key abandons the restore, and each path closes the database.
		// A non-numeric value would make parseInt throw.
		if(lastSeq  == null){hlpDb.close(); return ;}
		if(lastSeq  .equals("")){hlpDb.close(); return;}
		if(lastPosition == null){hlpDb.close(); return;}
		if(lastPosition.equals("")){hlpDb.close(); return ;}
		int posSeq = Integer.parseInt(lastSeq);
		int posPlay = Integer.parseInt(lastPosition);


		// Resetting listSeq makes posSeq an absolute index; posPlay is the millisecond position to
		// seek to after prepare.
		listSeq = 0;
		startMP3(posSeq, posPlay,false);
		hlpDb.close();
	}

	public String getFullPath(int position){
		
		return arrListFullPath.get(position); 
	}

	public String getCallType(int position){
		
		return arrListCallType.get(position); 
	}

	public CharSequence getDetail(int position){
		
		// Joins the call date and the memo with three spaces.
		return arrListCallDate.get(position) + "   " + arrListMemo.get(position);
	}

	public class EarReceiver extends BroadcastReceiver {

		private boolean restart = false;
		public void onReceive(Context context, Intent intent) {

			String strAction = intent.getAction();

			if (strAction.equals(AudioManager.ACTION_HEADSET_PLUG)) {

				int headsetSwitch = intent.getIntExtra("state", -1);

				// State 0 is an unplug, and other states are ignored. isPlay is cleared so later
				// prepares do not start playback by themselves.
				if (headsetSwitch == 0) {
					// Unplugged
					if (isPlay) {
						isPlay = false;
						pause();
						if (ListPlaySam.mThis != null) ListPlaySam.mThis.setPlayImg(false);
					}

				} 

			}
		}

		public void setRestart(boolean set) {
			this.restart = set;
		}
	}

	public void NoticeCont(){

		// 1. 일반 알림을 선언한다
		// 노티피케이션 바를 내렸을 때 내 앱을 띄우도록 인텐트 설정
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		// These flags reuse an existing MainActivity instead of stacking a new one.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Recent Android versions require an explicit mutability flag on a PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);


		/************ SDK VERSION ****/
		NotificationManager mNotify = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears earlier notices before posting the one with id 11; onDestroy clears them again.
		mNotify.cancelAll();

		NotificationCompat.Builder builder ;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

			int importance = NotificationManager.IMPORTANCE_NONE;

			// Creating a channel with an existing id does not create a second one, so calling this
			// on every start is harmless.
			NotificationChannel channel = new NotificationChannel("AutoCallRecorder", "AutoCallRecorder", importance);
			mNotify.createNotificationChannel(channel);

			builder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());
			builder.setSmallIcon(R.drawable.ic_play_circle1);
		}else{

			builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(R.drawable.ic_launcher);
		}

		// 주의에 표시될 문자열
		builder.setSmallIcon(R.drawable.ic_play_circle1);
		builder.setTicker("Call Recording Player");

		// 시간 등등..
		builder.setWhen(System.currentTimeMillis());

		// 제목과 detail 내용
		builder.setContentTitle(getResources().getString(R.string.app_name));
		builder.setContentText("Call Recording Player");

		// 실행해야 할 intent를 연결한다
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(false);

		Common.nbar = 1;

		// On O and later the notice is posted through startForeground, which makes this a
		// foreground service; older versions only post the notice.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			startForeground(11, builder.build());
		}else{

			NotificationManager notificationmanager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationmanager.notify(11, builder.build());
		}
	}
	
}
