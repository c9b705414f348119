/*
 * Plays a list of recorded call audio files from a background service, keeping parallel lists of
 * path, title, call details and one MediaPlayer per entry, all indexed by listSeq. Bound clients
 * fill the lists with initArray and then addArrayList, and drive playback through startMP3,
 * moveMP3, NextPlay and beforePlay; start commands with an int "type" extra reach the same
 * methods. startMP3 wraps listSeq around the list, loads that entry's player and, once it is
 * prepared, pushes title, date, duration and selection to ListA_back when its mThis is set.
 * Headset unplugging and incoming or active calls pause playback, and the index and position saved
 * on destroy let initSetMP3 resume later.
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
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3Service extends Service{

	MediaPlayer nowMP3;
	List<String> arrListFullPath;
	List<MediaPlayer> arrListMP3;
	List<String> arrListTitle;
	
	List<String> arrListFileNm;

	List<String> arrListCallType;
	List<String> arrListCallDate;
	List<String> arrListCallNum;
	List<String> arrListCallNm;
	List<String> arrListMemo;

	AudioManager audioManager;
	TelephonyManager telephonyManager ;
	EarReceiver mReceiver;
	
	int listSeq=0;
	boolean isPlay=false;
	int execType=1;
	MyDBHelper mDBHelper;
	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		super.onStartCommand(i, flags, startId);
		if(i!=null){
			int type=i.getIntExtra("type", -1);
			if(type==1){
				startMP3(0,0,false);
			}
			if(type==2){
				beforePlay();
			}
			if(type==3){
				NextPlay();
			}
		}
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Returns 0 when no player is current.
	 */
	public int getPos(){
		int pos=0;
		if(nowMP3!=null){
			pos=nowMP3.getCurrentPosition();
		}
		return pos;
	}
	
	private final IBinder mBinder = new LocalBinder();
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		mDBHelper = new MyDBHelper(this,MyDBHelper.dbNm, null, MyDBHelper.dbVer);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		mReceiver = new EarReceiver();
		mReceiver.setRestart(true);
		registerReceiver(mReceiver, filter);
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The index is always saved, but the position only when it is nonzero, so a player stopped
		// at 0 leaves the earlier stored position in place.
		SQLiteDatabase mdb= mDBHelper.getWritableDatabase();
		mDBHelper.putKeyData(mdb, "listSeq", ""+listSeq);
		if(nowMP3!=null&&nowMP3.getCurrentPosition()!=0){
			mDBHelper.putKeyData(mdb, "CurrentPosition", ""+nowMP3.getCurrentPosition());
		}
		mdb.close();
		isPlay=false;
		if(nowMP3!=null)nowMP3.stop();
		if(nowMP3!=null)nowMP3.release();
		if(arrListMP3!=null)for(MediaPlayer mp3:arrListMP3)mp3.release();
		unregisterReceiver(mReceiver);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	public void NextPlay(){
		startMP3(1,0,false);
	}
	public void beforePlay(){
		try {
			if(nowMP3!=null){
				// Within the first 10 seconds, e.g. at 7000 ms, this goes to the previous entry;
				// at 15000 ms it rewinds the current one and restarts it only when isPlay is set.
				if(nowMP3.getCurrentPosition()<10000){
					startMP3(-1,0,false);
				}else{
					nowMP3.seekTo(0);
					if(isPlay)nowMP3.start();
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counts consecutive load failures; onPrepared resets it to 0, and skipping ahead stops after
	 * 100 failures so an unplayable list does not recurse forever.
	 */
	int errCnt=0;
	/**
	 * add is an offset applied to listSeq, pos is a start offset in ms sought after preparing, and
	 * bclick forces a reload even when add is 0.
	 */
	public void startMP3(final int add,final int pos,boolean bclick) {
		listSeq=listSeq+add;
		if(arrListFullPath!=null&&arrListFullPath.size()!=0){
			// Only one wrap is done: with 5 entries, 4 plus 1 becomes 0 and 0 minus 1 becomes 4.
			if(listSeq>=arrListFullPath.size()){
				listSeq=0;
			}else if(listSeq<0){
				listSeq=arrListFullPath.size()-1;
			}
			// With no offset and no click the loaded player is kept and only restarted when isPlay
			// is set.
			if(add==0&&nowMP3!=null&&bclick==false){
				if(isPlay){
					if(nowMP3!=null){
						nowMP3.start();
						if(ListA_back.mThis!=null)ListA_back.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
					}
				}
			}else {
				if(nowMP3!=null){
					// The old player is reset for reuse; it is released here only when it is not
					// one of the list players, which initArray and onDestroy release.
					nowMP3.reset();
					if(!arrListMP3.contains(nowMP3))nowMP3.release();
				}
				String path=arrListFullPath.get(listSeq);
				try {
					nowMP3=arrListMP3.get(listSeq);
					nowMP3.setDataSource(path);
					nowMP3.prepare();
				} catch (IllegalArgumentException e) {
					// Each failure moves on to the next entry through NextPlay, which calls
					// startMP3 again.
					errCnt++;
					if(errCnt<100)NextPlay();
					e.printStackTrace();
				} catch (SecurityException e) {
					errCnt++;
					if(errCnt<100)NextPlay();
					e.printStackTrace();
				} catch (IllegalStateException e) {
					errCnt++;
					if(errCnt<100)NextPlay();
					e.printStackTrace();
				} catch (IOException e) {
					errCnt++;
					if(errCnt<100)NextPlay();
					e.printStackTrace();
				}
				nowMP3.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp) {
						if(ListA_back.mThis!=null)ListA_back.textViewArt.setText(arrListCallDate.get(listSeq));
						if(ListA_back.mThis!=null)ListA_back.textViewTitle.setText(arrListTitle.get(listSeq));
						if(ListA_back.mThis!=null)ListA_back.textViewTime1.setText("00:00");
						if(isPlay){
							nowMP3.start();
							if(ListA_back.mThis!=null)ListA_back.mThis.imageViewPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause));
						}
						if(ListA_back.mThis!=null)ListA_back.mThis.seekBar1.setProgress(0);
						if(ListA_back.mThis!=null)ListA_back.mThis.seekBar1.setMax(nowMP3.getDuration());
						if(ListA_back.mThis!=null)ListA_back.mThis.setSelectColor(listSeq);
						
						// Duration in mm:ss, e.g. 125000 ms gives 125 s, m1 2 and s1 5, shown as
						// "02:05".
						int totals1 = nowMP3.getDuration() / 1000;
						int m1 = totals1 / 60;
						int s1 = totals1 % 60;
						String mm1 = m1+"";
						if(m1<10)mm1 = "0" + m1;
						String ss1 = s1+"";
						if(s1<10)ss1 = "0" + s1;

						String time1 = mm1 + ":" + ss1;
						if(ListA_back.mThis!=null)ListA_back.textViewTime2.setText(time1);
						if(pos!=0)nowMP3.seekTo(pos);
						errCnt=0;
					}
				});
				nowMP3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						
					}
				});
			}
		}
	}
	/**
	 * Moves within the current entry and keeps playing only when isPlay is set.
	 */
	public void seekTo(int pos){
		if(nowMP3!=null){
			nowMP3.seekTo(pos);
			if(isPlay)nowMP3.start();
		}
	}
	/**
	 * The current player is spared because it may still be playing; it is reset or released on the
	 * next load.
	 */
	public void initArray(){
		if(arrListMP3!=null)for(MediaPlayer mp3:arrListMP3)if(mp3!=nowMP3)mp3.release();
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
	 * Each call appends one item to every list at the same index, keeping them aligned for listSeq
	 * and one MediaPlayer per entry.
	 */
	public void addArrayList(String fullPath,String fNm,String memo,String CallType,String CallNum,String CallDate,String CallNm){
		arrListFullPath.add(fullPath);
		// The title is the first non-empty value of name and number, else the file name, so the
		// title list stays in step with the others.
		if(CallNm!=null&&!CallNm.equals(""))arrListTitle.add(CallNm);
		else if(!CallNum.equals(""))arrListTitle.add(CallNum);
		else arrListTitle.add(fNm);
		
		arrListMemo.add(memo);
		arrListFileNm.add(fNm);
		arrListCallType.add(CallType);
		arrListCallDate.add(CallDate);
		arrListCallNum.add(CallNum);
		arrListCallNm.add(CallNm);
		arrListMP3.add(new MediaPlayer());
	}
	public List<String> getArrListTitle(){
		return arrListTitle;
	}
	public boolean getIsPlay(){
		return isPlay;
	}
	public void setIsPlay(boolean b){
		isPlay=b;
	}
	public void pause(){
		if(nowMP3!=null)nowMP3.pause();
	}
	/**
	 * Zeroing listSeq first makes position an absolute index, and bclick true forces a reload even
	 * for entry 0; isPlay true starts playback once prepared.
	 */
	public void moveMP3(int position){
		listSeq=0;
		isPlay=true;
		startMP3(position,0,true);
	}

	public String getFileNmlist(int position){
		return arrListFileNm.get(position);
	}
	/**
	 * Only runs while stopped, and needs both saved keys nonempty; as in moveMP3, listSeq is
	 * zeroed so the stored index is absolute. Integer.parseInt throws NumberFormatException on
	 * non-numeric text.
	 */
	public void initSetMP3(){
		if(!isPlay){
			SQLiteDatabase mdb= mDBHelper.getWritableDatabase();
			String slistSeq = mDBHelper.getKeyData(mdb, "listSeq");
			String sCurrentPosition = mDBHelper.getKeyData(mdb, "CurrentPosition");
			if(slistSeq!=null&&!slistSeq.equals("")){
				int nlistSeq = Integer.parseInt(slistSeq);
				if(sCurrentPosition!=null&&!sCurrentPosition.equals("")){
					int CurrentPosition = Integer.parseInt(sCurrentPosition);
					listSeq=0;
					startMP3(nlistSeq, CurrentPosition,false);
				}
			}
			mdb.close();
		}
	}
	/**
	 * Lets a bound client call the service's methods on the same instance.
	 */
	public class LocalBinder extends Binder {
		MP3Service getService() {
            return MP3Service.this;
        }
    }
	public String getFullPath(int position){
		return arrListFullPath.get(position);
	}

	public String getCallType(int position){
		return arrListCallType.get(position);
	}
	/**
	 * Date and memo, joined by three spaces.
	 */
	public CharSequence getDetail(int pos){
		return arrListCallDate.get(pos)+"   "+arrListMemo.get(pos);
	}


	PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override 
        public void onCallStateChanged(int state, String incomingNumber)
        {
            switch (state) 
            {
            	case TelephonyManager.CALL_STATE_IDLE :
            		Log.i("TelephonyTestActivity", "STATE_IDLE" );
            		// Resumes only when isPlay is still set; startMP3(0,0,false) restarts the
            		// already loaded player.
            		if(isPlay){
            			if(nowMP3!=null)startMP3(0,0,false);
            		}
            	break;
            	case TelephonyManager.CALL_STATE_RINGING:
            		// Pauses without clearing isPlay, so returning to idle resumes playback.
            		if(nowMP3!=null)nowMP3.pause();
            	break;
                case TelephonyManager.CALL_STATE_OFFHOOK :
                	Log.i("TelephonyTestActivity", "STATE_OFFHOOK" );
                	if(nowMP3!=null)nowMP3.pause();
                	break;
            }
        } 
    };
	public class EarReceiver extends BroadcastReceiver{
		private boolean restart = false;
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
			    	// State 0 is the unplug event; clearing isPlay also stops a later idle call
			    	// state from resuming.
			    	if(isPlay){
			    		isPlay=false;
			    		pause();
			    		if(ListA_back.mThis!=null)ListA_back.mThis.setPlayImg(false);
			    	}
					break;
				default:
					break;
				}
			}
		}
		public void setRestart(boolean isRestart) {
			this.restart = isRestart;
		}
	}
}
