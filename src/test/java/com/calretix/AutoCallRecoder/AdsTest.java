/*
 * Checks the house banner that takes the place of a failed ad on the list, memo and old-list
 * screens. Each test launches the list from the recording set up in phone() and finds the promo
 * view through promo(). It then clicks that view or checks that it shows, and judges a click by
 * the store intent the screen starts next.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Package names of the promoted apps; installedAppsAreNotPromoted installs every one of them
     * so that no single app is left to offer.
     */
    static final String[] PROMOTED = {"com.calretix.FolderMusic", "com.calretix.OrderListV2", "com.calretix.Compass",
            "com.calretix.LoanCalc", "com.calretix.PicFrame", "com.calretix.Memo", "com.calretix.Converter", "com.calretix.micspeaker"};

    @Before
    public void phone() {
        Phone.samsung();
        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
    }

    static View promo(Activity screen) {
        FrameLayout container = screen.findViewById(R.id.ad_view_container);
        View promo = null;
        // Scans the banner container: at most one child may carry the "PROMO" tag, and every other
        // child must be an AdView, so a stray view fails here.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if ("PROMO".equals(child.getTag())) {
                assertEquals(null, promo);
                promo = child;
            } else {
                assertTrue(child instanceof AdView);
            }
        }
        return promo;
    }

    @Test
    public void noAdLoadsSoTheListShowsAHouseBannerThatOpensItsStorePage() {
        ListPlaySam list = Phone.launch();
        // Two children: the AdView that AdAdmob.loadBanner adds and the promo shown when that ad
        // fails to load.
        assertEquals(2, ((FrameLayout) list.findViewById(R.id.ad_view_container)).getChildCount());
        View banner = promo(list);
        banner.performClick();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/"));
        // Setting the banner up again must keep the count at two, so repeated setup does not stack
        // views in the container.
        list.afterLoadBanner();
        Phone.idle();
        assertEquals(2, ((FrameLayout) list.findViewById(R.id.ad_view_container)).getChildCount());
    }

    @Test
    public void installedAppsAreNotPromoted() {
        for (String app : PROMOTED) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        ListPlaySam list = Phone.launch();
        promo(list).performClick();
        // With every promoted app installed, the click opens the developer's store page rather
        // than one app's page.
        assertEquals("https://play.google.com/store/apps/dev?id=7067880906704627252", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void theMemoScreenAndTheOldListGetTheirBanners() {
        ListPlaySam list = Phone.launch();
        RecordingsListTest.click(RecordingsListTest.row(list.listView1, 0).findViewById(R.id.llTitle));
        MemoSam memo = Phone.next(list, MemoSam.class);
        assertEquals(View.VISIBLE, promo(memo).getVisibility());

        Phone.record("Notifications/AutoCallRecorder/A", "20251201_093000_01012345678_1_01012345678.m4a", 1764581400000L, 1000);
        // The old list needs a recording in its own folder before its screen opens.
        assertEquals(View.VISIBLE, promo(OldRecordingsTest.open()).getVisibility());
    }
}
