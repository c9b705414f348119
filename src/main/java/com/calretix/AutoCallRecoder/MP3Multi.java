/*
 * Plays a list of recordings one item at a time through one static MediaPlayer and shows the
 * current item's title, date, length and play state on the ListPlayOld screen. The parallel static
 * lists are built by initArray and then addArrayList, and startMP3 needs them filled first.
 * startMP3 shifts listSeq, wraps it and prepares a new player for that item's Uri, with listeners
 * that fill the views, seek and apply the loudness gain. onDestroy saves listSeq and the position
 * through ListPlayOld.mDBHelper, and initSetMP3 reads them back to reload that item paused at that
 * point.
 */
package com.calretix.AutoCallRecoder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3Multi {

    private final IBinder mBinder = new LocalBinder();
    static MediaPlayer nowMP3;
    /**
     * Index of the current item in the parallel lists; startMP3 wraps it back into 0..size-1 after
     * each shift.
     */
    static int listSeq = 0;
    /**
     * Counts prepare failures in a row; startMP3 stops skipping ahead at 100, and a prepared
     * player resets it to 0.
     */
    static int errCnt = 0;
    /**
     * Target gain in millibels, applied each time setLoudLevel builds an enhancer.
     */
    static int loudLevel = 0;
    static LoudnessEnhancer loudnessEnhancer1;
    static AudioManager audioManager;

    /**
     * The same index in each list describes one recording, so the lists are grown together only
     * through addArrayList.
     */
    static List<Long> arrListMediaId;
    static List<Uri> arrListUri;
    static List<String> arrListTitle;
    static List<String> arrListFileNm;
    static List<String> arrListFullPath;
    static List<String> arrListMemo;
    static List<String> arrListCallType;
    static List<String> arrListCallDate;
    static List<String> arrListCallNum;
    static List<String> arrListCallNm;

    MyDBHelper mDBHelper;

    /**
     * getService returns the instance that created this binder; the player and lists are static,
     * so every instance shares them.
     */
    public class LocalBinder extends Binder {
        MP3Multi getService() {
            return MP3Multi.this;
        }
    }

    /**
     * ListPlayOld.mThis must not be null. 1 resumes or loads the current item, 2 goes back, 3 goes
     * forward; other values only fetch the AudioManager.
     */
    public static void onStartCommand(int iType) {
        audioManager = (AudioManager) ListPlayOld.mThis.getSystemService(Context.AUDIO_SERVICE);
        if (iType == 1) startMP3(0, 0, false, false);
        if (iType == 2) beforePlay();
        if (iType == 3) NextPlay();
    }


    public static Uri getUri(int position) {
        return arrListUri.get(position);
    }

    public static long getMediaId(int position) {
        return arrListMediaId.get(position);
    }

    public static int getPos() {
        int pos = 0;
        if (nowMP3 != null) {
            pos = nowMP3.getCurrentPosition();
        }
        return pos;
    }

    /**
     * Saves the list index and playback position to be restored by initSetMP3. A position of 0 is
     * not written, so the previously stored position stays. The stopped player is released and let
     * go, so that the next start of the list loads the stored one.
     */
    public static void onDestroy() {
        //현재 재생위치 저장
        SQLiteDatabase db = ListPlayOld.mDBHelper.getWritableDatabase();
        ListPlayOld.mDBHelper.putKeyData(db, "listSeq", listSeq + "");
        if (nowMP3 != null && nowMP3.getCurrentPosition() != 0) {
            ListPlayOld.mDBHelper.putKeyData(db, "CurrentPosition", nowMP3.getCurrentPosition() + "");
        }

        db.close();

        // Stop and release come after the position has been read and saved, because a released
        // player can no longer report it.
        if (nowMP3 != null) nowMP3.stop();
        if (nowMP3 != null) nowMP3.release();
        nowMP3 = null;
    }

    public static void NextPlay() {
        startMP3(1, 0, false, false);
    }

    //10초 이상경과시 다시듣기, 10초 미만경과시 이전곡듣기
    public static void beforePlay() {
        try {
            if (nowMP3 != null) {
                // Example: at 4,500 ms the previous item is loaded; at 12,000 ms the same item
                // restarts from 0 and resumes if paused. With no player loaded nothing happens.
                if (nowMP3.getCurrentPosition() < 10000) startMP3(-1, 0, false, false);
                else {
                    nowMP3.seekTo(0);
                    if (!nowMP3.isPlaying()) nowMP3.start();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    //MP3를 메모리에 올리고, 화면에 제목등 모든 정보를 세팅하고 MP3재생시작
    //stopFlg:이전종료위치로 이동해야 할때만 true
    public static void startMP3(int direction, int playPos, boolean zeroFlg, boolean stopFlg) {
        // The shift comes before the wrap, and the wrap resets to one end: with 5 items, 4+1 gives
        // 0 and 0-1 gives 4, but a stored index of 7 from initSetMP3 gives 0, not 2.
        listSeq += direction;
        // An empty or unbuilt list returns here after listSeq has already been shifted.
        if (arrListFullPath == null || arrListFullPath.size() == 0) return;
        if (listSeq >= arrListFullPath.size()) listSeq = 0;    //맨끝이면 처음으로,
        else if (listSeq < 0)
            listSeq = arrListFullPath.size() - 1;                //맨앞이면 맨끝으로 이동

        // With direction 0 and no zeroFlg, a loaded player is only resumed if paused and keeps its
        // position; zeroFlg, set by moveMP3, or no loaded player leads to a fresh load.
        if (direction == 0) {
            if (nowMP3 != null && !zeroFlg) {
                if (!nowMP3.isPlaying()) {
                    if (nowMP3 == null) return;
                    nowMP3.start();
                    if (ListPlayOld.mThis != null)
                        ListPlayOld.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlayOld.mThis, R.drawable.pause));
                }
                return;
            }
        }

        // The enhancer stays on the old session until setLoudLevel builds one for the new player.
        if (nowMP3 != null) nowMP3.release();
        Uri uri = arrListUri.get(listSeq);

        // Each failure bumps errCnt and calls NextPlay for the following item, so at most 99
        // failing items in a row are skipped.
        try {
            nowMP3 = new MediaPlayer();
            nowMP3.setDataSource(ListPlayOld.mThis.getApplication(), uri);
            nowMP3.prepare();
        } catch (IllegalArgumentException e) {
            if (++errCnt < 100) NextPlay();                //100회이상 재시도 하면 중단
            e.printStackTrace();
        } catch (SecurityException e) {
            if (++errCnt < 100) NextPlay();                //100회이상 재시도 하면 중단
            e.printStackTrace();
        } catch (IllegalStateException e) {
            if (++errCnt < 100) NextPlay();                //100회이상 재시도 하면 중단
            e.printStackTrace();
        } catch (IOException e) {
            if (++errCnt < 100) NextPlay();                //100회이상 재시도 하면 중단
            e.printStackTrace();
        }

        nowMP3.setOnPreparedListener(mp -> {
            if (ListPlayOld.mThis != null) ListPlayOld.textViewArt.setText(arrListCallDate.get(listSeq));
            if (ListPlayOld.mThis != null) ListPlayOld.textViewTitle.setText(arrListTitle.get(listSeq));
            if (ListPlayOld.mThis != null) ListPlayOld.textViewTime1.setText("00:00");
            // stopFlg is true only for a restore by initSetMP3, so that item waits paused at its
            // saved position.
            if (!stopFlg && !nowMP3.isPlaying()) {           //자동재생모드일 경우에만..
                nowMP3.start();
                if (ListPlayOld.mThis != null)
                    ListPlayOld.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlayOld.mThis, R.drawable.pause));
            }
            if (ListPlayOld.mThis != null) ListPlayOld.mThis.seekBar1.setProgress(0);
            if (ListPlayOld.mThis != null) ListPlayOld.mThis.seekBar1.setMax(nowMP3.getDuration());
            if (ListPlayOld.mThis != null) ListPlayOld.mThis.setSelectColor(listSeq);

            // Example: 185,400 ms gives 185 s, written "03:05"; minutes are not capped, so 3,725 s
            // gives "62:05".
            int duration = nowMP3.getDuration() / 1000;
            String time2_m = (duration / 60) + "";
            if ((duration / 60) < 10) time2_m = "0" + time2_m;
            String time2_s = (duration % 60) + "";
            if ((duration % 60) < 10) time2_s = "0" + time2_s;
            String time2 = time2_m + ":" + time2_s;
            ListPlayOld.textViewTime2.setText(time2);

            // A playPos of 0 means play from the start, so no seek is issued.
            if (playPos != 0) {
                nowMP3.seekTo(playPos);
            }
            errCnt = 0;                                     //100회오류 체크루틴..

            setLoudLevel();
        });

        // Reaching the end only swaps the button icon; it does not move to the next item.
        nowMP3.setOnCompletionListener(mp -> {
            //재생이 끝나면 재생 버튼으로 교체
            if (ListPlayOld.mThis != null) ListPlayOld.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlayOld.mThis, R.drawable.play));
        });

    }

    //큰볼륨조절
    public static void setLoudLevel() {
        try {
            if (nowMP3 != null) {
                // Releases and clears any earlier enhancer, so a failed creation leaves none.
                // Failures are only logged, and NoClassDefFoundError is caught because this effect
                // class may not exist on older devices.
                if (loudnessEnhancer1 != null) loudnessEnhancer1.release();
                loudnessEnhancer1 = null;
                loudnessEnhancer1 = new LoudnessEnhancer(nowMP3.getAudioSessionId());
                loudnessEnhancer1.setEnabled(true);
                loudnessEnhancer1.setTargetGain(loudLevel);
            }
        } catch (final Exception e) {
            Log.d("IllegalArgument", e.toString());
        } catch (final NoClassDefFoundError e) {
            Log.d("NoClassDefFoundError", e.toString());
        }

    }

    /**
     * Does nothing until setLoudLevel has created an enhancer.
     */
    public static void setLoudEnabled(boolean onOff) {
        if (loudnessEnhancer1 != null) loudnessEnhancer1.setEnabled(onOff);
    }

    public static void seekTo(int position) {
        if (nowMP3 != null) {
            nowMP3.seekTo(position);
            // A seek on a loaded player always leaves it playing.
            if (!nowMP3.isPlaying()) nowMP3.start();
        }
    }

    /**
     * Must run before the first addArrayList; listSeq and the loaded player are left unchanged.
     */
    public static void initArray() {
        arrListMediaId = new ArrayList<>();
        arrListUri = new ArrayList<>();
        arrListTitle = new ArrayList<>();
        arrListFileNm = new ArrayList<>();
        arrListFullPath = new ArrayList<>();
        arrListMemo = new ArrayList<>();
        arrListCallType = new ArrayList<>();
        arrListCallDate = new ArrayList<>();
        arrListCallNum = new ArrayList<>();
        arrListCallNm = new ArrayList<>();
    }

    public static void addArrayList(long mediaId, Uri uri, String fullPath, String fileNm, String memo
            , String CallType, String CallNum, String date, String CallNm) {
        arrListMediaId.add(mediaId);
        arrListUri.add(uri);

        arrListFullPath.add(fullPath);
        // The file name is the last fallback, so arrListTitle keeps in step with the other lists.
        if (CallNm != null && !CallNm.equals("")) arrListTitle.add(CallNm);
        else if (CallNum != null && !CallNum.equals("")) arrListTitle.add(CallNum);
        else arrListTitle.add(fileNm);

        arrListMemo.add(memo);
        arrListFileNm.add(fileNm);

        arrListCallType.add(CallType);
        arrListCallDate.add(date);
        arrListCallNum.add(CallNum);
        arrListCallNm.add(CallNm);
    }

    /**
     * Returns the live list, so changes made through it reach the titles startMP3 shows.
     */
    public static List<String> getArrListTitle() {
        return arrListTitle;
    }

    //일시정지
    public static void pause() {
        // Keeps the position, so startMP3 with direction 0 or seekTo resumes from there.
        if (nowMP3 != null) {
            nowMP3.pause();
        }
    }

    //지정한 순번의 곡으로 이동
    public static void moveMP3(int direction) {
        // Clearing listSeq turns direction into an absolute index, so moveMP3(3) loads item 3;
        // zeroFlg forces a reload even when that item is already loaded.
        listSeq = 0;                        //리스트 순번 초기화
        startMP3(direction, 0, true, false);
    }

    public String getFileNmlist(int position) {
        return arrListFileNm.get(position);
    }

    /**
     * Skips restoring when a player is loaded, playing or paused. Restoring happens only when both
     * keys are stored, and parseInt throws on values that are not numbers.
     */
    public static void initSetMP3() {
        if (nowMP3 != null) return;
        SQLiteDatabase db = ListPlayOld.mDBHelper.getWritableDatabase();
        String listSeqStr = ListPlayOld.mDBHelper.getKeyData(db, "listSeq");
        String CurrentPosition = ListPlayOld.mDBHelper.getKeyData(db, "CurrentPosition");
        //만일 디비에 데이터가 없을 경우 실행안함..
        if (listSeqStr == null || listSeqStr.equals("")) return;
        int listSeq_s = Integer.parseInt(listSeqStr);
        if (CurrentPosition == null || CurrentPosition.equals("")) return;
        int CurrentPosition_s = Integer.parseInt(CurrentPosition);

        // Cleared so the stored index, passed as direction, lands on that item: stored "2" and
        // "45000" load item 2 paused and seek to 45,000 ms.
        listSeq = 0;        //강제 리셋해줘야 정상처리됨..
        startMP3(listSeq_s, CurrentPosition_s, false, true);
        db.close();
    }

    public static String getFullPath(int position) {
        return arrListFullPath.get(position);
    }

    public String getCallType(int position) {
        return arrListCallType.get(position);
    }

    public CharSequence getDetail(int position) {
        return (arrListCallDate.get(position)) + "   " + arrListMemo.get(position);
    }
}
