/*
 * Covers the gates between the launcher and the recordings list: the maker check, the consent
 * screen Alert0, the model guidance Alert1Model with its phone-state request, the stored password
 * and the media permissions. Each test builds MainActivity through Robolectric and follows the
 * screen started next with Phone.next. Values the app stores are read back through Phone.config.
 * Helpers return a dialog's message, a string resource and the drawable resource an ImageView was
 * made from.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    @Before
    public void phone() {
        Phone.samsung();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static int imageOf(ImageView view) {
        // Resolves the image by the resource id it was created from, so it can be compared with
        // R.drawable constants.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherReachesTheRecordingsList() {
        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
        ListPlaySam list = Phone.launch();
        assertEquals(1, list.listView1.getAdapter().getCount());
        // The row title is the number from the file name, formatted for display.
        assertEquals("(212) 555-0101", list.listView1.getAdapter().getItem(0));
    }

    @Test
    public void anotherMakerGetsTheNoticeOnStartAndOnTheArrow() {
        // Overrides the maker set up in phone(), so the app treats the device as unsupported.
        ShadowBuild.setManufacturer("Google");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.notSupportModel), message(notice));
        notice.dismiss();
        // The start arrow shows the notice again instead of moving on, the password panel stays
        // hidden and the launch count is never stored.
        main.imageButtonStart.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.GONE, main.linearLayoutPW.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(Phone.config("mainCnt"));
    }

    @Test
    public void eachLaunchRaisesMainCnt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // mainCnt counts launches as a string, "1" then "2"; on an unsupported maker it stays
        // unset.
        assertEquals("1", Phone.config("mainCnt"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("2", Phone.config("mainCnt"));
    }

    @Test
    public void withoutPhoneStateTheConsentScreenComesFirst() {
        // Without READ_PHONE_STATE, MainActivity finishes at once and hands over to Alert0.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Alert0 consent = Phone.next(main, Alert0.class);
        // OK stores agreePermissions as "Y" and moves on to the model guidance.
        consent.ButtonOK.performClick();
        assertEquals("Y", Phone.config("agreePermissions"));
        assertTrue(consent.isFinishing());
        Phone.next(consent, Alert1Model.class);

        // The consent screen comes back on the next launch because the permission is still denied;
        // Reject only finishes it and starts nothing.
        Alert0 again = Phone.next(Robolectric.buildActivity(MainActivity.class).setup().get(), Alert0.class);
        again.ButtonReject.performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aboutShowsOnlyOk() {
        // ParamID "C" opens Alert0 as an about box: no reject button, no alert text, and OK only
        // closes it.
        Alert0 about = Robolectric.buildActivity(Alert0.class,
                new Intent(RuntimeEnvironment.getApplication(), Alert0.class).putExtra("ParamID", "C")).setup().get();
        assertEquals(View.GONE, about.ButtonReject.getVisibility());
        assertEquals(View.GONE, about.alertText.getVisibility());
        about.ButtonOK.performClick();
        assertTrue(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void modelGuidanceNeedsTheSwitchThenAsksForThePhoneState() {
        // With the permission held and popupModelYN unset, the first launch goes to the guidance
        // and marks it as shown.
        Alert1Model model = Phone.next(Robolectric.buildActivity(MainActivity.class).setup().get(), Alert1Model.class);
        assertEquals("Y", Phone.config("popupModelYN"));
        assertEquals(R.drawable.model_s_en, imageOf(model.imageViewModel));
        // OK stays disabled until the recording switch is on.
        assertFalse(model.ButtonOK.isEnabled());
        model.SwitchModelRecording.setChecked(true);
        assertTrue(model.ButtonOK.isEnabled());
        assertEquals(View.VISIBLE, model.imageViewModel.getVisibility());

        model.ImageButtonZoom.performClick();
        assertEquals(R.drawable.zoom_s_en, imageOf(Phone.next(model, ZoomImg.class).ImageViewModel));
        // The settings button opens the dial screen of the dialer package named in the assert.
        model.buttonGoSetting.performClick();
        Intent dial = shadowOf(model).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("com.samsung.android.dialer", dial.getPackage());

        model.ButtonOK.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(model).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the permission stores agreePermissions2 and AutoRecode as "Y" and returns to
        // MainActivity.
        Phone.answerPermissions(model, true);
        assertEquals("Y", Phone.config("agreePermissions2"));
        assertEquals("Y", Phone.config("AutoRecode"));
        Phone.next(model, MainActivity.class);
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void modelGuidanceInKorean() {
        Alert1Model model = Phone.next(Robolectric.buildActivity(MainActivity.class).setup().get(), Alert1Model.class);
        assertEquals(R.drawable.model_s_ko, imageOf(model.imageViewModel));
        model.ImageButtonZoom.performClick();
        assertEquals(R.drawable.zoom_s_ko, imageOf(Phone.next(model, ZoomImg.class).ImageViewModel));
    }

    @Test
    public void phoneStateDeniedOffersRetryOrSettingsAndExit() {
        Alert1Model model = Phone.next(Robolectric.buildActivity(MainActivity.class).setup().get(), Alert1Model.class);
        model.SwitchModelRecording.setChecked(true);
        model.ButtonOK.performClick();
        // While the rationale may still be shown, a denial offers retry as the positive button and
        // stores nothing.
        shadowOf(model.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        Phone.answerPermissions(model, false);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.sNoAgree), message(denied));
        assertEquals(text(R.string.rty001), denied.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertNull(Phone.config("agreePermissions2"));

        // Once the rationale is no longer shown, the positive button turns into settings, and the
        // neutral button closes the guidance.
        shadowOf(model.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        Phone.answerPermissions(model, false);
        denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.sSttng001), denied.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        denied.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Phone.idle();
        assertTrue(model.isFinishing());
    }

    @Test
    public void storedPasswordIsAskedFor() {
        // popupModelYN "Y" skips the guidance, and a stored password holds the launch on the
        // password panel.
        Phone.setConfig("popupModelYN", "Y");
        Phone.setConfig("password", "1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.linearLayoutPW.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.editText1.setText("9999");
        main.buttonPwOK.performClick();
        // Each password try is followed by a permission answer before the outcome shows; a wrong
        // entry gives the notPw toast and starts nothing.
        Phone.answerPermissions(main, true);
        assertEquals(text(R.string.notPw), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.editText1.setText("1234");
        main.buttonPwOK.performClick();
        Phone.answerPermissions(main, true);
        Phone.next(main, ListPlaySam.class);
    }

    @Test
    public void withoutMediaPermissionsTheArrowAsksForThem() {
        Phone.setConfig("popupModelYN", "Y");
        // Without READ_MEDIA_AUDIO the launch stops at the arrow; a tap requests the permission,
        // and a denial shows sNoAgree with sExt001 on the neutral button.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.imageButtonStart.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.imageButtonStart.performClick();
        Phone.answerPermissions(main, false);
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.sNoAgree), message(denied));
        assertEquals(text(R.string.sExt001), denied.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertNull(shadowOf(main).getNextStartedActivity());

        main.imageButtonStart.performClick();
        // A second tap asks again, and a grant opens the list.
        Phone.answerPermissions(main, true);
        Phone.next(main, ListPlaySam.class);
    }
}
