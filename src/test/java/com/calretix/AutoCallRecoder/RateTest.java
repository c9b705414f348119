/*
 * Checks when the list screen asks for an in-app review. Launches are counted in the
 * "activityCount" int of the shared preferences named after the package, and requests are counted
 * from "PlayCore" log lines that mention requestInAppReview.
 */
package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    static int reviewRequests() {
        int asked = 0;
        // Each review request writes one such log line, so the count of matching lines equals the
        // number of requests.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) if (item.msg.contains("requestInAppReview")) asked++;
        return asked;
    }

    static int activityCount() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("activityCount", 0);
    }

    @Test
    public void theReviewIsAskedOnTheThirdListAndEveryTwentiethAfter() {
        Phone.samsung();
        Phone.launch();
        Phone.launch();
        assertEquals(2, activityCount());
        assertEquals(0, reviewRequests());
        Phone.launch();
        assertEquals(1, reviewRequests());
        Phone.launch();
        assertEquals(1, reviewRequests());

        Context app = RuntimeEnvironment.getApplication();
        // Setting the count to 19 makes the next launch the 20th, which asks a second time and
        // leaves the list open.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("activityCount", 19).commit();
        ListPlaySam list = Phone.launch();
        assertEquals(20, activityCount());
        assertEquals(2, reviewRequests());
        assertEquals(false, list.isFinishing());
    }
}
