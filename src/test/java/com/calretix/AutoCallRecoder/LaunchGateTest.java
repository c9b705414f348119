package com.calretix.AutoCallRecoder;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    @Before
    public void phone() {
        Phone.samsung();
    }

    @Test
    public void launcherReachesTheRecordingsList() {
        Phone.record("Call", "Call recording 2125550101_251201_093000.m4a", 1764581400000L, 61000);
        ListPlaySam list = Phone.launch();
        assertEquals(1, list.listView1.getAdapter().getCount());
        assertEquals("(212) 555-0101", list.listView1.getAdapter().getItem(0));
    }
}
