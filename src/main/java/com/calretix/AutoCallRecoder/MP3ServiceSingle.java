/*
 * Plays one call recording at a time as a started and bound service. addArrayList stores the
 * item's path, title and memo and creates a fresh MediaPlayer. startMP3 then either resumes the
 * current player or loads the path into that fresh one, and its prepared callback fills Memo's
 * static views whenever Memo.mThis is set. isPlay records whether playback is wanted: clients set
 * it and unplugging the headset clears it, while phone calls pause the player without clearing it.
 */
package com.calretix.AutoCallRecoder;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class MP3ServiceSingle extends Service{
	/**
	 * The player in use; arrListMP3 holds the one addArrayList created, which startMP3 adopts on
	 * each reload.
	 */
	MediaPlayer nowMP3;
	boolean nowH;
	MyDBHelper mDBHelper;
	boolean isPlay=false;
	int execType=1;	
	
	//재생목록에 사용할 변수들
	MediaPlayer arrListMP3;
	String arrListFullPath;
	String arrListTitle;
	String arrListFileNm;
	String arrListMemo;
	String arrListCallType;
	String arrListCallDate;
	String arrListCallNum;
	String arrListCallNm;
	AudioManager audioManager;	
	TelephonyManager telephonyManager;
	EarReceiver mReceiver;
	
	private final IBinder mBinder = new LocalBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		super.onStartCommand(intent, flags, startId);

		if (intent != null) {
			// Only type 1 starts playback; a missing extra reads as -1 and is ignored.
			int type = intent.getIntExtra("type", -1);
			if (type == 1) {
				startMP3(0, false);				
			} 
		}
		
		// If the system kills the service, it is restarted and this intent is delivered again.
		return Service.START_REDELIVER_INTENT;
	}
	
	public int getPos() {
		int pos=0;
		if (null != nowMP3 ) {
			pos = nowMP3.getCurrentPosition();
		}	
		return pos;
	}



	//service를 연결하는 부분
	public class LocalBinder extends Binder {
		MP3ServiceSingle getService() {
			return MP3ServiceSingle.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		
		mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);     

		//이어폰 뽑았을 때 컨트롤하기 위해서 Action을 인식시켜주기위한 필터 추가

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);

		//서비스에 반응하도록 하기
		mReceiver = new EarReceiver();
		mReceiver.setRestart(true);
		registerReceiver(mReceiver, filter);
        
        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);   
        
        //폰 시그널 
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);      
	}
	
	//서비스 종료
	@Override
	public void onDestroy() {
		super.onDestroy();		
		isPlay = false;
		if (nowMP3 != null) {
			nowMP3.stop();
			nowMP3.release();
		}		
		unregisterReceiver(mReceiver);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	
	//이어폰의 상태를 감지하여 정지
	public class EarReceiver extends BroadcastReceiver {
		private boolean restart = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// State 0 means the headset was removed; isPlay is cleared before pausing so that
				// the idle call handler will not resume playback.
				int state = intent.getIntExtra("state", -1);

				switch (state) {
				case 0: // 이어폰 제거
					if (isPlay) {
						isPlay = false;
						pause();
					} 
					break;
				default:
					break;
				}
			}
		}

		public void setRestart(boolean r) {
			restart = r;
		}
	};
	
	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// With a player present, startMP3(0, false) takes its resume branch, so playback
			// continues from where the call paused it.
			case TelephonyManager.CALL_STATE_IDLE: 
				Log.i("TelephonyTestActivity", "STATE_IDLE");
				if(isPlay && nowMP3 != null){
					startMP3(0, false);
				}
				break;
			// Pausing here leaves isPlay set, which is what lets the idle case resume.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.i("TelephonyTestActivity", "STATE_OFFHOOK");
				if(nowMP3 != null){
					nowMP3.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if(nowMP3 != null){
					nowMP3.pause();
				}
				break;
			default:
				break;
			}
		}
	};

	int errCnt = 0;
	
	//MP3 시작하기 
	public void startMP3(final int pos, boolean bclick) {		 

		// There is nothing to play until addArrayList has stored a path; since it sets the path
		// and arrListMP3 together, the player is non-null below.
		if (arrListFullPath == null) {
			return;
		}
		
		// Resume branch, taken with an existing player and no click: the player restarts only if
		// isPlay is set, and otherwise nothing happens.
		if (nowMP3 != null && !bclick) { 	

			if (isPlay && nowMP3 != null) {
				nowMP3.start();
				if (Memo.mThis != null) {
					Memo.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
				}	
			}

		} else {
			if (nowMP3 != null) {
				// Reset is required before setDataSource, which would otherwise throw
				// IllegalStateException; a player that addArrayList replaced is released.
				nowMP3.reset();
				if (nowMP3 != arrListMP3) {
					nowMP3.release();
				}
			}

			String path = arrListFullPath;
			try {
				// When addArrayList has not run since the last load, this is the same player just
				// reset above, so it can take a data source again.
				nowMP3 = arrListMP3;
				nowMP3.setDataSource(path);	
				nowMP3.prepare();			
			} catch (IllegalArgumentException e) {
				errCnt++;
				e.printStackTrace();
			} catch (SecurityException e) {
				errCnt++;
				e.printStackTrace();
			} catch (IllegalStateException e) {
				errCnt++;
				e.printStackTrace();
			} catch (IOException e) {
				errCnt++;
				e.printStackTrace();
			}	
			//Prepare리스너 등록 Prepare() 부른후 MP3가 미디어를 준비하면 실행되는 부분이다.
			nowMP3.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					if (Memo.mThis != null) {
						Memo.textViewArt.setText(arrListCallDate);
					}

					if (Memo.mThis != null) {
						Memo.textViewTitle.setText(arrListTitle);
					}


					if (Memo.mThis != null) {
						Memo.textViewTime1.setText("00:00");
					}

					// Starting waits for isPlay, so a load made while paused only prepares the
					// player and shows the duration.
					if (isPlay) {
						nowMP3.start();
						if (Memo.mThis != null) {
							Memo.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
						}	
					}				

					if (Memo.mThis != null) {
						Memo.mThis.seekBar1.setProgress(0);
					}

					if (Memo.mThis != null) {
						Memo.mThis.seekBar1.setMax(nowMP3.getDuration()); 
					}

					// The duration is formatted as mm:ss: 125400 ms gives 125 s, m1 2 and s1 5,
					// shown as "02:05"; 100 minutes or more prints three minute digits.
					int totals1 = nowMP3.getDuration() / 1000;
					int m1 = totals1 / 60;
					int s1 = totals1 % 60 ;

					String mm1 = m1 + "";
					if (m1 < 10) {
						mm1 = "0" + m1;
					}

					String ss1 = s1 + "";
					if (s1 < 10) {
						ss1 = "0" + s1;
					}

					String time1 = mm1 + ":" + ss1;
					if (Memo.mThis != null) {
						Memo.textViewTime2.setText(time1);
					}

					// A start position of 0 needs no seek, since a prepared player already begins
					// there.
					if (pos != 0) {
						nowMP3.seekTo(pos);
					}
					
					errCnt = 0;
				}
			});

			nowMP3.setOnCompletionListener(new OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer arg0) {

				}
			});
		}
	}

	//seekbar 조절버튼
	public void seekTo(int pos) {
		if (nowMP3 != null) {
			nowMP3.seekTo(pos);
			// Playback restarts after a seek only when isPlay is set, so seeking while paused
			// stays paused.
			if (isPlay) {
				nowMP3.start();
			}
		}
	}
	
	public boolean getIsPlay() {
		return isPlay;
	}
	
	public void setIsPlay(boolean b) {
		isPlay = b;
	}
	
	//재생상태에서 일시정지 
	public void pause() {
		if (nowMP3 != null) {
			nowMP3.pause();
		}
	}

	/**
	 * Pauses, releases any player that addArrayList superseded, and clears nowMP3 so that startMP3
	 * takes its reload branch instead of the resume branch.
	 */
	public void initSetMP3() {
		if (nowMP3 != null) {
			nowMP3.pause();
		}
		// A player that addArrayList replaced is released.
		if (nowMP3 != null && nowMP3 != arrListMP3) {
			nowMP3.release();
		}
		nowMP3 = null;
		startMP3(0, false);
	}

	
	//재생할 항목 설정
	public void addArrayList(String fullPath, String fNm, String memo, 
			String CallType, String CallNum, String CallDate, String CallNm) {
		
		this.arrListFullPath = fullPath;

		// The title prefers the name, then the number, then the file name. A null number or file
		// name throws here.
		if (CallNm != null && !CallNm.equals("")) {
			this.arrListTitle = CallNm;

		} else if (!CallNum.equals("")) {
			this.arrListTitle = CallNum;

		} else {
			this.arrListTitle = fNm;
		}

		this.arrListMemo = memo;	
						
		this.arrListFileNm = fNm;

		// A new player is made on each call; the previous nowMP3 stays in use until startMP3
		// reloads, which resets it and then releases it because it is no longer arrListMP3.
		this.arrListMP3 = new MediaPlayer();
	}
	
	
}
