/*
 * Checks the CallSettings screen. The guidance it shows depends on the manufacturer string, the
 * locale and the SIM country. Its rows open the old-recordings list, a zoomed image, the dialer's
 * own settings, the about screen and the consent form. settings() opens it directly with a chosen
 * beforeCnt, while the first test reaches it from the list.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void phone() {
        Phone.samsung();
    }

    static CallSettings settings(int beforeCnt) {
        // Builds the screen with only the beforeCnt extra, with no list in front of it.
        return Robolectric.buildActivity(CallSettings.class,
                new Intent(RuntimeEnvironment.getApplication(), CallSettings.class).putExtra("beforeCnt", beforeCnt)).setup().get();
    }

    @Test
    public void theListOpensSettingsWithGuidanceForTheMaker() {
        // One old-form recording makes the list pass a beforeCnt of 1, and the Before2 row shows.
        Phone.record("Notifications/AutoCallRecorder/A", "20251201_093000_01012345678_1_01012345678.m4a", 1764581400000L, 1000);
        ListPlaySam list = Phone.launch();
        RecordingsListTest.click(list.imageViewMM);
        CallSettings settings = Phone.next(list, CallSettings.class);
        assertEquals(View.VISIBLE, settings.LinearLayoutModel01.getVisibility());
        assertEquals(R.drawable.model_s_en, LaunchGateTest.imageOf(settings.imageViewModel));
        assertEquals(View.VISIBLE, settings.LinearLayoutBefore2.getVisibility());
        // The privacy row stays hidden while consentInformation is left null by Phone.samsung();
        // the last test shows it once a consent form is reported available.
        assertEquals(View.GONE, settings.LinearLayoutPrivacy.getVisibility());

        settings.LinearLayoutBefore2.performClick();
        // The old-recordings list opened from here carries isBefore 1.
        ListPlayOld old = Phone.next(settings, ListPlayOld.class);
        assertEquals(1, old.getIntent().getIntExtra("isBefore", -1));

        settings.ImageButtonZoom.performClick();
        assertEquals(R.drawable.zoom_s_en, LaunchGateTest.imageOf(Phone.next(settings, ZoomImg.class).ImageViewModel));
        settings.buttonGoSetting.performClick();
        // The go-setting button starts an intent aimed at the dialer's package.
        assertEquals("com.samsung.android.dialer", shadowOf(settings).getNextStartedActivity().getPackage());
        settings.LinearLayoutAbout.performClick();
        Alert0 about = Phone.next(settings, Alert0.class);
        // The about screen opened from settings hides its reject button.
        assertEquals(View.GONE, about.ButtonReject.getVisibility());
        settings.imageButtonBack.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void koreanAndLgGuidance() {
        // The "ko-rKR" qualifier selects the Korean guidance images.
        assertEquals(R.drawable.model_s_ko, LaunchGateTest.imageOf(settings(0).imageViewModel));
        // With the "LGE" manufacturer string the L image shows, and with a beforeCnt of 0 the
        // Before2 row is gone.
        ShadowBuild.setManufacturer("LGE");
        CallSettings lg = settings(0);
        assertEquals(R.drawable.model_l_ko, LaunchGateTest.imageOf(lg.imageViewModel));
        assertEquals(View.GONE, lg.LinearLayoutBefore2.getVisibility());
        lg.imageButtonCancel.performClick();
        assertTrue(lg.isFinishing());
    }

    @Test
    public void noGuidanceForOtherMakers() {
        // A manufacturer string with no guidance hides both the guidance row and its image.
        ShadowBuild.setManufacturer("Google");
        CallSettings settings = settings(0);
        assertEquals(View.GONE, settings.LinearLayoutModel01.getVisibility());
        assertEquals(View.GONE, settings.imageViewModel.getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void noGuidanceOutsideTheListedCountries() {
        // Sets the SIM country to "de" along with the German locale, so neither the SIM nor the
        // locale is in the listed countries.
        android.telephony.TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class);
        shadowOf(phone).setSimCountryIso("de");
        assertEquals(View.GONE, settings(0).LinearLayoutModel01.getVisibility());
    }

    @Test
    public void privacyRowOpensTheConsentServicesForm() {
        // A stub that never calls back but reports that ads may be requested and that a form is
        // available. Clicking the privacy row then writes one "presentForm" log entry.
        AdAdmob.consentInformation = new ConsentInformation() {
            public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                    OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
            }

            public boolean canRequestAds() {
                return true;
            }

            public boolean isConsentFormAvailable() {
                return true;
            }
        };
        CallSettings settings = settings(0);
        assertEquals(View.VISIBLE, settings.LinearLayoutPrivacy.getVisibility());
        settings.LinearLayoutPrivacy.performClick();
        Phone.idle();
        assertEquals(1, ShadowLog.getLogsForTag("presentForm").size());
    }
}
