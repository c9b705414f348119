package com.calretix.AutoCallRecoder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.android.providers.contacts.PhonesProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of a run: a Samsung phone with the app's permissions granted, its Contacts
 * stand-in, the recordings that its dialer saved in the MediaStore, and a user who answers the
 * screens from the launcher on.
 */
class Phone {
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_CONTACTS, Manifest.permission.POST_NOTIFICATIONS};

    /** The screen that next() opened last, to leave it as the user does. */
    static ActivityController<? extends Activity> shown;

    static void samsung() {
        freshProcess();
        ShadowBuild.setManufacturer("samsung");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Robolectric.setupContentProvider(PhonesProvider.class, ContactsContract.AUTHORITY);
    }

    /** Each test is a new run of the app: the statics that an earlier test left are cleared. */
    static void freshProcess() {
        MP3MultiSam.nowMP3 = null;
        MP3MultiSam.listSeq = 0;
        CLoding.m_loadingDialog = null;
        MP3Multi.nowMP3 = null;
        AdAdmob.consentInformation = null;
    }

    static Uri contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Saves a recording as the dialer does, e.g. folder "Call", "Call recording 2125550101_251201_093000.m4a". */
    static Uri record(String folder, String displayName, long takenMillis, int durationMillis) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension("m4a"));
        values.put(MediaStore.Audio.Media.DATE_TAKEN, takenMillis);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        values.put(MediaStore.Audio.Media.DATE_ADDED, takenMillis / 1000);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, null, null);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
        return uri;
    }

    static String config(String key) {
        MyDBHelper helper = new MyDBHelper(RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        String value = helper.getKeyData(db, key);
        db.close();
        return value;
    }

    static void setConfig(String key, String value) {
        MyDBHelper helper = new MyDBHelper(RuntimeEnvironment.getApplication(), MyDBHelper.dbNm, null, MyDBHelper.dbVer);
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        helper.putKeyData(db, key, value);
        db.close();
    }

    /** Runs the main thread's queue until the list has loaded (it loads through a worker thread). */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && CLoding.m_loadingDialog != null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the screen that the activity started last, as the system would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(screen.getName()))
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        shown = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return screen.cast(shown.get());
    }

    /** Answers the permission request that the activity made last with the given result. */
    static void answerPermissions(Activity activity, boolean grant) {
        shadowOf(activity).getNextStartedActivity();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
    }

    /** From the launcher to the recordings list: the model guidance and the notices' permission once. */
    static ListPlaySam launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(main).peekNextStartedActivity();
        if (intent != null && intent.getComponent().getClassName().equals(Alert1Model.class.getName())) {
            Alert1Model model = next(main, Alert1Model.class);
            model.SwitchModelRecording.setChecked(true);
            model.ButtonOK.performClick();
            answerPermissions(model, true);
            main = next(model, MainActivity.class);
        }
        ListPlaySam list = next(main, ListPlaySam.class);
        if (shadowOf(list).getLastRequestedPermission() != null) answerPermissions(list, true);
        return list;
    }
}
