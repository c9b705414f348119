/*
 * Covers MemoSam, the memo screen opened from a row of the recordings list. The tests check what
 * it shows about the call, saving and deleting, its call, share and file buttons, and putting a
 * number into a recording that lacks one. The Korean locale fixes the date text, and each test
 * starts from one recording whose number belongs to a stored contact.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public class MemoTest {
    static final String NAME = "Call recording 01012345678_251201_093000.m4a";
    ListPlaySam list;
    Uri recording;

    @Before
    public void listWithOneRecording() {
        Phone.samsung();
        Phone.contact("Mom", "01012345678");
        recording = Phone.record("Call", NAME, 1764581400000L, 61000);
        list = Phone.launch();
    }

    /**
     * Taps the row title, which passes through AdAdmob.showInterstitial before the memo screen
     * starts.
     */
    MemoSam openMemo(int position) {
        RecordingsListTest.click(RecordingsListTest.row(list.listView1, position).findViewById(R.id.llTitle));
        return Phone.next(list, MemoSam.class);
    }

    static void waitToFinish(Activity activity) throws InterruptedException {
        // Save may finish the screen after the click returns, so this polls up to 100 times, 10 ms
        // apart, before asserting.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) Thread.sleep(10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRowOpensTheMemoOnEveryTapAndShowsTheCall() {
        MemoSam memo = openMemo(0);
        // The stored adCnt starts empty, so the first tap stores 1; that is below 2, so
        // showInterstitial opens the memo at once. The second tap stores 2, and the memo must open
        // again.
        assertEquals("1", Phone.config("adCnt"));
        // The file name shows with its folder, and the uri extra carries the recording's media
        // Uri.
        assertEquals("Call/" + NAME, memo.TextViewFNm.getText().toString());
        assertEquals(recording.toString(), memo.getIntent().getStringExtra("uri"));
        assertEquals("2025. 12. 1.  오전 9:30", memo.TextViewCallDate.getText().toString());
        // The contact name found for the number in the file name comes before the number; with the
        // number known, the number entry row stays hidden.
        assertEquals("Mom ( 01012345678 ) ", memo.TextViewCallNm.getText().toString());
        assertEquals(View.GONE, memo.LinearLayoutTelNum.getVisibility());
        openMemo(0);
        assertEquals("2", Phone.config("adCnt"));
    }

    @Test
    public void theStoredCallTypeShows() {
        // A row keyed by the file name in path supplies CallType '2', which shows as o001 with the
        // out icon.
        RecordingsListTest.sql("insert into AutoCallRecoderList (path, CallType) values ('" + NAME + "', '2')");
        MemoSam memo = openMemo(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.o001), memo.TextViewCallType.getText().toString());
        assertEquals(R.drawable.out, LaunchGateTest.imageOf(memo.inout));
    }

    @Test
    public void saveStoresTheMemoAndTheListShowsIt() throws Exception {
        MemoSam memo = openMemo(0);
        memo.editTextMemo.setText("call back");
        memo.imageButtonSave.performClick();
        waitToFinish(memo);
        // Closes the last shown screen and runs the list's onStart, so the list reloads its rows
        // from the database.
        Phone.shown.pause().stop().destroy();
        Phone.idle();
        list.onStart();
        Phone.idle();
        // The detail line ends with three spaces followed by the memo.
        assertTrue(RecordingsListTest.detail(list, 0).endsWith("   call back"));

        memo = openMemo(0);
        // Reopening loads the saved memo, and a second save updates the same row rather than
        // adding one.
        assertEquals("call back", memo.editTextMemo.getText().toString());
        memo.editTextMemo.setText("done");
        memo.imageButtonSave.performClick();
        waitToFinish(memo);
        Cursor rows = memo.mDBHelper.getReadableDatabase().rawQuery("SELECT memo FROM AutoCallRecoderList", null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("done", rows.getString(0));
        rows.close();
    }

    @Test
    public void deleteRemovesTheRecordingAndReloadsTheList() {
        MemoSam memo = openMemo(0);
        memo.imageButtonDel.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog finishes the memo, removes the recording from the media store and
        // leaves the list empty.
        RecordingsListTest.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(memo.isFinishing());
        Cursor left = list.getContentResolver().query(recording, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        assertEquals(0, list.listView1.getAdapter().getCount());
    }

    @Test
    public void callShareAndFiles() {
        MemoSam memo = openMemo(0);
        memo.imageButtonCall.performClick();
        Intent dial = shadowOf(memo).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial Uri carries the number taken from the file name.
        assertEquals("tel:01012345678", dial.getDataString());

        memo.imageButtonShare.performClick();
        // Share goes through a chooser whose inner intent sends the recording Uri as the stream.
        Intent share = shadowOf(memo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(recording, share.getParcelableExtra(Intent.EXTRA_STREAM));

        memo.imageButtonFile.performClick();
        // Without the file manager's launcher activity the file button starts nothing; once that
        // activity is registered, the button starts it.
        assertNull(shadowOf(memo).getNextStartedActivity());
        ComponentName files = new ComponentName("com.sec.android.app.myfiles", "com.sec.android.app.myfiles.Main");
        shadowOf(memo.getPackageManager()).addActivityIfNotPresent(files);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(memo.getPackageManager()).addIntentFilterForActivity(files, launcher);
        memo.imageButtonFile.performClick();
        assertEquals(files, shadowOf(memo).getNextStartedActivity().getComponent());
    }

    @Test
    public void aRecordingWithoutNumberGetsHelpAndTheTypedNumber() {
        Uri noNumber = Phone.record("Call", "Call recording NoCallNum_251202_093000.m4a", 1764667800000L, 1000);
        // Reloads the list so that the newer recording without a number becomes row 0.
        RecordingsListTest.click(list.imageViewM);
        MemoSam memo = openMemo(0);
        assertEquals(View.VISIBLE, memo.LinearLayoutTelNum.getVisibility());
        memo.buttonNocallnum.performClick();
        // The help button explains the missing number with nocallnum2.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nocallnum2),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        memo.ImageButtonTelNum.performClick();
        Intent pick = shadowOf(memo).getNextStartedActivityForResult().intent;
        // The contact picker's result fills the number field with the picked contact's number.
        shadowOf(memo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Phone.contact("Dad", "01098765432")));
        assertEquals("01098765432", memo.EditTextTelNum.getText().toString());

        memo.imageButtonSave.performClick();
        // Saving marks the recording as numberless in isNoCallNum and renames its media title to
        // afterFileName.
        assertEquals("Y", memo.isNoCallNum);
        assertEquals(memo.afterFileName, RecordingsListTest.media(noNumber, MediaStore.Audio.Media.TITLE));
    }

    @Test
    public void aNumberSetByHandIsChangedInTheFullName() {
        String name = "Call recording Mom_01012345678_251201_093000.m4a";
        Uri byHand = Phone.record("Call", name, 1764667800000L, 1000);
        // f1 'Y' with a stored CallNum marks a number set by hand, and the field shows that number
        // with dashes.
        RecordingsListTest.sql("insert into AutoCallRecoderList (path, CallNum, f1) values ('" + name + "', '01012345678', 'Y')");
        RecordingsListTest.click(list.imageViewM);
        MemoSam memo = openMemo(0);
        assertEquals("010-1234-5678", memo.EditTextTelNum.getText().toString());
        memo.EditTextTelNum.setText("010-9876-5432");
        memo.imageButtonSave.performClick();
        // Saving swaps only the number part of the display name; the name before it and the date
        // after it stay.
        assertEquals("Call recording Mom_01098765432_251201_093000.m4a", RecordingsListTest.media(byHand, MediaStore.Audio.Media.DISPLAY_NAME));
    }
}
