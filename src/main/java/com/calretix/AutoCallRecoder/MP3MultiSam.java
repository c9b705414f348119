/*
 * Plays a list of recordings one item at a time through one static MediaPlayer for the ListPlaySam
 * screen, keeping that screen's title, date, seek bar, total time and play button current. Lists
 * come from initArray and repeated addArrayList calls, all appended at the same index, before
 * startMP3 moves through them by a wrapped listSeq. Each start releases the old player, prepares a
 * new one from the item's Uri and registers listeners that fill the views and reapply the loudness
 * gain. onDestroy and initSetMP3 save and restore the item and position through
 * ListPlaySam.mDBHelper.
 */
package com.calretix.AutoCallRecoder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.LoudnessEnhancer;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MP3MultiSam {

    static MediaPlayer nowMP3;
    /**
     * Current index into the parallel lists, wrapped into range by startMP3.
     */
    static int listSeq = 0;
    /**
     * Failed prepares in a row; reaching 100 ends the skip-ahead chain, and a prepared player
     * clears it.
     */
    static int errCnt = 0;
    /**
     * Millibel target gain handed to each new LoudnessEnhancer.
     */
    static int loudLevel = 0;
    static LoudnessEnhancer loudnessEnhancer1;
    static AudioManager audioManager;

    /**
     * Parallel lists: index i of each belongs to the same recording.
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

    /**
     * Needs ListPlaySam.mThis set. 1 plays or resumes the current item, 2 steps back or restarts,
     * 3 steps forward.
     */
    public static void onStartCommand(int iType) {
        audioManager = (AudioManager) ListPlaySam.mThis.getSystemService(Context.AUDIO_SERVICE);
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

    /**
     * Returns the stored file name at that position; throws for a position outside the list.
     */
    public static String getDelFileName(int position) {
        return arrListFileNm.get(position);
    }

    /**
     * Milliseconds into the loaded item, 0 with no player.
     */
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
        SQLiteDatabase db = ListPlaySam.mDBHelper.getWritableDatabase();
        ListPlaySam.mDBHelper.putKeyData(db, "listSeq", listSeq + "");
        if (nowMP3 != null && nowMP3.getCurrentPosition() != 0) {
            ListPlaySam.mDBHelper.putKeyData(db, "CurrentPosition", nowMP3.getCurrentPosition() + "");
        }

        db.close();

        // The position was saved above, before stop and release make the player unusable.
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
                // Under 10,000 ms the previous item loads, e.g. at 3 s; from 10 s on, e.g. at 40
                // s, the item restarts from 0.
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
        // The shift comes before the wrap: with 3 items, 2+1 becomes 0 and 0-1 becomes 2, while
        // any larger overshoot also becomes 0.
        listSeq += direction;
        if (arrListFullPath == null || arrListFullPath.size() == 0) return;
        if (listSeq >= arrListFullPath.size()) listSeq = 0;    //맨끝이면 처음으로,
        else if (listSeq < 0)
            listSeq = arrListFullPath.size() - 1;                //맨앞이면 맨끝으로 이동

        // A direction of 0 without zeroFlg just resumes a loaded player; zeroFlg or no player
        // leads on to a reload.
        if (direction == 0) {
            if (nowMP3 != null && !zeroFlg) {
                if (!nowMP3.isPlaying()) {
                    if (nowMP3 == null) return;
                    nowMP3.start();
                    if (ListPlaySam.mThis != null)
                        ListPlaySam.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlaySam.mThis, R.drawable.pause));
                }
                return;
            }
        }

        // Any earlier enhancer remains tied to this old session until setLoudLevel replaces it.
        if (nowMP3 != null) nowMP3.release();
        Uri uri = arrListUri.get(listSeq);

        // Every failure increments errCnt and moves on through NextPlay; once the count reaches
        // 100 no further item is tried.
        try {
            nowMP3 = new MediaPlayer();
            nowMP3.setDataSource(ListPlaySam.mThis.getApplication(), uri);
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
            // Closes the screen without touching any views when listSeq is outside the date list.
            if (arrListCallDate.size() <= listSeq) {
                ListPlaySam.mThis.finish();
                return;
            }
            if (ListPlaySam.mThis != null) ListPlaySam.textViewArt.setText(arrListCallDate.get(listSeq));
            if (ListPlaySam.mThis != null) ListPlaySam.textViewTitle.setText(arrListTitle.get(listSeq));
            if (ListPlaySam.mThis != null) ListPlaySam.textViewTime1.setText("00:00");
            // stopFlg comes only from initSetMP3, so a restored item is prepared but left paused.
            if (!stopFlg && !nowMP3.isPlaying()) {           //자동재생모드일 경우에만..
                nowMP3.start();
                if (ListPlaySam.mThis != null)
                    ListPlaySam.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlaySam.mThis, R.drawable.pause));
            }
            if (ListPlaySam.mThis != null) ListPlaySam.mThis.seekBar1.setProgress(0);
            if (ListPlaySam.mThis != null) ListPlaySam.mThis.seekBar1.setMax(nowMP3.getDuration());
            if (ListPlaySam.mThis != null) ListPlaySam.mThis.setSelectColor(listSeq);

            // Example: 61,900 ms gives 61 s, so minutes "01" and seconds "01", shown as "01:01".
            int duration = nowMP3.getDuration() / 1000;
            String time2_m = (duration / 60) + "";
            if ((duration / 60) < 10) time2_m = "0" + time2_m;
            String time2_s = (duration % 60) + "";
            if ((duration % 60) < 10) time2_s = "0" + time2_s;
            String time2 = time2_m + ":" + time2_s;
            ListPlaySam.textViewTime2.setText(time2);

            // 0 means no start offset; a nonzero playPos is a restored position in milliseconds.
            if (playPos != 0) {
                nowMP3.seekTo(playPos);
            }
            errCnt = 0;                                     //100회오류 체크루틴..

            setLoudLevel();
        });

        // The end of an item only resets the button icon; playback does not continue to the next
        // item.
        nowMP3.setOnCompletionListener(mp -> {
            //재생이 끝나면 재생 버튼으로 교체
            if (ListPlaySam.mThis != null) ListPlaySam.mThis.imageViewPlay.setImageDrawable(ContextCompat.getDrawable(ListPlaySam.mThis, R.drawable.play));
        });

    }

    //큰볼륨조절
    public static void setLoudLevel() {
        try {
            if (nowMP3 != null) {
                // The enhancer is tied to this player's audio session and is recreated for each
                // new player; the earlier one is released and cleared, so a failed creation leaves
                // none. Failures, including a missing class on older devices, are only logged.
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
     * No effect until setLoudLevel has created an enhancer.
     */
    public static void setLoudEnabled(boolean onOff) {
        if (loudnessEnhancer1 != null) loudnessEnhancer1.setEnabled(onOff);
    }

    public static void seekTo(int position) {
        if (nowMP3 != null) {
            nowMP3.seekTo(position);
            // A paused player resumes after the jump.
            if (!nowMP3.isPlaying()) nowMP3.start();
        }
    }

    /**
     * Must come before addArrayList; the player and listSeq are not reset.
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
     * The live list is returned, not a copy.
     */
    public static List<String> getArrListTitle() {
        return arrListTitle;
    }

    //일시정지
    public static void pause() {
        // Position is kept for a later resume by startMP3 with direction 0.
        if (nowMP3 != null) {
            nowMP3.pause();
        }
    }

    //지정한 순번의 곡으로 이동
    public static void moveMP3(int direction) {
        // Resetting to 0 makes direction an absolute target, so moveMP3(2) loads item 2 even when
        // it is already loaded.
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
        SQLiteDatabase db = ListPlaySam.mDBHelper.getWritableDatabase();
        String listSeqStr = ListPlaySam.mDBHelper.getKeyData(db, "listSeq");
        String CurrentPosition = ListPlaySam.mDBHelper.getKeyData(db, "CurrentPosition");
        //만일 디비에 데이터가 없을 경우 실행안함..
        if (listSeqStr == null || listSeqStr.equals("")) return;
        int listSeq_s = Integer.parseInt(listSeqStr);
        if (CurrentPosition == null || CurrentPosition.equals("")) return;
        int CurrentPosition_s = Integer.parseInt(CurrentPosition);

        // Needed so the stored index, given as direction, is taken from 0: stored "4" and "9000"
        // give item 4 paused at 9,000 ms.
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

    /**
     * Date and memo joined by three spaces.
     */
    public CharSequence getDetail(int position) {
        return (arrListCallDate.get(position)) + "   " + arrListMemo.get(position);
    }
}
