/*
 * Tests the recordings list in ListPlaySam, using recordings put into the MediaStore by
 * Phone.record and rows written straight into the app's AutoCallRecoderList table. The helpers
 * build dialer-style file names, read the list back through its adapter, and click and then idle,
 * so that reloads run off the main thread finish before any assert. The tests cover which folders
 * are listed and in what order, paging by fifty, search by number and by contact, moving checked
 * rows between the tabs and the A and B folders, delete marks, an empty MediaStore, the
 * old-version banner, the stored-password notice, the first-run notification request and opening
 * settings.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordingsListTest {
    /**
     * One day in milliseconds; call() puts day n at T0 + (n - 1) * DAY, so day 4 is three days
     * after T0.
     */
    static final long DAY = 86400000L;
    static final long T0 = 1764581400000L; // 2025-12-01

    @Before
    public void phone() {
        Phone.samsung();
    }

    static String dialerName(String who, int day) {
        // %02d pads the day to two digits, so day 3 becomes "03" after the fixed "2512".
        return String.format("Call recording %s_2512%02d_093000.m4a", who, day);
    }

    static Uri call(String who, int day) {
        // Every recording made this way lasts 61000 ms and sits in the "Call" folder.
        return Phone.record("Call", dialerName(who, day), T0 + (day - 1) * DAY, 61000);
    }

    static String[] titles(ListView list) {
        // Each adapter item is the row's display title, such as "(212) 555-0104", so the array
        // lists titles in on-screen order.
        ListAdapter adapter = list.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) titles[i] = (String) adapter.getItem(i);
        return titles;
    }

    static View row(ListView list, int position) {
        // A null convertView forces a new row, so it reflects the adapter's state at the moment of
        // the call.
        return list.getAdapter().getView(position, null, list);
    }

    static String detail(ListPlaySam list, int position) {
        return ((TextView) row(list.listView1, position).findViewById(R.id.tvArt)).getText().toString();
    }

    static void check(ListPlaySam list, int position) {
        ((CheckBox) row(list.listView1, position).findViewById(R.id.cName)).setChecked(true);
    }

    static void click(View view) {
        view.performClick();
        Phone.idle();
    }

    static void sql(String statement) {
        // Opens the app's own database by its name and version, so the rows land where the list
        // reads them; the database is left open.
        new MyDBHelper(RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer)
                .getWritableDatabase().execSQL(statement);
    }

    /** One column of a recording in the MediaStore. */
    static String media(Uri uri, String column) {
        // Reads only the first row of the query on the item's Uri, which holds exactly one
        // recording.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{column}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void listsCallAndTPhoneRecordingsNewestFirstWithDateAndMemo() {
        call("2125550101", 1);
        Phone.record("TPhoneCallRecords", dialerName("2125550102", 2), T0 + DAY, 1000);
        call("2125550103", 3);
        call("2125550104", 4);
        Phone.record("Music", "song_251205_093000.m4a", T0 + 4 * DAY, 1000);
        // Rows in AutoCallRecoderList are matched to recordings by the file name stored in path.
        sql("insert into AutoCallRecoderList (path, memo) values ('" + dialerName("2125550102", 2) + "', 'call back')");
        sql("insert into AutoCallRecoderList (path, delYn) values ('" + dialerName("2125550103", 3) + "', 'Y')");

        ListPlaySam list = Phone.launch();
        assertEquals("[(212) 555-0104, (212) 555-0102, (212) 555-0101]", java.util.Arrays.toString(titles(list.listView1)));
        assertEquals("12/4/25 9:30 AM   ", detail(list, 0));
        assertEquals("12/2/25 9:30 AM   call back", detail(list, 1));
    }

    @Test
    public void moreAppendsTheNextFiftyAtTheEndOfAFullPage() {
        // 55 recordings one minute apart; the newest is i = 54, number 2125550164, and the first
        // page holds 50.
        for (int i = 0; i < 55; i++) Phone.record("Call", dialerName("21255501" + (10 + i), 1), T0 + i * 60000L, 1000);
        ListPlaySam list = Phone.launch();
        assertEquals(50, titles(list.listView1).length);
        assertEquals("(212) 555-0164", titles(list.listView1)[0]);
        assertEquals(View.GONE, list.buttonMore1.getVisibility());
        // First visible 40 plus 10 visible reaches the 50 loaded rows, the end of a full page,
        // which shows buttonMore1.
        list.onScroll(list.listView1, 40, 10, 50);
        assertEquals(View.VISIBLE, list.buttonMore1.getVisibility());
        // More appends the remaining 5, so the last row is the oldest, i = 0, number 2125550110.
        click(list.buttonMore1);
        assertEquals(55, titles(list.listView1).length);
        assertEquals("(212) 555-0110", titles(list.listView1)[54]);
    }

    @Test
    public void searchFindsTheNumberAndTheContactsThatMatch() {
        // The contact's number is stored with dashes, yet a search for its name finds both the
        // file named after it and the recording of that number; the day-3 file comes first because
        // it is newer.
        Phone.contact("Alice", "212-555-0101");
        Uri bob = Phone.contact("Bob", "2125550102");
        call("2125550101", 1);
        call("2125550102", 2);
        call("Alice", 3);
        call("2125550104", 4);
        ListPlaySam list = Phone.launch();

        click(list.ImageViewSearch);
        assertEquals(View.VISIBLE, list.LinearLayoutSearch.getVisibility());
        list.EditTextCallSearch.setText("Alice");
        // The keyboard's search action runs the same search as the search button.
        list.EditTextCallSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.idle();
        assertEquals("[Alice, (212) 555-0101]", java.util.Arrays.toString(titles(list.listView1)));

        list.EditTextCallSearch.setText("555-0104");
        click(list.ImageButtonSearch);
        assertEquals("[(212) 555-0104]", java.util.Arrays.toString(titles(list.listView1)));

        // The picker's result carries the second contact's Uri; the field fills with that
        // contact's number and the list narrows to its recording.
        click(list.ImageButtonTelNum);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(bob));
        Phone.idle();
        assertEquals("2125550102", list.EditTextCallSearch.getText().toString());
        assertEquals("[(212) 555-0102]", java.util.Arrays.toString(titles(list.listView1)));

        // Close empties the field and restores all four recordings.
        click(list.ImageButtonClose);
        assertEquals("", list.EditTextCallSearch.getText().toString());
        assertEquals(4, titles(list.listView1).length);
    }

    @Test
    public void checkedRowsMoveToTheSecondTabAndFromThereOutToA() {
        Uri first = call("2125550101", 1);
        call("2125550102", 2);
        ListPlaySam list = Phone.launch();
        // Row 1 is the older, day-1 recording; closing moves it to
        // Notifications/AutoCallRecorder/B. The trailing "/" that RELATIVE_PATH keeps is stripped
        // before comparing.
        check(list, 1);
        click(list.imageViewClose);
        assertEquals("[(212) 555-0102]", java.util.Arrays.toString(titles(list.listView1)));
        assertEquals("Notifications/AutoCallRecorder/B", media(first, MediaStore.Audio.Media.RELATIVE_PATH).replaceAll("/$", ""));

        // imageViewP shows the second tab, where imageViewOpen appears; opening the checked row
        // moves it to folder A and empties the tab.
        click(list.imageViewP);
        assertEquals("[(212) 555-0101]", java.util.Arrays.toString(titles(list.listView1)));
        assertEquals(View.VISIBLE, list.imageViewOpen.getVisibility());
        check(list, 0);
        click(list.imageViewOpen);
        assertEquals(0, titles(list.listView1).length);
        assertEquals("Notifications/AutoCallRecorder/A", media(first, MediaStore.Audio.Media.RELATIVE_PATH).replaceAll("/$", ""));

        // Back on the first tab, only the recording that never moved is listed.
        click(list.imageViewM);
        assertEquals("[(212) 555-0102]", java.util.Arrays.toString(titles(list.listView1)));
    }

    @Test
    public void deleteMarksTheCheckedRowsAndHidesThem() {
        call("2125550101", 1);
        call("2125550102", 2);
        call("2125550103", 3);
        ListPlaySam list = Phone.launch();
        // Delete with nothing checked shows the s1 toast and does no more.
        click(list.imageViewDel);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s1), ShadowToast.getTextOfLatestToast());

        click(list.checkBoxAll);
        assertEquals(3, ListPlaySam.alCheck.size());
        // After all three rows are checked, the confirm dialog's positive button marks each one
        // with delYn 'Y' and hides them all.
        click(list.imageViewDel);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, titles(list.listView1).length);
        Cursor deleted = new MyDBHelper(list, MyDBHelper.dbNm, null, MyDBHelper.dbVer).getReadableDatabase()
                .rawQuery("SELECT path FROM AutoCallRecoderList WHERE delYn = 'Y'", null);
        assertEquals(3, deleted.getCount());
        deleted.close();
    }

    /** A MediaStore that answers no query, as when its provider is gone. */
    public static class SilentMediaStore extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void listsOpenEmptyWhenTheMediaStoreAnswersNothing() {
        call("2125550101", 1);
        // Registering this under MediaStore.AUTHORITY makes later queries return null, so the
        // recording stored just before is not found.
        Robolectric.setupContentProvider(SilentMediaStore.class, MediaStore.AUTHORITY);
        ListPlayOld old = OldRecordingsTest.open();
        // ListPlaySam.mThis is read because open() returns only the old-recordings screen.
        assertEquals(0, titles(ListPlaySam.mThis.listView1).length);
        assertEquals(0, titles(old.listView1).length);
        assertEquals(View.GONE, old.buttonMore1.getVisibility());
    }

    @Test
    public void oldVersionBannerShowsUntilClosed() {
        call("2125550101", 1);
        // One old-form recording in folder A makes the banner show. Closing it stores
        // isBeforeClose "Y", and the next launch keeps the banner hidden.
        Phone.record("Notifications/AutoCallRecorder/A", "20251201_093000_2125550101_1.m4a", T0, 1000);
        ListPlaySam list = Phone.launch();
        assertEquals(View.VISIBLE, list.LinearLayoutBefore.getVisibility());
        click(list.ImageButtonBeforeClose);
        assertEquals(View.GONE, list.LinearLayoutBefore.getVisibility());
        assertEquals("Y", Phone.config("isBeforeClose"));
        assertEquals(View.GONE, Phone.launch().LinearLayoutBefore.getVisibility());
    }

    @Test
    public void storedPasswordBringsTheNoticeThatClearsIt() {
        // With popupModelYN already "Y" and a stored password, MainActivity shows its password
        // entry, and the right password leads to the list.
        Phone.setConfig("popupModelYN", "Y");
        Phone.setConfig("password", "1234");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        main.editText1.setText("1234");
        main.buttonPwOK.performClick();
        Phone.answerPermissions(main, true);
        ListPlaySam list = Phone.next(main, ListPlaySam.class);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // The list then raises the strAlert001 notice; its negative button clears the stored
        // password.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.strAlert001), shadowOf(notice).getMessage().toString());
        click(notice.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("", Phone.config("password"));
        click(list.imageViewM);
        // After a tab change the latest dialog is still the same one, so no second notice was
        // raised.
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void onlyTheFirstRunAsksForNotices() {
        // On the first run the list's first request is POST_NOTIFICATIONS; denying it shows
        // sNoAgree, and the next launch requests nothing.
        Phone.setConfig("popupModelYN", "Y");
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        ListPlaySam list = Phone.next(main, ListPlaySam.class);
        assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        Phone.answerPermissions(list, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sNoAgree),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(Phone.launch()).getLastRequestedPermission());
    }

    @Test
    public void settingsButtonOpensSettingsWithTheOldCount() {
        // Two old-form recordings in folder A are passed on to settings as a beforeCnt of 2.
        Phone.record("Notifications/AutoCallRecorder/A", "20251201_093000_2125550101_1.m4a", T0, 1000);
        Phone.record("Notifications/AutoCallRecorder/A", "20251202_093000_2125550102_1.m4a", T0, 1000);
        ListPlaySam list = Phone.launch();
        click(list.imageViewMM);
        Intent settings = shadowOf(list).getNextStartedActivity();
        assertEquals(CallSettings.class.getName(), settings.getComponent().getClassName());
        assertEquals(2, settings.getIntExtra("beforeCnt", -1));
    }
}
