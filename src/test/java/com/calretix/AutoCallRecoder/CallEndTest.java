/*
 * Drives the path from the end of a call. phoneState() sends the phone-state broadcast, and the
 * app posts its notice under id 2; once the call is idle, it stores the newest call recording in
 * AutoCallRecoderList, whose rows logged() counts. The two older services are also run straight
 * through Robolectric, to check that once destroyed they react to no further call state.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CallEndTest {
    static void phoneState(String state) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        Phone.idle();
    }

    static ShadowNotificationManager notices() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification notice) {
        return notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static int logged() {
        // Opens the database with the app's own name and version, so the count reads the rows the
        // app wrote.
        SQLiteDatabase db = new MyDBHelper(RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer).getReadableDatabase();
        Cursor rows = db.rawQuery("SELECT path FROM AutoCallRecoderList", null);
        int count = rows.getCount();
        rows.close();
        db.close();
        return count;
    }

    @Test
    public void callEndLogsTheNewestRecordingAndTheNoticeOpensTheApp() throws Exception {
        Phone.samsung();
        Context app = RuntimeEnvironment.getApplication();
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Off-hook alone posts the notice under id 2, and the later notice replaces it rather than
        // adding a second.
        assertEquals(1, notices().size());
        assertEquals(app.getString(R.string.s111), text(notices().getNotification(2)));

        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
        Phone.record("Call", "Call recording 2125550199_251202_101500.m4a", 1764670500000L, 61000);
        // The Music file is the newest of the three but lies outside the Call folder, so it must
        // not be picked.
        Phone.record("Music", "song.m4a", 1764770500000L, 61000);
        long before = System.currentTimeMillis();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        SQLiteDatabase db = new MyDBHelper(app, MyDBHelper.dbNm, null, MyDBHelper.dbVer).getReadableDatabase();
        Cursor logged = db.rawQuery("SELECT path, f2, CallDate, importYN FROM AutoCallRecoderList", null);
        assertEquals(1, logged.getCount());
        logged.moveToFirst();
        // Of the two call recordings the later one is logged, and path and f2 both hold the bare
        // file name.
        assertEquals("Call recording 2125550199_251202_101500.m4a", logged.getString(0));
        assertEquals(logged.getString(0), logged.getString(1));
        // CallDate is the time of logging, not the file's time, so it is at least the clock read
        // just before the idle broadcast.
        assertTrue(logged.getLong(2) >= before);
        assertEquals("N", logged.getString(3));
        logged.close();
        db.close();

        assertEquals(1, notices().size());
        Notification saved = notices().getNotification(2);
        assertEquals(app.getString(R.string.s222), text(saved));
        // Sending the notice's PendingIntent must start MainActivity.
        saved.contentIntent.send();
        Phone.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theOlderCallServicesHearNoCallStateOnceDestroyed() {
        Phone.samsung();
        Context app = RuntimeEnvironment.getApplication();
        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
        // A full start-to-destroy run of ServiceCallModelSam logs the recording already in the
        // Call folder.
        Robolectric.buildService(ServiceCallModelSam.class).create().startCommand(0, 1).destroy();
        assertEquals(1, logged());
        Robolectric.buildService(ServiceCallModel.class).create().startCommand(0, 1).destroy();
        // The generic model service leaves the ErrorModel001 notice under id 2.
        assertEquals(app.getString(R.string.ErrorModel001), text(notices().getNotification(2)));

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Phone.record("Call", "Call recording 2125550199_251202_101500.m4a", 1764670500000L, 61000);
        // A new recording plus an idle call state: had either destroyed service kept listening,
        // the count would reach 2 or a notice would appear.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, logged());
        assertEquals(0, notices().size());
    }

    @Test
    public void theOlderModelServiceLogsNothingWhenTheCallFolderHasNoRecording() {
        Phone.samsung();
        // An existing but empty Call folder with CallType "2" must end with no row and no notice.
        new File(Environment.getExternalStorageDirectory(), "Call").mkdirs();
        Robolectric.buildService(ServiceCallModel.class, new Intent().putExtra("CallType", "2")).create().startCommand(0, 1);
        assertEquals(0, logged());
        assertNull(notices().getNotification(2));
    }
}
