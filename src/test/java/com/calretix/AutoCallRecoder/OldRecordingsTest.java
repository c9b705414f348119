/*
 * Covers ListPlayOld, the list of recordings in the older A and B folders, and its Memo screen.
 * The tests check listing, search by contact name, and playback through the shared MP3Multi
 * player. They also check renaming a numberless recording, and the memo's save, call, share and
 * delete. Each test reaches the list through open(), from the launcher via the settings screen.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class OldRecordingsTest {
    static final String A = "Notifications/AutoCallRecorder/A";
    Uri mom;

    @Before
    public void oldRecordings() {
        Phone.samsung();
        // The contact is stored with dashes while the file names hold bare digits, and the titles
        // below still resolve to the name.
        Phone.contact("Mom", "010-1234-5678");
        // In these names the first two fields are the date and time and the third is the number;
        // the fourth is the call type, where 1 shows the in icon.
        mom = Phone.record(A, "20251201_093000_01012345678_1_01012345678.m4a", 1764581400000L, 61000);
        Phone.record(A, "20251203_101500_01055550000_2_01055550000.m4a", 1764754200000L, 30000);
        Phone.record("Notifications/AutoCallRecorder/B", "20251202_080000_01077770000_1_01077770000.m4a", 1764667800000L, 1000);
    }

    /** From the launcher: the list, its settings, then the old recordings. */
    static ListPlayOld open() {
        ListPlaySam list = Phone.launch();
        RecordingsListTest.click(list.imageViewMM);
        CallSettings settings = Phone.next(list, CallSettings.class);
        settings.LinearLayoutBefore2.performClick();
        return Phone.next(settings, ListPlayOld.class);
    }


    @Test
    public void listsTheAAndBFoldersWithNameNumberAndDate() {
        ListPlayOld old = open();
        // Only folder A lists at first, newest file first, each row titled by contact name or else
        // by the formatted number.
        assertEquals("[010-5555-0000, Mom]", java.util.Arrays.toString(RecordingsListTest.titles(old.listView1)));
        // The short Korean date, followed by three spaces and an empty memo.
        assertEquals("25. 12. 1. 오전 9:30   ", ((TextView) RecordingsListTest.row(old.listView1, 1).findViewById(R.id.tvArt)).getText().toString());
        assertEquals(R.drawable.in, LaunchGateTest.imageOf(RecordingsListTest.row(old.listView1, 1).findViewById(R.id.inout)));
        assertEquals(View.VISIBLE, old.LinearLayoutBefore0.getVisibility());
        assertEquals(View.GONE, old.imageViewClose.getVisibility());
        assertEquals(View.GONE, old.imageViewDel.getVisibility());

        // This button switches to folder B, where the open button is hidden.
        RecordingsListTest.click(old.imageViewP);
        assertEquals("[010-7777-0000]", java.util.Arrays.toString(RecordingsListTest.titles(old.listView1)));
        assertEquals(View.GONE, old.imageViewOpen.getVisibility());

        // The close button finishes the screen.
        old.ImageButtonCloseBefore0.performClick();
        assertTrue(old.isFinishing());
    }

    @Test
    public void searchByContactName() {
        ListPlayOld old = open();
        old.EditTextCallSearch.setText("Mom");
        // The search runs on the keyboard's search action, and the contact name finds the one
        // recording whose number belongs to that contact.
        old.EditTextCallSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.idle();
        assertEquals("[Mom]", java.util.Arrays.toString(RecordingsListTest.titles(old.listView1)));
    }

    @Test
    public void playPausePreviousAndNext() {
        ListPlayOld old = open();
        // Cancels the screen's timer so it cannot act between the clicks.
        old.mTimerA.cancel();
        RecordingsListTest.click(old.imageViewPlay);
        // Play starts the first row; next and previous move the title through the rows, and a
        // second play pauses. nowMP3 and textViewTitle are static, so every open screen shares
        // them.
        assertTrue(MP3Multi.nowMP3.isPlaying());
        assertEquals("010-5555-0000", ListPlayOld.textViewTitle.getText().toString());
        RecordingsListTest.click(old.imageViewTobe);
        assertEquals("Mom", ListPlayOld.textViewTitle.getText().toString());
        RecordingsListTest.click(old.imageViewAsis);
        assertEquals("010-5555-0000", ListPlayOld.textViewTitle.getText().toString());
        RecordingsListTest.click(old.imageViewPlay);
        assertFalse(MP3Multi.nowMP3.isPlaying());
    }

    @Test
    public void playWorksAfterReopeningAndPlayingGoesOnThroughAReload() {
        // a phone's player refuses a call in the wrong state
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ListPlayOld old = open();
        old.mTimerA.cancel();
        RecordingsListTest.click(old.imageViewPlay);
        RecordingsListTest.click(old.imageViewTobe);
        old.seekBar1.setProgress(20000);
        // The screen reacts to the stop-tracking callback, so that callback is called by hand
        // after the progress is set while the second recording plays.
        shadowOf(old.seekBar1).getOnSeekBarChangeListener().onStopTrackingTouch(old.seekBar1);
        // The screen closes with the player still holding that recording, and the reopened screen
        // must then play without any wrong-state call.
        Phone.shown.pause().stop().destroy();

        old = open();
        old.mTimerA.cancel();
        RecordingsListTest.click(old.imageViewPlay);
        assertTrue(MP3Multi.nowMP3.isPlaying());
        // Reloading the list must leave playback running.
        RecordingsListTest.click(old.imageViewM);
        assertTrue(MP3Multi.nowMP3.isPlaying());
    }

    @Test
    public void theMemosNumberFixRenamesTheRecording() {
        // A numberless file in A, dated after the others, becomes row 0.
        Uri unknown = Phone.record(A, "20251204_093000_NoCallNum_1_NoCallNum.m4a", 1764840600000L, 1000);
        ListPlayOld old = open();
        RecordingsListTest.click(RecordingsListTest.row(old.listView1, 0).findViewById(R.id.llTitle));
        Memo memo = Phone.next(old, Memo.class);
        assertEquals(View.VISIBLE, memo.LinearLayoutTelNum.getVisibility());
        memo.EditTextTelNum.setText("010-1234-5678");
        memo.imageButtonSave.performClick();
        // The typed number replaces only the third field, and the last NoCallNum field stays.
        assertEquals("20251204_093000_01012345678_1_NoCallNum.m4a",
                RecordingsListTest.media(unknown, android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
        RecordingsListTest.click(old.imageViewM);
        // After the reload the new number matches the stored contact, so the row title becomes the
        // contact's name.
        assertEquals("Mom", RecordingsListTest.titles(old.listView1)[0]);

        RecordingsListTest.click(RecordingsListTest.row(old.listView1, 0).findViewById(R.id.llTitle));
        memo = Phone.next(old, Memo.class);
        // The memo reads the number back from the renamed file, and a second save replaces it
        // again.
        assertEquals("010-1234-5678", memo.EditTextTelNum.getText().toString());
        memo.EditTextTelNum.setText("010-5555-0000");
        memo.imageButtonSave.performClick();
        assertEquals("20251204_093000_01055550000_1_NoCallNum.m4a",
                RecordingsListTest.media(unknown, android.provider.MediaStore.Audio.Media.DISPLAY_NAME));
    }

    @Test
    public void theTitleOpensTheMemoThatSavesCallsSharesAndDeletes() throws Exception {
        ListPlayOld old = open();
        RecordingsListTest.click(RecordingsListTest.row(old.listView1, 1).findViewById(R.id.llTitle));
        Memo memo = Phone.next(old, Memo.class);
        // Row 1 is the contact's recording, and its number shows with dashes.
        assertEquals("Mom ( 010-1234-5678 ) ", memo.TextViewCallNm.getText().toString());
        assertEquals("2025. 12. 1.  오전 9:30", memo.TextViewCallDate.getText().toString());

        memo.imageButtonCall.performClick();
        // The dial Uri carries the number without dashes.
        assertEquals("tel:01012345678", shadowOf(memo).getNextStartedActivity().getDataString());
        memo.imageButtonShare.performClick();
        Intent share = shadowOf(memo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mom, share.getParcelableExtra(Intent.EXTRA_STREAM));

        memo.editTextMemo.setText("old call");
        memo.imageButtonSave.performClick();
        MemoTest.waitToFinish(memo);
        RecordingsListTest.click(old.imageViewM);
        // After the save and a reload, the memo ends the row's date line.
        assertTrue(((TextView) RecordingsListTest.row(old.listView1, 1).findViewById(R.id.tvArt)).getText().toString().endsWith("   old call"));

        RecordingsListTest.click(RecordingsListTest.row(old.listView1, 1).findViewById(R.id.llTitle));
        memo = Phone.next(old, Memo.class);
        // Deleting removes the recording from the media store and reloads the list, leaving only
        // the other A recording.
        memo.imageButtonDel.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        RecordingsListTest.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Cursor left = old.getContentResolver().query(mom, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        assertEquals("[010-5555-0000]", java.util.Arrays.toString(RecordingsListTest.titles(old.listView1)));
    }
}
