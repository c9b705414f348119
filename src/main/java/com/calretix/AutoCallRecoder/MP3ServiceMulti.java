/*
 * Runs as a foreground service that plays a list of recordings one at a time with MediaPlayer.
 * Callers fill ten parallel lists through initArray and then addArrayList, and these lists must
 * stay the same length because listSeq and the adapter's positions index across all of them.
 * startMP3 moves listSeq with end-to-end wrapping and then builds and prepares a new player. Its
 * prepared callback refreshes ListPlay's screen when that screen exists and applies the loudness
 * gain. onStartCommand maps the intent "type" values 1, 2 and 3 to play, previous and next. The
 * current index and playback position are saved to the database in onDestroy and restored by
 * initSetMP3.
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
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3ServiceMulti extends Service {
	
	/**
	 * listSeq is the index of the current item in the parallel lists; isPlay decides whether a
	 * loaded or sought track actually starts.
	 */
	int listSeq = 0;
	/**
	 * loudLevel is passed to LoudnessEnhancer.setTargetGain, which takes millibels.
	 */
	int loudLevel=0;
	boolean isPlay = false;
	
	List<Long> arrListMediaId;
	List<Uri> arrListUri;
	List<String> arrListTitle;
	List<String> arrListFileNm;
	List<String> arrListFullPath;
	List<String> arrListMemo;
	List<String> arrListCallType;
	List<String> arrListCallDate;
	List<String> arrListCallNum;
	List<String> arrListCallNm;
	
    MediaPlayer nowMP3;
	LoudnessEnhancer loudnessEnhancer1;
	
	MyDBHelper mDBHelper;
	EarReceiver mReceiver;
	AudioManager audioManager;
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The notification is reposted on every start command, before the null-intent check, so on
        // Android O and later startForeground is called each time.
        NoticeCont();
        
        if (intent == null) {
        	// START_REDELIVER_INTENT asks the system to resend the last intent if the process is
        	// killed; a null intent only refreshes the notification.
        	return Service.START_REDELIVER_INTENT;
        }
        
        // A missing extra gives -1, which matches none of the branches, so only the notification
        // is refreshed.
        int iType = intent.getIntExtra("type", -1);
		if (iType == 1) {
			startMP3(0,0,false);
		}
				
		if (iType == 2) beforePlay();
		if (iType == 3) NextPlay();
		
        return Service.START_REDELIVER_INTENT;
    }

    public Uri getUri(int pos) {
        return arrListUri.get(pos);
    }

    public long getMediaId(int pos) {
        return arrListMediaId.get(pos);
    }

    /**
     * Returns the playback position in milliseconds, or 0 when no player exists yet.
     */
    public int getPos(){
    	int rtn = 0;
    	if (nowMP3 != null) {
    		rtn = nowMP3.getCurrentPosition();
    	}
    	return rtn;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    public class LocalBinder extends Binder {
    	MP3ServiceMulti getService() {
            return MP3ServiceMulti.this;
        }
    }
    /**
     * LocalBinder hands back this instance directly, so only clients in the same process can use
     * it.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        NoticeCont();
    	
    	// The helper is used here only through putKeyData and getKeyData on the keys "listSeq" and
    	// "CurrentPosition".
    	mDBHelper = new MyDBHelper(this, MyDBHelper.dbNm, null, MyDBHelper.dbVer);
    	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		
		mReceiver = new EarReceiver();
		mReceiver.setRestart(true);
		
		// The headset receiver registered here is unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // State is saved before the player is stopped and released because the position is read
        // from it; a position of 0 is not written, so any earlier saved position is kept.
        SQLiteDatabase sd = mDBHelper.getWritableDatabase();
        mDBHelper.putKeyData(sd, "listSeq", ""+listSeq);
        if (nowMP3 != null) {
        	if (nowMP3.getCurrentPosition() != 0) {
        		mDBHelper.putKeyData(sd, "CurrentPosition", ""+nowMP3.getCurrentPosition());
        	}
        }
        sd.close();
        
    	isPlay = false;
        if (nowMP3 != null) nowMP3.stop();
        if (nowMP3 != null) nowMP3.release();
        if (mReceiver != null) unregisterReceiver(mReceiver);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
    
    public void NextPlay() {
    	startMP3(1,0,false);
    }
    
    public void beforePlay() {
    	try {
        	if (nowMP3 == null) return;
        	// Within the first 10000 ms, "previous" moves to the prior item; after that it
        	// restarts the current item from 0, resuming only when isPlay is set.
        	if (nowMP3.getCurrentPosition() < 10000) {
        		startMP3(-1,0,false);
        	} else {
        		nowMP3.seekTo(0);
        		if (isPlay) nowMP3.start();
        	}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * errCnt counts consecutive load failures and is reset to 0 by the prepared callback; from 100
     * onward a failure no longer skips ahead.
     */
    int errCnt = 0;
    public void startMP3(int plusVal, final int pos, boolean _Force) {

    	// Out-of-range values snap to an end rather than wrapping by modulo. With 5 items, 4 + 1
    	// gives 0 and 0 - 1 gives 4, while 0 + 7 also gives 0.
    	listSeq += plusVal;
		
		if ((arrListFullPath == null) || (arrListFullPath.size() == 0)) return;
		
		if (listSeq >= arrListFullPath.size()) {
			listSeq = 0;
		} else if (listSeq < 0) {
			listSeq = arrListFullPath.size() - 1;
		}

		// A step of 0 without force on an existing player resumes it instead of reloading it; it
		// starts only when isPlay is set, and the play button then shows the pause image.
		if ((plusVal == 0) && (nowMP3 != null) && _Force == false) {
			if (isPlay) {
                if (nowMP3 == null) return;
				nowMP3.start();
				if (ListPlay.mThis != null) ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
			}
			return;
		}

		// The old player is released, and a new MediaPlayer is then created for the next Uri.
		if (nowMP3 != null) nowMP3.release();
		// The count comes from arrListFullPath, but the data source is read from arrListUri at the
		// same index.
		Uri URI = arrListUri.get(listSeq);
		try {
			nowMP3 = new MediaPlayer();
			nowMP3.setDataSource(getApplication(), URI);
			nowMP3.prepare();
		} catch (IllegalArgumentException  e) { 
			// A failed load calls NextPlay, which re-enters startMP3 with a step of 1, so
			// unreadable items are skipped one after another until errCnt reaches 100.
			if (++errCnt < 100) NextPlay();
            e.printStackTrace();
        } catch (SecurityException  e) { 
			if (++errCnt < 100) NextPlay();
            e.printStackTrace();
        } catch (IllegalStateException  e) { 
			if (++errCnt < 100) NextPlay();
            e.printStackTrace();
        } catch (IOException  e) { 
			if (++errCnt < 100) NextPlay();
            e.printStackTrace();
        }
		
        nowMP3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
				// Each screen update checks ListPlay.mThis, so playback continues while that
				// screen does not exist.
				if (ListPlay.mThis != null) ListPlay.textViewArt.setText(arrListCallDate.get(listSeq));
				if (ListPlay.mThis != null) ListPlay.textViewTitle.setText(arrListTitle.get(listSeq));
				if (ListPlay.mThis != null) ListPlay.textViewTime1.setText("00:00");

				if (isPlay) {
					nowMP3.start();
					if (ListPlay.mThis != null) ListPlay.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlay.mThis, R.drawable.pause));
				}
				if (ListPlay.mThis != null) ListPlay.mThis.seekBar1.setProgress(0);
				// The seek bar maximum is the duration in milliseconds, the same unit as
				// getCurrentPosition and seekTo.
				if (ListPlay.mThis != null) ListPlay.mThis.seekBar1.setMax(nowMP3.getDuration());
				if (ListPlay.mThis != null) ListPlay.mThis.setSelectColor(listSeq);

				// The duration is shown as minutes:seconds padded to two digits, for example
				// 125000 ms gives "02:05".
				int totalTime = nowMP3.getDuration()/1000;
				int totalM = totalTime/60;
				int totalS = totalTime%60;
				String totalMstr = ""+totalM;
				if (totalM < 10) totalMstr = "0"+totalM;
				String totalSstr = ""+totalS;
				if (totalS < 10) totalSstr = "0"+totalS;
				String total = totalMstr+":"+totalSstr;
				if (ListPlay.mThis != null) ListPlay.textViewTime2.setText(total);

                // A pos of 0 skips the seek; initSetMP3 passes the saved millisecond offset here.
                if (pos != 0) nowMP3.seekTo(pos);
				errCnt = 0;
				
				// The gain is reapplied here because each new MediaPlayer has its own audio
				// session, and the enhancer is bound to that session.
				setLoudLevel();
            }
        });
        nowMP3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {}
		});
    }
    
    /**
     * Any previous enhancer is released before a new one is made for the current session.
     * Exceptions and NoClassDefFoundError (raised where the platform lacks the class) are only
     * logged.
     */
    public void setLoudLevel() {
    	try {
			if (nowMP3 != null) {
				if (loudnessEnhancer1 != null) loudnessEnhancer1.release();
				loudnessEnhancer1 = new LoudnessEnhancer(nowMP3.getAudioSessionId());
				loudnessEnhancer1.setEnabled(true);
				loudnessEnhancer1.setTargetGain(loudLevel);
			}
    	} catch (Exception e) {
    		Log.d("IllegalArgument", e.toString());
    	} catch (NoClassDefFoundError ne) {
    		Log.d("NoClassDefFoundError", ne.toString());
    	}
    }
    
    public void setLoudEnabled(boolean _enabled) {
    	if (loudnessEnhancer1 != null) loudnessEnhancer1.setEnabled(_enabled);
    }
    
    /**
     * After seeking, playback resumes only while isPlay is set.
     */
    public void seekTo(int _pos){
    	if (nowMP3 == null) return;
    	nowMP3.seekTo(_pos);
		if (isPlay) nowMP3.start();
    }

    /**
     * The lists start out null, so this must run before the first addArrayList; each call replaces
     * every list with a new empty one.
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
     * Exactly one entry is appended to each of the ten lists, so an index always points to the
     * same recording in all of them.
     */
    public void addArrayList(long mediaId, Uri uri, String fullPath, String filenm, String memo, String callType, String callNum, String callDate, String callNm) {
    	arrListMediaId.add(mediaId);
    	arrListUri.add(uri);
    	arrListFullPath.add(fullPath);
		// The title uses the name, then the number, then the file name, so titles stay in line with
		// the other lists even when all three are empty.
		if ((callNm != null) && (!callNm.equals(""))) {
			arrListTitle.add(callNm);
		} else if ((callNum != null) && (!callNum.equals(""))) {
			arrListTitle.add(callNum);
		} else {
			arrListTitle.add(filenm);
		}
    	arrListMemo.add(memo);
    	arrListFileNm.add(filenm);
    	arrListCallType.add(callType);
    	arrListCallDate.add(callDate);
    	arrListCallNum.add(callNum);
    	arrListCallNm.add(callNm);
    }
    
    public List<String> getArrListTitle() {
    	return arrListTitle;
    }
    
    public boolean getIsPlay() {
    	return isPlay;
    }
    public void setIsPlay(boolean _play) {
    	isPlay = _play;
    }
    public void pause() {
    	if (nowMP3 == null) return;
    	nowMP3.pause();
    }

    /**
     * listSeq is reset first, so nowSeq acts as an absolute index (nowSeq 3 gives listSeq 3), and
     * force makes even index 0 reload and start.
     */
    public void moveMP3(int nowSeq) {
    	listSeq = 0;
    	isPlay = true;
		startMP3(nowSeq,0,true);
    }
    
    public String getFileNmlist(int pos) {
    	return arrListFileNm.get(pos);
    }

    /**
     * This does nothing while playing, and returns early if either saved key is missing or empty.
     * isPlay stays false, so the restored track is loaded and positioned but not started. With a
     * saved index of 0 and an existing player, startMP3 takes its resume path and the saved
     * position is not used.
     */
    public void initSetMP3() {
    	if (isPlay) return;

        SQLiteDatabase sd = mDBHelper.getWritableDatabase();
        String nowListSeq = mDBHelper.getKeyData(sd, "listSeq");
        String curPos = mDBHelper.getKeyData(sd, "CurrentPosition");
        if ((nowListSeq == null) || (nowListSeq.equals(""))) { sd.close(); return; }
        int tempListSeq = Integer.parseInt(nowListSeq);

        if ((curPos == null) || (curPos.equals(""))) { sd.close(); return; }
        int tempCurPos = Integer.parseInt(curPos);
        
    	listSeq = 0;
    	startMP3(tempListSeq,tempCurPos, false);
        sd.close();
    }

    public String getFullPath(int pos) {
    	return arrListFullPath.get(pos);
    }

    public String getCallType(int pos) {
    	return arrListCallType.get(pos);
    }

    public CharSequence getDetail(int pos) {
    	return  arrListCallDate.get(pos)+"   "+arrListMemo.get(pos);
    }

    /**
     * Cancels all notifications and then builds one that opens MainActivity. On Android O and
     * later it creates an IMPORTANCE_NONE channel and calls startForeground with id 11; on older
     * versions it posts with the same id. The small icon is set again after the branch, so
     * ic_play_circle1 is used on every version.
     */
    public void NoticeCont() {
    	Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
    	resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);

    	NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder;

    	nm.cancelAll();
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    		String channelId = "AutoCallRecorder";
    		NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_NONE);
    		nm.createNotificationChannel(channel);
    		mBuilder = new NotificationCompat.Builder(getApplicationContext(), channel.getId());

			mBuilder.setSmallIcon(R.drawable.ic_play_circle1);// noti bar icon
		} else {
			mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
		}
    	mBuilder.setSmallIcon(R.drawable.ic_play_circle1);
    	mBuilder.setTicker("Call Recording Player"); // noti bar text
    	mBuilder.setWhen(System.currentTimeMillis());
    	mBuilder.setContentTitle(getResources().getString(R.string.app_name));
    	mBuilder.setContentText("Call Recording Player");
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(false);
    	Common.nbar = 1;

    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForeground(11, mBuilder.build());
		} else {
			nm.notify(11, mBuilder.build());
		}
    }

    /**
     * Only a headset-plug broadcast with state 0 acts, and only while playing: it clears isPlay,
     * pauses the player and switches ListPlay's button to the play image.
     */
    public class EarReceiver extends BroadcastReceiver {
    	private boolean restart = false;
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    		if(action.equals(Intent.ACTION_HEADSET_PLUG)) {
    			// A missing "state" extra gives -1, which matches no case and is ignored.
    			int headSetState = intent.getIntExtra("state", -1);
    		
    			switch (headSetState) {
					case 0:
						// headset unplugged: stop playback
						if (isPlay) {
							isPlay = false;
							pause();
							if (ListPlay.mThis != null) ListPlay.mThis.setPlayImg(false);
						}
						break;
				}
			}
		}
		public void setRestart(boolean restart) {
			this.restart = restart;
		}
	}
}
