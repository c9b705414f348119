/*
 * Plays a list of recorded audio files one at a time, as a service that can be started with
 * commands or bound. Callers call initArray, then addArrayList once per recording, which fills
 * parallel lists and gives each entry its own MediaPlayer. startMP3 moves the shared listSeq index
 * with wraparound, prepares that entry's player and, once prepared, updates the ListA_back screen
 * and starts playback if isPlay is set. Incoming or active calls and headset unplugging pause
 * playback, and onDestroy stores listSeq and the position for initSetMP3 to restore.
 */
package com.calretix.AutoCallRecoder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


public class MP3Service_back extends Service {
	/**
	 * Index of the current entry in the parallel lists; startMP3 wraps it back into range.
	 */
	int listSeq = 0;
	/**
	 * Whether playback is wanted; the prepared listener and the resume paths start the player only
	 * while this is true.
	 */
	boolean isPlay = false;

	int execType = 1;
	/**
	 * Parallel lists: the same index describes one recording, and addArrayList appends to every
	 * one of them.
	 */
	List<String> arrListTitle;
	List<String> arrListFileNm;
	List<String> arrListFullPath;
	List<String> arrListMemo;
	List<String> arrListCallType;
	List<String> arrListCallDate;
	List<String> arrListCallNum;
	List<String> arrListCallNm;

	/**
	 * One player per entry, index-aligned with the lists; nowMP3 is the one chosen by startMP3.
	 */
	List<MediaPlayer> arrListMP3;
	MediaPlayer nowMP3;

	AudioManager audioManager;
	TelephonyManager telephonyManager;
	EarReceiver mReceiver;
	MyDBHelper mDBHelper;
	boolean nowH;
	private final IBinder mBinder = new LocalBinder();
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			// When a call ends, startMP3(0, 0, false) only calls start on the existing player, so
			// playback resumes where the call paused it.
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i("TelephonyTestActivity", "STATE_IDLE");
				if (isPlay)
					if (nowMP3 != null)
						startMP3(0, 0, false);
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i("TelephonyTestActivity", "STATE_OFFHOOK");
				if (nowMP3 != null)
					nowMP3.pause();
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				if (nowMP3 != null)
					nowMP3.pause();
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			int type = intent.getIntExtra("type", -1);

			// Command codes: 1 resumes, 2 goes to the previous entry, 3 to the next; other values
			// are ignored.
			if (type == 1)
				startMP3(0, 0, false);
			if (type == 2)
				beforePlay();
			if (type == 3)
				NextPlay();
		}

		// If the system kills the service, it is restarted and the last intent is delivered again.
		return START_REDELIVER_INTENT;
	}

	public int getPos() {
		int pos = 0;
		if (nowMP3 != null)
			pos = nowMP3.getCurrentPosition();
		return pos;
	}

	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public class EarReceiver extends BroadcastReceiver {

		private boolean restart = false;

		@Override
		public void onReceive(Context arg0, Intent intent) {

			// A "state" of 0 means the headset was unplugged, so playback stops and the list
			// screen's button shows play.
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:

					if (isPlay) {
						isPlay = false;
						pause();
						if (ListA_back.mThis != null)
							ListA_back.mThis.setPlayImg(false);
					}

					break;

				}
			}
		}

		public void setRestart(boolean value) {
			restart = value;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDBHelper = new MyDBHelper(this, mDBHelper.dbNm, null, mDBHelper.dbVer);

		IntentFilter filter = new IntentFilter();
		// Intent.ACTION_HEADSET_PLUG는 BROADCAST_STICKY임
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		mReceiver = new EarReceiver();
		mReceiver.setRestart(true);
		registerReceiver(mReceiver, filter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Call-state callbacks stay registered until onDestroy switches them to LISTEN_NONE.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		SQLiteDatabase mdb = mDBHelper.getWritableDatabase();
		mDBHelper.putKeyData(mdb, "listSeq", "" + listSeq);
		// A position of 0 is not written, so any position saved earlier stays in the database.
		if (nowMP3 != null && nowMP3.getCurrentPosition() != 0) {
			mDBHelper.putKeyData(mdb, "CurrentPosition",
					"" + nowMP3.getCurrentPosition());
		}
		mdb.close();

		isPlay = false;

		if (nowMP3 != null)
			nowMP3.stop();
		if (nowMP3 != null)
			nowMP3.release();
		if (arrListMP3 != null)
			for (MediaPlayer mp3 : arrListMP3)
				mp3.release();
		unregisterReceiver(mReceiver);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	public void NextPlay() {
		startMP3(1, 0, false);
	}

	/**
	 * Within the first 10000 ms it moves to the previous entry; later it restarts the current one,
	 * e.g. at 4500 ms it goes back, at 25000 ms it seeks to 0.
	 */
	public void beforePlay() {
		try {
			if (nowMP3 != null)
				if (nowMP3.getCurrentPosition() < 10000)
					startMP3(-1, 0, false);
				else {
					nowMP3.seekTo(0);
					if (isPlay)
						nowMP3.start();
				}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	int errCnt = 0;

	/**
	 * add is an offset to listSeq, pos a start position in ms applied after preparing, and bclick
	 * forces a reload even when add is 0.
	 */
	public void startMP3(int add, final int pos, boolean bclick) {

		listSeq = listSeq + add;
		if (arrListFullPath == null || arrListFullPath.size() == 0)
			return;

		// With 5 entries, listSeq 4 plus 1 gives 5 and wraps to 0; listSeq 0 minus 1 gives -1 and
		// wraps to 4.
		if (listSeq >= arrListFullPath.size())
			listSeq = 0;
		else if (listSeq < 0)
			listSeq = arrListFullPath.size() - 1;

		// Same entry without a click: the already prepared player is just resumed.
		if (add == 0 && nowMP3 != null && !bclick) {
			if (isPlay && nowMP3 != null) {
				nowMP3.start();
				if (ListA_back.mThis != null)
					ListA_back.mThis.imageViewPlay.setImageDrawable(getResources()
							.getDrawable(R.drawable.pause));
			}

		} else {

			// The previous player is reset before switching, so a player must be prepared again
			// before reuse; one left from a list that initArray replaced is released.
			if (nowMP3 != null) {
				nowMP3.reset();
				if (!arrListMP3.contains(nowMP3))
					nowMP3.release();
			}

			String path = arrListFullPath.get(listSeq);

			try {
				nowMP3 = arrListMP3.get(listSeq);
				nowMP3.setDataSource(path);
				nowMP3.prepare();

			} catch (IllegalArgumentException e) {
				// Each failure skips to the next entry through NextPlay, which re-enters startMP3;
				// errCnt stops this after 100 failures in a row and is reset to 0 once a file
				// prepares.
				errCnt++;
				if (errCnt < 100)
					NextPlay();
				e.printStackTrace();
			} catch (SecurityException e) {
				errCnt++;
				if (errCnt < 100)
					NextPlay();
				e.printStackTrace();
			} catch (IllegalStateException e) {
				errCnt++;
				if (errCnt < 100)
					NextPlay();
				e.printStackTrace();
			} catch (IOException e) {
				errCnt++;
				if (errCnt < 100)
					NextPlay();
				e.printStackTrace();
			}

			nowMP3.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {

					if (ListA_back.mThis != null)
						ListA_back.textViewArt.setText(arrListCallDate
								.get(listSeq));

					if (ListA_back.mThis != null)
						ListA_back.textViewTitle.setText(arrListTitle
								.get(listSeq));

					if (ListA_back.mThis != null)
						ListA_back.textViewTime1.setText("00:00");

					// Playback starts here only when wanted, so a restore through initSetMP3 while
					// paused just loads the entry.
					if (isPlay) {
						nowMP3.start();
						if (ListA_back.mThis != null)
							ListA_back.mThis.imageViewPlay.setImageDrawable(getResources()
									.getDrawable(R.drawable.pause));

					}
					if (ListA_back.mThis != null)
						ListA_back.mThis.seekBar1.setProgress(0);

					if (ListA_back.mThis != null)
						ListA_back.mThis.seekBar1.setMax(nowMP3.getDuration());

					if (ListA_back.mThis != null)
						ListA_back.mThis.setSelectColor(listSeq);
					// Duration in ms becomes mm:ss, e.g. 125000 ms gives 125 s, m 2, s 5, "02:05".
					int totals = nowMP3.getDuration() / 1000;

					int m = totals / 60;
					int s = totals % 60;

					String mm = "" + m;
					if (m < 10)
						mm = "0" + m;

					String ss = "" + s;
					if (s < 10)
						ss = "0" + s;

					String time = mm + ":" + ss;
					if (ListA_back.mThis != null)
						ListA_back.textViewTime2.setText(time);

					// The saved position is applied after start, which lets initSetMP3 resume
					// mid-file.
					if (pos != 0)
						nowMP3.seekTo(pos);

					errCnt = 0;

				}
			});

			nowMP3.setOnCompletionListener(new OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
				}
			});
		}

	}

	public void seekTo(int pos) {
		if (nowMP3 != null) {
			nowMP3.seekTo(pos);
			if (isPlay) {
				nowMP3.start();

			}
		}
	}

	/**
	 * Must run before addArrayList, because it creates the lists that addArrayList appends to.
	 */
	public void initArray() {
		if (arrListMP3 != null)
			for (MediaPlayer mp3 : arrListMP3)
				if (mp3 != nowMP3)
					mp3.release();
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

	public void addArrayList(String fullPath, String fNm, String memo,
			String CallType, String CallNum, String CallDate, String CallNm) {
		arrListFullPath.add(fullPath);
		// The title is the name, else the number, else the file name, so arrListTitle stays in
		// step with the other lists.
		if (CallNm != null && !CallNm.equals(""))
			arrListTitle.add(CallNm);
		else if (!CallNum.equals(""))
			arrListTitle.add(CallNum);
		else
			arrListTitle.add(fNm);

		arrListMemo.add(memo);
		arrListFileNm.add(fNm);
		arrListCallType.add(CallType);
		arrListCallDate.add(CallDate);
		arrListCallNum.add(CallNum);
		arrListCallNm.add(CallNm);

		// A new idle player per entry, so setDataSource can be called on it the first time it is
		// chosen.
		arrListMP3.add(new MediaPlayer());
	}

	public List<String> getArrListTitle() {
		return arrListTitle;

	}

	public class LocalBinder extends Binder {
		MP3Service_back getService() {
			return MP3Service_back.this;
		}
	}

	public boolean getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(boolean playing) {
		isPlay = playing;
	}

	public void pause() {
		if (nowMP3 != null)
			nowMP3.pause();
	}

	public void moveMP3(int position) {
		// Zeroing listSeq first turns the offset into an absolute index, and bclick true reloads
		// the entry even when position is 0.
		listSeq = 0;
		isPlay = true;
		startMP3(position, 0, true);
	}

	public String getFileNmlist(int position) {

		return arrListFileNm.get(position);

	}

	public void initSetMP3() {
		if (!isPlay) {

			SQLiteDatabase mdb = mDBHelper.getWritableDatabase();

			String slistSeq = mDBHelper.getKeyData(mdb, "listSeq");

			String sCurrentPosition = mDBHelper.getKeyData(mdb,
					"CurrentPosition");
			// Restores the saved entry and position only when both were stored and nothing is
			// playing.
			if (slistSeq != null && !slistSeq.equals("")) {
				// listSeq is zeroed below so the stored index is used as an absolute offset; a
				// non-numeric stored value makes parseInt throw NumberFormatException.
				int nlistSeq = Integer.parseInt(slistSeq);
				if (sCurrentPosition != null && !sCurrentPosition.equals("")) {
					int CurrentPosition = Integer.parseInt(sCurrentPosition);
					listSeq = 0;
					startMP3(nlistSeq, CurrentPosition, false);
				}
			}
			mdb.close();
		}

	}

	public String getFullPath(int index) {

		return arrListFullPath.get(index);

	}

	public String getCallType(int position) {

		return arrListCallType.get(position);

	}

	public CharSequence getDetail(int position) {

		// Date and memo are joined with three spaces.
		return arrListCallDate.get(position) + "   "
				+ arrListMemo.get(position);
	}

}
